/*
 * Groups the column headings of an EXFOR data table into heading groups, sorts the groups into
 * independent, dependent and other roles, and links independent and dependent groups to Variables.
 * The constructor sweeps the three column lists once per variable type, in the order 1, 2, 3, 5,
 * 4, 9, 0. Each heading joins every existing group whose main heading is among its main-heading
 * candidates, or else starts a new group keyed on its first candidate. Each HeadingsGroup records
 * which member heading gives the value, minimum, maximum and negative or positive error, and later
 * reads a Row through those headings. Main variables are set only after sorting and only for
 * independent and dependent groups, so getMainVariable throws on any group in the other list.
 */
package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.format.exfor.EXFOR_Variables;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.EmptyValue;
import org.brametro.math.units.PointValue;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueMax;
import org.brametro.math.units.ValueMin;
import org.brametro.math.units.ValueMinMax;

/**
 * Variables = groups of headings
 */
public class EXFOR_DataVariables implements Serializable
{

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * Member of a heading group
     */
    public static class HeadingMember implements Serializable
    {

        public static final long serialVersionUID = 5350643909130537284L;
        private final DataHeadingCode headingCode;
        /**
         * One entry per column carrying this heading, in the order the columns were swept; a
         * heading seen in two columns with pointers 'A' and 'B' holds ['A','B'], which
         * toString(true) prints as (AB).
         */
        private final List<Character> pointers;

        /**
         * The list always starts with one pointer, so its size is at least 1, and toString relies
         * on a size of exactly 1 to tell single-column members apart.
         */
        public HeadingMember(final DataHeadingCode headingCode, final Character initialPointer)
        {
            this.headingCode = headingCode;
            this.pointers = new ArrayList<>();
            this.pointers.add(initialPointer);
        }

        public void addPointer(final Character pointer)
        {
            this.pointers.add(pointer);
        }

        public DataHeadingCode getHeadingCode()
        {
            return headingCode;
        }

        /**
         * Returns the live list, not a copy, so callers see pointers added later by
         * createOrCompleteGroup.
         */
        public List<Character> getPointers()
        {
            return pointers;
        }
    }

    /**
     * Group for a data point (or range of) one side associated with uncertainties
     */
    public static class HeadingsGroup implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;
        /**
         * Kept ordered by plotting flags string through addMember, so index 0 is not necessarily
         * the heading that created the group.
         */
        private final List<HeadingMember> members;
        // Set after construction
        private Variable mainVariable;
        /**
         * Fixed at construction as the first main-heading candidate of the creating heading; later
         * headings join only if their own candidate list contains it.
         */
        private final DataHeadingCode mainHeading;
        private DataHeadingCode valueHeading;
        private DataHeadingCode minHeading;
        private DataHeadingCode maxHeading;
        /**
         * Chosen among type '9' members only: for each side, the heading with the lowest non-'0'
         * uncertainty code wins.
         */
        private DataHeadingCode mainErrorNegativeHeading;
        private DataHeadingCode mainErrorPositiveHeading;


        public HeadingsGroup(final DataHeadingCode initialHeading, final Character initialPointer)
        {
            this.members = new ArrayList<>();
            this.members.add(new HeadingMember(initialHeading, initialPointer));
            DataHeadingCode mainHeading = null;
            // The group cannot exist without a main heading, so a heading with no candidates is
            // rejected rather than left ungrouped.
            final List<DataHeadingCode> candidates = initialHeading.getMainHeadingCandidates();
            if (candidates.isEmpty())
            {
                throw new IllegalArgumentException(
                    "Cannot create group with heading [" + initialHeading.getDataHeadingCode() + "]");
            }
            // Only the first candidate is used: with candidates [X, Y] the group is keyed on X,
            // and a later heading whose candidates are only [Y] will not join it.
            mainHeading = candidates.get(0);
            this.mainHeading = mainHeading;
            // The creating heading also goes through update, so a group can get its value, range
            // or error role from its first member.
            update(initialHeading);
        }

