package org.brametro.janis.view.plot;

/**
 * On a opté pour ce design pattern visiteur car la plus part des opérations se font par
 * double dispatch. Il suffit d'ajouter une nouvelle méthode dans cette interface puis l'implémenter
 * dans les classes qui implémentent l'interface pour "disperser" la nouvellle opération pour tous les
 * type de courbe. Cela ne touchera pas les autres opérations déjà implémentées.
 */
public interface PlotVisitor
{
	/**
	 * Each Plot subclass's accept() calls one of these. A new method here must be implemented by
	 * every visitor.
	 */
	void visitContinuousPlot(ContinuousPlot continuousPlot);
	void visitContinuousPlot2(ContinuousPlot2 continuousPlot);
	void visitPonctualPlot(PonctualPlot ponctualPlot);
	void visitRaysPlot(RaysPlot raysPlot);
}
