/*
 * Builds a new editor panel, which also acts as a GroupProducer, for each GroupSetType; any other
 * type raises IllegalArgumentException, and a null type fails at the switch.
 */
package org.brametro.janis.app.gui.weighting;

import org.brametro.janis.format.endf.data.weighting.GroupSetType;

public class GroupProducerFactory {

    private GroupProducerFactory() {
    }

    public static GroupProducer builtGroupProducer(GroupSetType groupSetType) {
        switch (groupSetType) {
            case UNIFORM:
                return new GroupUniformInLogPanel();
            case BOUNDS:
                return new GroupFilePanel();
            case AVERAGE:
                return new GroupAveragePanel();
            default:
                throw new IllegalArgumentException("Unexpected groupSetType : " + groupSetType);
        }
    }
}
