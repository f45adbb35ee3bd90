package org.brametro.janis.view;

/**
 * Any object able to render its data in a viewer (plot, table, map, information page, simple
 * table, decay path). The renderer hands only producers to its viewers; what a producer gives
 * depends on its kind (Producer2D, Producer3D, InfoProducer, TableSimpleProducer,
 * DecayPathProducer).
 */
public interface Producer {
}
