/*
 * Double dispatch over the six reference kinds: each reference's accept calls its own method here,
 * as DicReferenceTWX calls visitReferenceTWX with itself.
 */
package org.brametro.janis.data.references;

/**
 * Visitor of the kinds of references.
 */
public interface DicReferenceVisitor {

    void visitReferenceAC(DicReferenceAC reference);

    void visitReferenceB(DicReferenceB reference);

    void visitReferenceJK(DicReferenceJK reference);

    void visitReferencePRS(DicReferencePRS reference);

    void visitReferenceTWX(DicReferenceTWX reference);

    void visitReferenceDataLibrary(DicReferenceDataLibrary reference);
}
