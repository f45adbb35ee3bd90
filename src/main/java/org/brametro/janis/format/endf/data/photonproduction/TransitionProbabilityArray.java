/*
 * Holds the transition-probability array of one level, parsed from an ENDF LIST record. The level
 * energy comes from C1, LP from L1, and the data array B splits into NT groups of LG+1 numbers.
 * The constructor accepts only LG 1 or 2, a B length that is a multiple of LG+1, and NT no larger
 * than the level index NS; otherwise it throws ENDF_Exception. The only variable it offers is
 * E_LEVEL, for value lists, range and preferred value. Tables give one row per group whose level
 * energy lies in the tabler range, and for LG=2 they add a computed TP*GP column.
 */
package org.brametro.janis.format.endf.data.photonproduction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneLabel;
import org.brametro.janis.data.datapane.DataPaneValue;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.table.TableProducer;
import org.brametro.janis.view.table.TableType;
import org.brametro.janis.view.table.TablingTablerParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.ValueRange;

public class TransitionProbabilityArray extends DataLeaf implements TableProducer
{

    public static final long                   serialVersionUID = 5350643909130537284L;

    // =========================================================================
    // Id
    // =========================================================================
    public static class Id extends DataLeafId
    {

        public static final long       serialVersionUID = 5350643909130537284L;

        /**
         * The constructor is private, so the shared ID below is the only instance, and equality is
         * by type alone.
         */
        private Id ()
        {
        }

        @Override
        public boolean equals (Object o)
        {
            if (o == this) return true;
            return (o instanceof Id);
        }

        @Override
        public int hashCode ()
        {
            return 239;
        }

        @Override
        public String toString ()
        {
            return "Transition Probability Array";
        }

        @Override
        public String code ()
        {
            return "trans_prob_array";
        }

        public static DataId decode (String str)
        {
            // This is the inverse of code(): only "trans_prob_array" gives back ID, and any other
            // string gives null.
            return "trans_prob_array".equals(str) ? ID : null;
        }

    }

    public static final Id                     ID               = new Id();

    // =========================================================================
    // Attributes
    // =========================================================================
    private final int                          LG;

    /**
     * NS is the level index; it appears in the level-energy label and sets the upper limit on NT.
     */
    private final int                          NS;

    /**
     * ESns is the energy of level NS, read from the LIST record's C1 field, in eV.
     */
    private final BigDecimalValue              ESns;

    private final int                          LP;

    // NT groups of (LG+1) values, each group starting with the level energy
    private final BigDecimal[]                 B;

    /**
     * NT is the number of groups in B, equal to B.length / (LG+1).
     */
    private final int                          NT;

    // =========================================================================
    // Constructor
    // =========================================================================
    public TransitionProbabilityArray (int LG, int NS, ENDF_LIST list) throws ENDF_Exception
    {
        super(ID);
        // LG is checked before any field is set, so no object exists with an LG other than 1 or 2.
        if ((LG != 1) && (LG != 2)) throw new ENDF_Exception("MF12, LO=2, Unexpected LG option", "LG=" + LG);
        this.LG = LG;
        this.NS = NS;
        ESns = new BigDecimalValue(list.getC1(), NuclearUnit.ELECTRONVOLT);
        LP = list.getL1();
        B = list.getDataBD();
        // For example, with LG=2 a B of 9 values gives NT=3, while 8 values are rejected because 8
        // % 3 is not 0.
        if ((B.length % (LG + 1)) != 0) throw new ENDF_Exception("MF12, LO=2, B array length should be multiple of (LG+1)", "B.length=" + B.length + ", LG=" + LG);
        NT = (B.length) / (LG + 1);
        // For example, NS=2 with 3 groups fails here.
        if (NT > NS) throw new ENDF_Exception("MF12, LO=2, NT should be <= NS", "NT=" + NT + ", NS=" + NS);
    }
    
    public int getNT(){
    	return NT;
    }

    // =========================================================================
    // Data Pane
    // =========================================================================

