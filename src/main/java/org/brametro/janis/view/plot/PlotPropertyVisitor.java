/*
 * Declares one callback per plot property subtype, so an implementation gets each property as its
 * exact class.
 */
package org.brametro.janis.view.plot;

public interface PlotPropertyVisitor
{
    void visitPonctualPlotProperty(PonctualPlotProperty ponctualPlotProperty);

    void visitRaysPlotProperty(RaysPlotProperty raysPlotProperty);

    void visitContinuousPlotProperty(ContinuousPlotProperty continuousPlotProperty);
}
