package org.brametro.janis.data;

import java.io.Serializable;

/**
 * String-backed code compared, hashed and sorted by its exact text, so equality is case-sensitive
 * and all display strings are the code itself.
 */
public class BasicStringCode
    implements
        StringCode,
        Serializable
{

    /**
     * long                      serialVersionUID
     */
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * String                    code
     */
    private final String code;

    /**
     * The code is stored as given; a null code makes equals, hashCode and compareTo throw
     * NullPointerException.
     */
    public BasicStringCode(String code)
    {
        this.code = code;
    }

    /**
     * Permet de comparer 2 clefs (égal si même libelle)
     * 
     * @param obj
     *            un autre objet
     * @return true si les deux objet sont égaux
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof BasicStringCode)) return false;
        BasicStringCode other = (BasicStringCode) obj;
        // Only another BasicStringCode can be equal, even if some other StringCode has the same
        // text.
        return code.equals(other.code);
    }

    /**
     * Donne un code de hashage de l'objet
     * 
     * @return un code de hashage
     */
    @Override
    public int hashCode()
    {
        // Consistent with equals: both rely only on the code text.
        return code.hashCode();
    }

    /**
     * Compare l'objet courant avec un autre pour le trie
     * 
     * @param o
     *            un autre objet
     * @return < 0 si l'objet courant doit être avant l'objet donné
     */
    public int compareTo(Object o)
    {
        // Throws ClassCastException when given any object that is not a BasicStringCode.
        BasicStringCode other = (BasicStringCode) o;
        return code.compareTo(other.code);
    }

    /**
     * donne la valeur de la clef sous forme d'un texte
     * 
     * @return le code en tant qu'une chaine de caractère
     */
    public String getStringValue()
    {
        return code;
    }

    /**
     * indique si la comparaison entre 2 clefs doit tenir compte de la casse
     * 
     * @return true si la comparaison tient compte de la casse
     */
    public boolean isCaseSensitive()
    {
        // Matches equals and compareTo, which use String comparisons that respect case.
        return true;
    }

    /**
     * affiche la chaine correspondant au code
     * 
     * @return le texte descriptif du code
     */
    public String getListString()
    {
        return code;
    }

    /**
     * affiche l'aide que l'on doit attacher au texte décrivant le code (comme
     * l'unité pour une valeur numérique)
     * 
     * @return le texte descriptif de l'unité ou tout autre indication. Retourne
     *         null si aucune aide n'est accessible
     */
    public String getListTooltip()
    {
        // No tooltip for plain string codes.
        return null;
    }

    /**
     * affiche la chaine correspondant au code dans une table
     * 
     * @return le texte descriptif du code
     */
    public String getTableString()
    {
        return code;
    }

    /**
     * affiche l'aide que l'on doit attacher au texte décrivant le code, dans le
     * cas d'une table (comme l'unité pour une valeur numérique)
     * 
     * @return le texte descriptif de l'unité ou tout autre indication. Retourne
     *         null si aucune aide n'est accessible
     */
    public String getTableTooltip()
    {
        return null;
    }

    /**
     * indique si le code doit être caché par défaut (dans une liste
     * déroulante), du fait de son utilisation
     * 
     * @return true si doit être caché
     */
    public boolean isRarelyUsed()
    {
        // Never hidden by default in drop-down lists.
        return false;
    }

    /**
     * Donne le texte correspondant au code
     * 
     * @return le code
     */
    @Override
    public String toString()
    {
        return code;
    }
}
