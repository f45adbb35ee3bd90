package org.brametro.janis.data.calculus;

import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.pool.JanisReadConnections;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisNode;

/**
 * Data function holding no values of its own: a link to another data function, or a function
 * computed from operands.
 */
public abstract class DataFunctionVirtual extends DataFunction {

    public static final long serialVersionUID = 5350643909130537284L;

    protected DataFunctionVirtual(DataLeafId id) {
        super(id);
    }

    /**
     * @return the data function read at the refs
     * @throws MissingOperandException if it cannot be read, or is no data function
     */
    static DataFunction readDataFunction(JanisReadConnections connections, AbsoluteRefs refs) {
        JanisNode node;
        try {
            // A read failure becomes MissingOperandException with its cause kept, so callers
            // handle one exception type for a missing operand.
            node = connections.getJanisNode(refs);
        } catch (JanisConnectionException e) {
            throw new MissingOperandException("Cannot read [" + refs.toShortString() + "]", e);
        }
        // instanceof is false for a null node too, which gives the "not a data function" message.
        if (!(node instanceof DataFunction)) {
            throw new MissingOperandException("[" + refs.toShortString() + "] is not a data function");
        }
        return (DataFunction) node;
    }
}
