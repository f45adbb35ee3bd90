package org.brametro.janis.data.calculus;

import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.db.RelativesRefs;

/**
 * Node factory of the equations on data: a symbol is the text of an operand (e.g.
 * "&lt;...&gt;"), its node holds the refs of that operand.
 */
public class DataFunctionComputedNodeFactory extends EquationCompiler.DefaultNodeFactory {

    private final Map<String, RelativesRefs> symbolMap;

    public DataFunctionComputedNodeFactory(Map<String, RelativesRefs> symbolMap) {
        // Copied, so later changes to the caller's map do not change which symbols are understood.
        this.symbolMap = new HashMap<String, RelativesRefs>(symbolMap);
    }

    @Override
    public boolean understandSymbol(String symbol) {
        return symbolMap.containsKey(symbol);
    }

    @Override
    public Object buildSymbolNode(String symbol) {
        // A symbol absent from the map gives a node holding null refs.
        return new EquationCompiler.Symbol(symbolMap.get(symbol));
    }
}