    @Override
    public List<DataPaneElement> getDataPaneElements ()
    {
        List<DataPaneElement> result = new ArrayList<>(super.getDataPaneElements());

        // The LG label says whether every transition is a gamma emission (LG=1) or other processes
        // compete (LG=2).
        switch (LG)
        {
            case 1:
                result.add(new DataPaneLabel("All transitions are γ emission (LG=1)"));
                break;
            case 2:
                result.add(new DataPaneLabel("Internal conversion or other\ncompeting processes occur (LG=2)"));
                break;
            default:
                result.add(new DataPaneLabel("Unknown LG option : " + LG + " !", DataPaneLabel.Style.WARNING));
                break;
        }

        // The label includes the level index, for example "Level 3 energy", followed by ESns.
        result.add(new DataPaneValue("Level " + NS + " energy", ESns));

        switch (LP)
        {
            case 0:
                result.add(new DataPaneLabel("Origin of photons is\nnot designated or not known"));
                break;
            case 1:
                result.add(new DataPaneLabel("Non-primary photons"));
                break;
            case 2:
                result.add(new DataPaneLabel("Primary photons"));
                break;
            default:
                result.add(new DataPaneLabel("Unknown LP option : " + LP + " !", DataPaneLabel.Style.WARNING));
                break;
        }

        return result;
    }

    // =========================================================================
    // Variable
    // =========================================================================
    @Override
    public DataVariableValues getVariableAvailableValues (RenderingDataParameters dataParams, Variable v)
    {
        // Any variable other than E_LEVEL throws IllegalArgumentException instead of returning an
        // empty result.
        if (!v.equals(Variable.E_LEVEL)) throw new IllegalArgumentException("Unexpected variable : " + v.getSymbol());
        AbstractValue[] eLevelValues = new AbstractValue[NT];
        for (int i = 0; i < NT; i++)
        {
            // Group i starts at index i*(LG+1), so with LG=1 the level energies sit at B[0], B[2],
            // B[4] and so on.
            BigDecimalValue eLevel = new BigDecimalValue(B[i * (LG + 1)], NuclearUnit.ELECTRONVOLT);
            eLevelValues[i] = eLevel;
        }
        return new DataVariableValues(eLevelValues);
    }

    @Override
    public AbstractValue getVariablePreferredValue (RenderingDataParameters dataParams, Variable v)
    {
        if (!v.equals(Variable.E_LEVEL)) throw new IllegalArgumentException("Unexpected variable : " + v.getSymbol());
        // The preferred value is always the first group's level energy, so B must hold at least
        // one group.
        return new BigDecimalValue(B[0], NuclearUnit.ELECTRONVOLT);
    }

    // =========================================================================
    // Viewer
    // =========================================================================

    @Override
    public ValueRange getXRange (RenderingViewer2DParameters viewerParams, RenderingDataParameters dataParams) throws RenderingException
    {
        if (!viewerParams.getXVariable().equals(Variable.E_LEVEL)) throw new IllegalArgumentException("Unexpected X variable : " + viewerParams.getXVariable().getSymbol());
        ValueRange.Builder builder = new ValueRange.Builder(false);
        // The range covers every group's level energy, with no filtering.
        for (int i = 0; i < NT; i++)
        {
            BigDecimal ESi = B[i * (LG + 1)];
            builder.addInRange(new BigDecimalValue(ESi, NuclearUnit.ELECTRONVOLT));
        }
        return builder.getResult();
    }

    // =========================================================================
    // Tabler
    // =========================================================================

    @Override
    public TableType getTableTypeNeeded ()
    {
        TableType result = new TableType(Variable.E_LEVEL, false);
        result.setTitle("Transition Probability Array");
        return result;
    }

