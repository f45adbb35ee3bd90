/*
 * Holds the decay constants of the delayed neutron precursor families read from a LIST, under one
 * shared data id. It shows them as a simple table whose three column types match the row arrays
 * that getTable builds, adding each family's number and half-life.
 */
package org.brametro.janis.format.endf.data.neutronproduction;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;

/**
 * Decay constants (1/s) of the precursor families of delayed neutrons (MF1/MT455, LDG=0).
 */
public class ENDF_DelayedNeutronDecayConstants extends DataLeaf implements TableSimpleProducer
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Single id shared by every instance.
     */
    public static class Id extends DataLeafId
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * A private constructor leaves ID as the only instance built from outside.
         */
        private Id()
        {
        }

        @Override
        public boolean equals(Object o)
        {
            // Any Id counts as equal, so hashCode has to be a constant to stay consistent with it.
            return o == this || o instanceof Id;
        }

        @Override
        public int hashCode()
        {
            return 131;
        }

        @Override
        public String toString()
        {
            return "Delayed neutron decay constants";
        }

        @Override
        public String code()
        {
            return "delayed_lambdas";
        }

        public static DataId decode(String code)
        {
            // Only the exact code gives back the shared ID; any other string gives null.
            return "delayed_lambdas".equals(code) ? ID : null;
        }
    }

    public static final Id ID = new Id();

    private final double[] decayConstants;

    /**
     * @param listLambda LIST (0, 0, 0, 0, NNF, 0) of the NNF decay constants
     */
    public ENDF_DelayedNeutronDecayConstants(ENDF_LIST listLambda)
    {
        super(ID);
        // The array order gives the family order, so family i+1 is entry i.
        this.decayConstants = listLambda.getData();
    }

    @Override
    public String getTitle()
    {
        return "Delayed neutron precursors decay constants";
    }

    @Override
    public TableColumns getTableColumns()
    {
        // Integer, Double and Double line up with the number, lambda and half-life put in each
        // row.
        return new TableColumns(new String[] { "Family", "Decay constant (1/s)", "Half-life (s)" },
            new Class<?>[] { Integer.class, Double.class, Double.class });
    }

    /**
     * One row per family: its number, decay constant and half-life ln(2)/lambda.
     */
    @Override
    public Table getTable()
    {
        Object[][] rows = new Object[decayConstants.length][];
        for (int i = 0; i < decayConstants.length; i++)
        {
            // For example, lambda = 0.0124 1/s gives a half-life of 0.6931 / 0.0124 = 55.9 s; a
            // lambda of 0 gives an infinite half-life.
            rows[i] = new Object[] { Integer.valueOf(i + 1), Double.valueOf(decayConstants[i]), Double.valueOf(Math.log(2) / decayConstants[i]) };
        }
        return new Table(rows);
    }
}