        public void addMember(final DataHeadingCode heading, final Character pointer)
        {
            // Finds the first member whose plotting flags string compares greater than the new
            // one; equal strings go after existing members. With members "A","C" and new "B",
            // iInsert ends at 1, giving A,B,C.
            int iInsert = 0;
            for (final HeadingMember m : this.members)
            {
                if (m.getHeadingCode().getPlottingFlagsString().compareTo(heading.getPlottingFlagsString()) > 0)
                {
                    break;
                }
                iInsert++;
            }
            final HeadingMember newMember = new HeadingMember(heading, pointer);
            // When no member compares greater, iInsert equals the list size and the member is
            // appended at the end.
            if (iInsert >= this.members.size())
            {
                this.members.add(newMember);
            } else
            {
                this.members.add(iInsert, newMember);
            }

            // Runs after the insertion, so if update throws on an unknown type the new member is
            // already in the list.
            update(heading);
        }

        /**
         * Maps the heading's variable type to a role. Types 1, 4 and 5 all set valueHeading, so
         * the last one added wins. Type 2 sets the minimum, 3 the maximum, 9 feeds the error
         * headings and 0 takes no role.
         */
        private void update(final DataHeadingCode heading)
        {
            // Types 0 to 9
            switch (heading.getVariableType())
            {
            case '1':
                this.valueHeading = heading;
                break;
            case '2':
                this.minHeading = heading;
                break;
            case '3':
                this.maxHeading = heading;
                break;
            case '4':
                this.valueHeading = heading;
                break;
            case '5':
                this.valueHeading = heading;
                break;
            case '9':
                // The two sides are judged separately, and '0' on a side means the heading gives
                // nothing for that side. If the current negative code is '3' and a new heading has
                // '1', the new one replaces it; on a tie the first heading is kept.
                if (heading.getNegativeUncertaintyOrResolution() != '0')
                {
                    if (this.mainErrorNegativeHeading == null)
                    {
                        this.mainErrorNegativeHeading = heading;
                    } else if (this.mainErrorNegativeHeading
                        .getNegativeUncertaintyOrResolution() > heading.getNegativeUncertaintyOrResolution())
                    {
                        this.mainErrorNegativeHeading = heading;
                    }
                }
                if (heading.getPositiveUncertaintyOrResolution() != '0')
                {
                    if (this.mainErrorPositiveHeading == null)
                    {
                        this.mainErrorPositiveHeading = heading;
                    } else if (this.mainErrorPositiveHeading
                        .getPositiveUncertaintyOrResolution() > heading.getPositiveUncertaintyOrResolution())
                    {
                        this.mainErrorPositiveHeading = heading;
                    }
                }
                break;
            case '0':
                break;
            default:
                throw new IllegalArgumentException("Unexpected variable type : [" + heading.getVariableType()
                    + "] for heading [" + heading.getDataHeadingCode() + "]");
            }
        }

        public List<HeadingMember> getHeadingMembers()
        {
            return this.members;
        }

        public DataHeadingCode getFirstHeading()
        {
            final HeadingMember member = this.members.get(0);
            return member.getHeadingCode();
        }

        public DataHeadingCode getMainHeading()
        {
            return this.mainHeading;
        }

        public void setMainVariable(final Variable mainVariable)
        {
            this.mainVariable = mainVariable;
        }

        /**
         * Set only by the EXFOR_DataVariables constructor, for independent and dependent groups,
         * so groups in the other list always throw here.
         */
        public Variable getMainVariable()
        {
            if (this.mainVariable == null)
            {
                throw new IllegalStateException("mainVariable not set");
            }
            return this.mainVariable;
        }

        public DataHeadingCode getValueHeading()
        {
            return this.valueHeading;
        }

        public DataHeadingCode getMinHeading()
        {
            return this.minHeading;
        }

        public DataHeadingCode getMaxHeading()
        {
            return this.maxHeading;
        }

        /**
         * @return true if group is has a minHeading and a maxHeading
         */
        public boolean isRange()
        {
            return this.minHeading != null && this.maxHeading != null;
        }