    @Override
    public AbstractValue[] getDataXValues (TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        // Unlike the variable methods above, a non-E_LEVEL x variable gives an empty array rather
        // than an exception.
        if (!tablerParams.getXVariable().equals(Variable.E_LEVEL)) return new AbstractValue[0];
        ValueRange eLevelRange = tablerParams.getRange();
        AbstractValue[] tmp = new AbstractValue[NT];
        int iTmp = 0;
        // Only level energies inside the tabler range are kept, in B order.
        for (int i = 0; i < NT; i++)
        {
            BigDecimalValue eLevel = new BigDecimalValue(B[i * (LG + 1)], NuclearUnit.ELECTRONVOLT);
            if (eLevelRange.isInRange(eLevel)) tmp[iTmp++] = eLevel;
        }
        // When every level is in range, the scratch array is returned as is. Otherwise it is cut
        // down: for example, 3 of NT=4 in range gives a copy of length 3.
        if (iTmp == NT) return tmp;
        AbstractValue[] result = new AbstractValue[iTmp];
        System.arraycopy(tmp, 0, result, 0, iTmp);
        return result;
    }

    @Override
    public TableColumns getTableColumns (TablingTablerParameters tablerParams, RenderingDataParameters dataParams)
    {
        List<String> h = new ArrayList<>();
        List<Class<?>> c = new ArrayList<>();
        h.add("E level");
        c.add(BigDecimalValue.class);
        // The column list here must match the cell order built in getTable: E level, then TP for
        // LG=1, or TP, GP and their product for LG=2.
        switch (LG)
        {
            case 1:
                h.add("TP");
                c.add(BigDecimal.class);
                break;
            case 2:
                h.add("TP");
                c.add(BigDecimal.class);
                h.add("GP");
                c.add(BigDecimal.class);
                h.add("TP*GP");
                c.add(BigDecimal.class);
                break;
            default:
                // For any other LG, generic columns "?1" to "?LG" are produced, one for each value
                // after the level energy.
                for (int i = 0; i < LG; i++)
                {
                    h.add("?" + (i + 1));
                    c.add(BigDecimal.class);
                }
                break;
        }
        return new TableColumns(h, c);
    }

    @Override
    public Table getTable (TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues)
    {
        // For a non-E_LEVEL x variable, the table has no rows but keeps the column count from
        // getTableColumns, so its shape still matches the headers.
        if (!tablerParams.getXVariable().equals(Variable.E_LEVEL)) return new Table(new Object[0][getTableColumns(tablerParams, dataParams).getNbColumns()]);
        ValueRange eLevelRange = tablerParams.getRange();
        List<Object[]> rowsList = new ArrayList<>();
        for (int i = 0; i < NT; i++)
        {
            // iB is the index of the group's level energy, and the group's values follow it at
            // iB+1 to iB+LG.
            int iB = i * (LG + 1);
            BigDecimalValue eLevel = new BigDecimalValue(B[iB], NuclearUnit.ELECTRONVOLT);
            if (eLevelRange.isInRange(eLevel))
            {
                List<Object> row = new ArrayList<>();
                row.add(eLevel);
                switch (LG)
                {
                    case 1:
                        row.add(B[iB + 1]);
                        break;
                    case 2:
                        BigDecimal TP = B[iB + 1];
                        BigDecimal GP = B[iB + 2];
                        // The product uses exact BigDecimal multiplication, so TP=0.5 and GP=0.8
                        // give 0.40.
                        BigDecimal TPGP = TP.multiply(GP);
                        row.add(TP);
                        row.add(GP);
                        row.add(TPGP);
                        break;
                    default:
                        // This copies the LG values after the level energy in order, matching the
                        // generic "?n" columns.
                        for (int j = 0; j < LG; j++)
                            row.add(B[iB + j + 1]);
                        break;
                }
                // Each row becomes an Object[] whose length depends on LG, in the same order as
                // the headers.
                rowsList.add(row.toArray());
            }
        }
        Object[][] cells = new Object[rowsList.size()][];
        for (int i = 0; i < cells.length; i++)
            cells[i] = rowsList.get(i);
        return new Table(cells);
    }

}
