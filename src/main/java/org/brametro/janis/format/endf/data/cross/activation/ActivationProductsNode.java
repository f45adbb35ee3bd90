/*
 * Defines a data-tree node grouping the radioactive product data of a reaction. Every node built
 * here carries the one shared ID, and decode maps the code string back to that same ID.
 */
package org.brametro.janis.format.endf.data.cross.activation;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

/**
 * The radioactive products of a reaction: their production cross sections (MF10) or yields
 * (MF9), keyed by product.
 */
public class ActivationProductsNode extends DataNode
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataNodeId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality goes by type alone, so any Id instance counts as equal to ID; the constant
            // hash code keeps this consistent with equals.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 151;
        }

        @Override
        public String toString()
        {
            return "Radioactive products";
        }

        @Override
        public String code()
        {
            return "activation_products";
        }

        public static DataId decode(String code)
        {
            // Only an exact match gives ID; null or any other string, including a different case,
            // gives null.
            return "activation_products".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    public ActivationProductsNode()
    {
        super(ID);
    }
}
