/*
 * Builds a small in-memory tree of four data functions of energy under one fixed anchor. It
 * compiles equations that refer to them by bracketed names and walks each compiled node postfix
 * with a resolver. The function resolver leaves the computed function on its stack, while the unit
 * resolver leaves the result unit or throws. buildTree runs before each test and sets the pool and
 * anchor before it calls add, which needs both.
 */
package org.brametro.janis.data.calculus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.connection.pool.JanisReadConnectionsMux;
import org.brametro.janis.connection.pool.JanisWritableConnectionsPool;
import org.brametro.janis.data.DataFunctionTest;
import org.brametro.janis.data.Function;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.Parameters;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.VariableDimension;
import org.brametro.janis.data.VariableValuesFunctionQuery;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.dummy.DummyBaseId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.UnitException;
import org.brametro.math.units.Units;
import org.junit.Before;
import org.junit.Test;

/**
 * An equation typed in the computations dialog, compiled and resolved on data of a tree.
 */
public class EquationResolverFunctionTest {

    private JanisWritableConnectionsPool pool;
    private AbsoluteRefs anchor;
    /**
     * Maps each bracketed name, such as "<a>", to refs that carry only that data's id at level 0.
     * The resolvers are given the anchor separately.
     */
    private final Map<String, RelativesRefs> symbols = new HashMap<String, RelativesRefs>();

    /**
     * Registers a data function under the anchor and makes it reachable from equations as <name>.
     * Its x variable is energy in eV, and yUnit is its y unit.
     */
    private void add(String name, Unit yUnit, Function function) throws Exception {
        DataFunctionTest data = new DataFunctionTest(name,
                new VariableDimension[] { new VariableDimension(Variable.E, NuclearUnit.ELECTRONVOLT) }, yUnit, function);
        // The node's absolute refs are the anchor extended with the data id.
        pool.addAndExploreJanisNode(new AbsoluteRefs(anchor, data.getDataId()), data);
        RelativesRefs rel = new RelativesRefs();
        rel.setDataId(0, data.getDataId());
        symbols.put("<" + name + ">", rel);
    }

    @Before
    public void buildTree() throws Exception {
        pool = new JanisWritableConnectionsPool(new JanisReadConnectionsMux());
        anchor = new AbsoluteRefs(new DummyBaseId("TEST"));
        anchor.setDatatypeId(DataTypeId.INTER_NEUTRON);
        anchor.setDatasetId(DataSetId.of("LIB"));
        anchor.setCategoryId(CategoryId.CROSS);
        anchor.setMaterialId(MaterialId.decode("FE56"));
        anchor.setDatablockId(new ReactionId(1));
        // a = E barns, b = 3 barns on [0,10] eV, c = 4000 millibarns on [0,100] eV, e in eV
        add("a", NuclearUnit.BARN, new IdentityFunction(Variable.E));
        add("b", NuclearUnit.BARN, new HistogramFunction(Variable.E, new double[] { 0, 10 }, new double[] { 3 }));
        add("c", Units.getInstance().parseUnit("mb"),
                new HistogramFunction(Variable.E, new double[] { 0, 100 }, new double[] { 4000 }));
        add("e", NuclearUnit.ELECTRONVOLT, new IdentityFunction(Variable.E));
    }

    private EquationCompiler.Node compile(String equation) throws Exception {
        // The symbol map goes to the node factory, which is how bracketed names in the equation
        // reach the data added above.
        return (EquationCompiler.Node) new EquationCompiler(equation, new DataFunctionComputedNodeFactory(symbols)).evaluate();
    }

    private Function resolve(String equation, Equation.PerformOnRanges method) throws Exception {
        // The resolver reads data through the pool and is given the anchor and the range method.
        EquationResolverFunction resolver = new EquationResolverFunction(pool, anchor, method, null, 0.0);
        compile(equation).acceptPostfix(resolver);
        // A well-formed equation reduces to exactly one value on the stack, so anything more would
        // mean operands were left unconsumed.
        assertEquals(1, resolver.getStackSize());
        return (Function) resolver.pop();
    }

    /**
     * Evaluates f at energy e by setting only E in a Parameters built from f's own variables.
     */
    private static double valueAt(Function f, double e) {
        Parameters p = new Parameters(f.getVariables());
        p.setValue(Variable.E, e);
        return f.getY(p);
    }

    @Test
    public void equationIsComputedOnTheValuesOfItsOperands() throws Exception {
        // a is the identity, so at E=5 the result is 5 + 2*3 = 11. The expected range [0,10]
        // matches b's bins.
        Function f = resolve("<a> + 2*<b>", Equation.PerformOnRanges.INTERSECTION_RANGES);
        assertEquals(11.0, valueAt(f, 5.0), 1e-12);
        VariableValuesFunctionQuery query = new VariableValuesFunctionQuery(f.getVariables());
        query.setRequestedVariable(Variable.E);
        DoubleRange range = f.getVariableRange(query);
        assertEquals(0.0, range.getMin(), 0.0);
        assertEquals(10.0, range.getMax(), 0.0);
        // E=20 lies outside the common range, so the value is NaN.
        assertTrue(Double.isNaN(valueAt(f, 20.0)));
    }

    @Test
    public void aSpaceMayFollowAPower() throws Exception {
        // At E=3 the result is 3 + 3*4 + 3 = 18, since 2^2 = 4 is evaluated before the
        // multiplication even with the space after it.
        Function f = resolve("<b> + <a> * 2^2 + <b>", Equation.PerformOnRanges.INTERSECTION_RANGES);
        assertEquals(18.0, valueAt(f, 3.0), 1e-12);
    }

    @Test
    public void unionRangesTakeTheOutsideValue() throws Exception {
        Function f = resolve("<a> + 2*<b>", Equation.PerformOnRanges.UNION_RANGES);
        // With union ranges, the expected result at E=20 is 20 + 2*0, so b counts as zero beyond
        // [0,10].
        assertEquals(20.0, valueAt(f, 20.0), 1e-12);
    }

    @Test
    public void sumsAreDoneInTheUnitOfTheLeftOperand() throws Exception {
        EquationResolverUnit units = new EquationResolverUnit(pool, anchor);
        compile("<a> + <c>").acceptPostfix(units);
        assertEquals(NuclearUnit.BARN, units.pop());
        // 4000 mb is converted to 4 b, so at E=1 the sum is 1 + 4 = 5 barns.
        assertEquals(5.0, valueAt(resolve("<a> + <c>", Equation.PerformOnRanges.INTERSECTION_RANGES), 1.0), 1e-9);
    }

    @Test
    public void addingValuesOfOtherDimensionsIsRefused() throws Exception {
        EquationResolverUnit units = new EquationResolverUnit(pool, anchor);
        try {
            compile("<a> + <e>").acceptPostfix(units);
            fail("barns and eV cannot be added");
        } catch (EquationCompiler.NodeVisitorException e) {
            // The unit clash surfaces as a UnitException nested in the visitor exception.
            assertTrue(e.getNested() instanceof UnitException);
        }
    }
}