        /**
         * Picks a result by priority: the point value if present, then a min–max range, then a
         * minimum only, then a maximum only, and otherwise the empty value itself.
         */
        public AbstractValue getMainVariableValue(final EXFOR_DataTable.Row row)
        {
            if (this.valueHeading == null && this.minHeading == null && this.maxHeading == null)
            {
                throw new IllegalStateException("valueHeading, minHeading and maxHeading are null");
            }
            // The casts below require that both row values and EmptyValue.INSTANCE are PointValue
            // instances; a missing role reads as empty rather than null.
            final AbstractValue value = (this.valueHeading != null) ? row.getValue(this.valueHeading)
                : EmptyValue.INSTANCE;
            final AbstractValue valueMin = (this.minHeading != null) ? row.getValue(this.minHeading)
                : EmptyValue.INSTANCE;
            final AbstractValue valueMax = (this.maxHeading != null) ? row.getValue(this.maxHeading)
                : EmptyValue.INSTANCE;
            if (!((PointValue) value).isEmpty())
            {
                return value;
            }
            // Range
            if (!((PointValue) valueMin).isEmpty() && !((PointValue) valueMax).isEmpty())
            {
                final Value vmin = ((PointValue) valueMin).getValue();
                final Value vmax = ((PointValue) valueMax).getValue();
                // A row giving min 10 and max 5 yields ValueMinMax(5, 10), so the result always
                // has its lower bound first.
                if (vmin.compareTo(vmax) > 0)
                {
                    // In order to produce min < max
                    return new ValueMinMax(vmax, vmin);
                }
                return new ValueMinMax(vmin, vmax);
            }
            // No main value, no range but minimum value
            if (!((PointValue) valueMin).isEmpty())
            {
                return new ValueMin(((PointValue) valueMin).getValue());
            }
            // No main value, no range but maximum value
            if (!((PointValue) valueMax).isEmpty())
            {
                return new ValueMax(((PointValue) valueMax).getValue());
            }
            // Reached only when every present cell is empty, so this returns the empty point value
            // or EmptyValue.INSTANCE.
            return value;
        }

        public boolean isErrorAvailable()
        {
            // True when at least one type '9' member had a non-'0' code on either side; a row can
            // still give null errors if its cells are empty.
            return (this.mainErrorNegativeHeading != null || this.mainErrorPositiveHeading != null);
        }

        /**
         * Assume the negative and positive values are non negative...
         */
        public Value getErrorNegative(final EXFOR_DataTable.Row row)
        {
            // Returns null both when no negative error heading exists and when this row's cell is
            // empty, so callers must check for null.
            if (this.mainErrorNegativeHeading == null)
            {
                return null;
            }
            final PointValue av = row.getValue(this.mainErrorNegativeHeading);
            if (av.isEmpty())
            {
                return null;
            }
            // Code '2' halves the stored value, so a cell of 0.4 gives 0.2; any other code returns
            // the cell value unchanged.
            switch (this.mainErrorNegativeHeading.getNegativeUncertaintyOrResolution())
            {
                case '2':
                    return av.getValue().multiply(0.5);
                default:
                    return av.getValue();
            }
        }

        /**
         * Assume the negative and positive values are non negative...
         */
        public Value getErrorPositive(final EXFOR_DataTable.Row row)
        {
            // Same rules as getErrorNegative, applied to the positive error heading and its
            // positive uncertainty code.
            if (this.mainErrorPositiveHeading == null)
            {
                return null;
            }
            final PointValue av = row.getValue(this.mainErrorPositiveHeading);
            if (av.isEmpty())
            {
                return null;
            }
            switch (this.mainErrorPositiveHeading.getPositiveUncertaintyOrResolution())
            {
                case '2':
                    // Code '2' halves the cell value here too; other codes pass it through.
                    return av.getValue().multiply(0.5);
                default:
                    return av.getValue();
            }
        }



        @Override
        public String toString()
        {
            return toString(true);
        }

