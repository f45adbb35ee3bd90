package org.brametro.janis.view.plot;

/** Les données correspondant à un tracé. */
public abstract class	Plot {
	/**
	 * Each constant's description is the comment below it, not the one above.
	 */
	public static final int CONTINUOUS	= 1;
	/** Zones de données continues (le tracé est différent selon le sens du tracé). */
	public static final int CONTINUOUS2	= 2;
	/** Courbe continue (axe x compris). */
	public static final int	PONCTUAL	= 3;
	/** Courbe discrête (sur l'axe x). */
	public static final int	LINES	= 4;
	/** Lignes. */
	
	protected Plot() {
		
	}
	
	/** Indique le type de représentation de ce tracé. */
	public abstract	int	getType();
	
	/** Permet l'exécution d'une visite quelconque (pattern visitor). */
	public abstract void accept(PlotVisitor visitor);
	
	/** Indique si le tracé est vide. */
	public abstract boolean	isEmpty();
	
	/** (Eventuel) Factor et valeurs vers multiplié.e.s par factor.
	  * @param factor Le facteur de normalisation.
	  * @return L'objet normalisé.
	  * @todo Une méthode normalized qui renvoie un tracé normalisé. */
	public abstract Plot	normalize(double factor);
}
