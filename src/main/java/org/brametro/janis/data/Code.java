package org.brametro.janis.data;

/**
 * Interface pour les codes
 */
public interface Code
    extends
        Comparable
{

    /**
     * indique si le code doit être caché par défaut (dans une liste
     * déroulante), du fait de son utilisation
     * 
     * @return true si doit être caché
     */
    public boolean isRarelyUsed();

    /**
     * affiche la chaine correspondant au code
     * 
     * @return le texte descriptif du code
     */
    public String getListString();

    /**
     * affiche l'aide que l'on doit attacher au texte décrivant le code (comme
     * l'unité pour une valeur numérique)
     * 
     * @return le texte descriptif de l'unité ou tout autre indication. Retourne
     *         null si aucune aide n'est accessible
     */
    public String getListTooltip();

    /**
     * affiche la chaine correspondant au code dans une table
     * 
     * @return le texte descriptif du code
     */
    public String getTableString();

    /**
     * affiche l'aide que l'on doit attacher au texte décrivant le code, dans le
     * cas d'une table (comme l'unité pour une valeur numérique)
     * 
     * @return le texte descriptif de l'unité ou tout autre indication. Retourne
     *         null si aucune aide n'est accessible
     */
    public String getTableTooltip();

}
