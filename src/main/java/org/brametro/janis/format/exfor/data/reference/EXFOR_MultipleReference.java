/*
 * Holds several references of one work. The list is copied in, and only a read-only view of the
 * copy is given out, so the caller's list and the callers of getComponents cannot change it.
 */
package org.brametro.janis.format.exfor.data.reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;

/**
 * References of the same work joined with '=': "(J,PR,100,1,1955)=(R,XX-1,1954)".
 */
public class EXFOR_MultipleReference extends EXFOR_AbstractReference
{
    public static final long serialVersionUID = 5350643909130537284L;

    private final List<EXFOR_Reference> components;

    public EXFOR_MultipleReference(String exforString, List<EXFOR_Reference> components)
    {
        super(exforString);
        // The copy keeps later changes to the caller's list out. The references themselves are
        // shared.
        this.components = new ArrayList<>(components);
    }

    @Override
    public List<EXFOR_Reference> getComponents()
    {
        // The view is over the private copy, so callers cannot add or remove components.
        return Collections.unmodifiableList(components);
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitMultipleReference(this);
    }
}
