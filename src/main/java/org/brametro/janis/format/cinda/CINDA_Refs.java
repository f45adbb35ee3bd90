/*
 * Holds the block number and sequence number of the CINDA line being read, with null and -1
 * meaning not yet known. A filter context fills and resets one instance for each line, and the
 * output is given clones of it.
 */
package org.brametro.janis.format.cinda;

import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.FormatRefsVisitor;

/**
 * The CINDA data references: block number and sequence number of the line being read. The
 * sequence number is -1 while unknown.
 */
public final class CINDA_Refs extends FormatRefs
{
    private String blockNumber = null;

    private int sequenceNumber = -1;

    public CINDA_Refs()
    {
    }

    @Override
    public void accept(FormatRefsVisitor visitor)
    {
        visitor.visitCINDA(this);
    }

    /**
     * Both fields are copied into a fresh object because the context reuses one instance and
     * clears it at the start of each line, so anything that keeps a line's references needs its
     * own copy.
     */
    @Override
    public CINDA_Refs clone()
    {
        CINDA_Refs result = new CINDA_Refs();
        result.blockNumber = blockNumber;
        result.sequenceNumber = sequenceNumber;
        return result;
    }

    public String getBlockNumber()
    {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber)
    {
        this.blockNumber = blockNumber;
    }

    /**
     * @return the sequence number, -1 when unknown
     */
    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public String toString()
    {
        // With neither number known this gives "<empty>"; a sequence number 12 with no block gives
        // "Block=?,Seq=12".
        if (blockNumber == null && sequenceNumber == -1)
        {
            return "<empty>";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Block=").append(blockNumber == null ? "?" : blockNumber);
        if (sequenceNumber != -1)
        {
            sb.append(",Seq=").append(sequenceNumber);
        }
        return sb.toString();
    }
}