        /**
         * Builds the main heading code, then ",+/-E" when one heading serves both error sides or
         * ",-E" and ",+E" separately, then a colon and the remaining members. Members with several
         * pointers list them in brackets, or show '*' when showPointers is false.
         */
        public String toString(final boolean showPointers)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append('(');
            sb.append(getMainHeading().getDataHeadingCode());
            if (this.mainErrorNegativeHeading != null && this.mainErrorPositiveHeading != null
                && this.mainErrorNegativeHeading.equals(this.mainErrorPositiveHeading))
            {
                sb.append(",+/-" + this.mainErrorNegativeHeading.getDataHeadingCode());
            } else
            {
                if (this.mainErrorNegativeHeading != null)
                {
                    sb.append(",-" + this.mainErrorNegativeHeading.getDataHeadingCode());
                }
                if (this.mainErrorPositiveHeading != null)
                {
                    sb.append(",+" + this.mainErrorPositiveHeading.getDataHeadingCode());
                }
            }
            final StringBuilder sbOtherMembers = new StringBuilder();
            for (final HeadingMember member : this.members)
            {
                final DataHeadingCode h = member.getHeadingCode();
                final List<Character> pointers = member.getPointers();
                // Skip h if already shown as main heading or error
                if ((pointers.size() == 1 && h.getDataHeadingCode().equals(getMainHeading().getDataHeadingCode())
                    || pointers.size() == 1 && h.equals(this.mainErrorNegativeHeading)
                    || pointers.size() == 1 && h.equals(this.mainErrorPositiveHeading)))
                {
                    continue;
                }
                if (sbOtherMembers.length() > 0)
                {
                    sbOtherMembers.append(',');
                }
                sbOtherMembers.append(h.getDataHeadingCode());
                if (pointers.size() > 1)
                {
                    if (showPointers)
                    {
                        sbOtherMembers.append('(');
                        for (final Character ptr : pointers)
                        {
                            sbOtherMembers.append(String.valueOf(ptr));
                        }
                        sbOtherMembers.append(')');
                    } else
                    {
                        sbOtherMembers.append('*');
                    }
                }
            }
            if (sbOtherMembers.length() > 0)
            {
                sb.append(':');
                sb.append(sbOtherMembers.toString());
            }
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Allows sorting groups with numeric first then textual element.
     */
    private static class HeadingsGroupsComparator implements Comparator<HeadingsGroup>
    {
        /**
         * Stateless, so one shared instance serves all three sorts.
         */
        public static HeadingsGroupsComparator instance = new HeadingsGroupsComparator();

        @Override
        public int compare(final HeadingsGroup g1, final HeadingsGroup g2)
        {
            // Lower getDataType values sort first; ties are broken by the string order of the main
            // heading codes.
            if (g1.getMainHeading().getDataType() < g2.getMainHeading().getDataType())
            {
                return -1;
            }
            if (g1.getMainHeading().getDataType() > g2.getMainHeading().getDataType())
            {
                return 1;
            }
            return g1.getMainHeading().getDataHeadingCode().compareTo(g2.getMainHeading().getDataHeadingCode());
        }

    }

    /**
     * Heading groups split by role.
     */
    private final List<HeadingsGroup> groupsIndependant;
    /**
     * Filled in the constructor only; the getters below expose read-only views.
     */
    private final List<HeadingsGroup> groupsDependant;
    private final List<HeadingsGroup> groupsOther;

    /**
     * Built only from independent and dependent groups. If two groups give the same Variable, the
     * later put overwrites the earlier, so the map can hold fewer entries than those two lists.
     */
    private final Map<Variable, HeadingsGroup> variablesToGroupMap;

    public EXFOR_DataVariables(final List<EXFOR_DataColumn> columnsCommon001, final List<EXFOR_DataColumn> columnsCommon,
                               final List<EXFOR_DataColumn> columnsData)
    {
        // Groups with all kind of types
        final List<HeadingsGroup> groups = new ArrayList<>();
        // First independant variables
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '1');
        // The order of types matters: groups made from earlier types exist when later headings are
        // swept, so a later heading can join a group instead of starting its own.
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '2');
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '3');

        // Then dependant
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '5');
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '4');

        // Errors and the rest
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '9');
        createGroups(groups, columnsCommon001, columnsCommon, columnsData, '0');

        // Split mainly between independant and the rest
        this.groupsIndependant = new ArrayList<>();
        this.groupsDependant = new ArrayList<>();
        this.groupsOther = new ArrayList<>();
        for (final HeadingsGroup g : groups)
        {
            // Error group
            if (g.getFirstHeading().getVariableType() == '9')
            {
                this.groupsOther.add(g);
                continue;
            }

            final DataHeadingCode mainHeading = g.getMainHeading();
            if (mainHeading.isIndependantVariable())
            {
                this.groupsIndependant.add(g);
            } else if (mainHeading.isDependantVariable())
            {
                this.groupsDependant.add(g);
            } else
            {
                this.groupsOther.add(g);
            }
        }

        // Sorting happens before the variable map is built, so getIndependantVariables and
        // getDependantVariables return variables in this sorted order.
        Collections.sort(this.groupsIndependant, HeadingsGroupsComparator.instance);
        Collections.sort(this.groupsDependant, HeadingsGroupsComparator.instance);
        Collections.sort(this.groupsOther, HeadingsGroupsComparator.instance);

        // Maps variables to groups
        this.variablesToGroupMap = new HashMap<>();
        // Only independent and dependent groups get a main variable; groups in the other list keep
        // it unset.
        final Iterator<HeadingsGroup>[] iteratorsGroups = new Iterator[]{
            this.groupsIndependant.iterator(), this.groupsDependant.iterator()
        };
        for (int i = 0; i < iteratorsGroups.length; i++)
        {
            final Iterator<HeadingsGroup> it = iteratorsGroups[i];
            while (it.hasNext())
            {
                final HeadingsGroup g = it.next();

                final DataHeadingCode mainHeading = g.getMainHeading();
                Variable v = null;
                v = EXFOR_Variables.getVariable(mainHeading);
                g.setMainVariable(v);
                this.variablesToGroupMap.put(v, g);
            }
        }
    }

    /**
     * Create groups using the columnHeading with the specified variableType.
     *
     * @param groups the groups where to add newly created groups
     */
    private void createGroups(final List<HeadingsGroup> groups, final List<EXFOR_DataColumn> columnsCommon001,
        final List<EXFOR_DataColumn> columnsCommon, final List<EXFOR_DataColumn> columnsData, final char variableTypeToTreat)
    {
        // Within one variable type, columns from columnsCommon001 come first, then columnsCommon,
        // then columnsData. This order decides pointer order and which heading founds a group.
        final Iterator<EXFOR_DataColumn>[] iterators = new Iterator[]{
            columnsCommon001.iterator(), columnsCommon.iterator(), columnsData.iterator()
        };
        for (int i = 0; i < iterators.length; i++)
        {
            final Iterator<EXFOR_DataColumn> it = iterators[i];
            while (it.hasNext())
            {
                final EXFOR_DataColumn column = it.next();
                final DataHeadingCode heading = column.getHeading();
                if (heading.getVariableType() == variableTypeToTreat)
                {
                    final Character pointer = column.getPointer();
                    createOrCompleteGroup(groups, heading, pointer);
                }
            }
        }
    }

    /**
     * A heading can join several groups, because the loop does not stop at the first match. If it
     * is already a member of a matching group, only its pointer is appended. A new group is
     * created only when no group matches, e.g. with candidates [A, B] and groups keyed A and B,
     * the heading is added to both.
     */
    private void createOrCompleteGroup(final List<HeadingsGroup> groups, final DataHeadingCode heading, final Character pointer)
    {
        boolean foundGroup = false;
        for (final HeadingsGroup group : groups)
        {
            if (groupCanIntegrateHeading(group, heading))
            {
                boolean foundHeadingMember = false;
                for (final HeadingMember m : group.getHeadingMembers())
                {
                    if (m.getHeadingCode().equals(heading))
                    {
                        m.addPointer(pointer);
                        foundHeadingMember = true;
                        break;
                    }
                }
                if (!foundHeadingMember)
                {
                    group.addMember(heading, pointer);
                }
                foundGroup = true;
                // No break to allow completing all groups the heading is part of
            }
        }
        if (!foundGroup)
        {
            groups.add(new HeadingsGroup(heading, pointer));
        }
    }

    private boolean groupCanIntegrateHeading(final HeadingsGroup group, final DataHeadingCode heading)
    {
        // Membership depends on List.contains, which compares with DataHeadingCode.equals against
        // the group's fixed main heading.
        final List<DataHeadingCode> candidates = heading.getMainHeadingCandidates();
        return candidates.contains(group.getMainHeading());
    }

    public boolean hasVariable(final Variable variable)
    {
        return this.variablesToGroupMap.containsKey(variable);
    }

    /**
     * Throws for any variable not in the map, including the heading variables of groups in the
     * other list.
     */
    public HeadingsGroup getHeadingsGroupOfVariable(final Variable variable)
    {
        if (!this.variablesToGroupMap.containsKey(variable))
        {
            throw new IllegalArgumentException(
                "Variable [" + variable + "] is not the main heading of any independent or dependent group");
        }
        return this.variablesToGroupMap.get(variable);
    }

    /**
     * Calls getMainVariable, which would throw on an unset group; the constructor sets it for
     * every group in the two lists passed here.
     */
    private Variable[] getVariablesOfGroups(final List<HeadingsGroup> groups)
    {
        final List<Variable> result = new ArrayList<>(groups.size());
        final Iterator<HeadingsGroup> it = groups.iterator();
        while (it.hasNext())
        {
            final HeadingsGroup group = it.next();
            result.add(group.getMainVariable());
        }
        return result.toArray(new Variable[]{});
    }

    public Variable[] getIndependantVariables()
    {
        return getVariablesOfGroups(this.groupsIndependant);
    }

    public Variable[] getDependantVariables()
    {
        return getVariablesOfGroups(this.groupsDependant);
    }

    public List<HeadingsGroup> getGroupsIndependant()
    {
        return Collections.unmodifiableList(this.groupsIndependant);
    }

    public List<HeadingsGroup> getGroupsDependant()
    {
        return Collections.unmodifiableList(this.groupsDependant);
    }

    public List<HeadingsGroup> getGroupsOther()
    {
        return Collections.unmodifiableList(this.groupsOther);
    }

    /**
     * Counts heading members, not pointers: a heading in two columns counts once within a group,
     * but a heading that joined two groups counts once per group.
     */
    public int getNbColumns()
    {
        int result = 0;
        final Iterator<HeadingsGroup>[] iterators = new Iterator[]{
            this.groupsIndependant.iterator(), this.groupsDependant.iterator(),
            this.groupsOther.iterator()
        };
        for (int i = 0; i < iterators.length; i++)
        {
            final Iterator<HeadingsGroup> it = iterators[i];
            while (it.hasNext())
            {
                final HeadingsGroup g = it.next();
                result += g.getHeadingMembers().size();
            }
        }
        return result;
    }

    /**
     * Produces, for example, "Ind[...]Dep[...]Oth[...]", with each group in its toString(true)
     * form; an empty list contributes no label or brackets.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        final Iterator<HeadingsGroup>[] iterators = new Iterator[]{
            this.groupsIndependant.iterator(), this.groupsDependant.iterator(),
            this.groupsOther.iterator()
        };
        final String[] labels = new String[]{
            "Ind", "Dep", "Oth"
        };
        for (int i = 0; i < iterators.length; i++)
        {
            // Tests the same iterator that the loop below drains, so the label is written only
            // when at least one group follows.
            if (iterators[i].hasNext())
            {
                sb.append(labels[i]).append('[');
                final Iterator<HeadingsGroup> it = iterators[i];
                while (it.hasNext())
                {
                    final HeadingsGroup group = it.next();
                    sb.append(group);
                }
                sb.append(']');
            }
        }
        return sb.toString();
    }
}
