/*
 * Parses reference strings against the shipped dictionaries. It checks how each reference type
 * splits into fields, how a parsed reference dispatches to a visitor, and how unknown codes fail
 * with a DicReferenceParsingException. Without an explicit type, the leading code before the first
 * comma selects the reference type.
 */
package org.brametro.janis.data.references;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.junit.Test;

public class DicReferenceParserTest {

    private final ArcDicProvider dics = ArcDicResourceProvider.INSTANCE;

    @Test
    public void journalFieldsAreSplit() throws Exception {
        // The fields are comma-separated: type J, journal PRC, volume 104, issue 3 in parentheses,
        // then page 1023 with paper A5 in parentheses.
        DicReferenceJK ref = (DicReferenceJK) DicReferenceParser.parse(dics, "J,PRC,104,(3),1023(A5)", "err");
        assertEquals("PRC", ref.getJournalCode().getKey());
        assertEquals("104", ref.getVolume());
        assertEquals("3", ref.getIssue());
        assertEquals("1023", ref.getPage());
        assertEquals("A5", ref.getPaper());
        assertEquals('J', ref.getReferenceType().getReferenceTypeCode());

        // no volume: the comma stays
        DicReferenceJK noVolume = (DicReferenceJK) DicReferenceParser.parse(dics, "J,NSE,,12", "err");
        // An empty volume field yields a null volume and a null issue, not empty strings.
        assertNull(noVolume.getVolume());
        assertNull(noVolume.getIssue());
        assertEquals("12", noVolume.getPage());
    }

    @Test
    public void reportCodeIsTheLongestKnownPrefix() throws Exception {
        // With the type passed separately, the text starts directly with the report code.
        // INDC(NDS) is matched as a known prefix, which leaves 456 as the number.
        DicReferencePRS ref = (DicReferencePRS) DicReferenceParser.parse(dics,
                dics.getReferenceTypes().getReferenceType("R"), "INDC(NDS)-456,(2),45", "err");
        assertEquals("INDC(NDS)", ref.getReportCode().getKey());
        assertEquals("456", ref.getNumber());
        assertEquals("2", ref.getVolumePart());
        assertEquals("45", ref.getPage());
        assertNull(ref.getWork());
    }

    @Test
    public void thesisAndVisitor() throws Exception {
        AbstractDicReference ref = DicReferenceParser.parse(dics, "T,SMITH,12", "err");
        final String[] visited = new String[1];
        ref.accept(new DicReferenceVisitor() {
            public void visitReferenceAC(DicReferenceAC r) { visited[0] = "AC"; }
            public void visitReferenceB(DicReferenceB r) { visited[0] = "B"; }
            public void visitReferenceJK(DicReferenceJK r) { visited[0] = "JK"; }
            public void visitReferencePRS(DicReferencePRS r) { visited[0] = "PRS"; }
            // Only the TWX branch records fields, so "SMITH/12" also proves that a T reference is
            // dispatched here.
            public void visitReferenceTWX(DicReferenceTWX r) { visited[0] = r.getAuthor() + "/" + r.getPage(); }
            public void visitReferenceDataLibrary(DicReferenceDataLibrary r) { visited[0] = "L"; }
        });
        assertEquals("SMITH/12", visited[0]);
    }

    @Test
    public void unknownCodesAreReported() {
        try {
            DicReferenceParser.parse(dics, "J,NOSUCH,1,2", "J,NOSUCH,1,2,1990");
            fail("unknown journal");
        } catch (DicReferenceParsingException e) {
            // The detail carries only the offending journal code.
            assertEquals("NOSUCH", e.getMessageDetail());
        }
        try {
            DicReferenceParser.parse(dics, "R,BNL456", "err");
            fail("no report number");
        } catch (DicReferenceParsingException e) {
            // Without a separate number after the code, the report is reported as unknown.
            assertTrue(e.getMessageType().startsWith("Unknown report"));
        }
        try {
            DicReferenceParser.parse(dics, "Q,X", "err");
            fail("unknown type");
        } catch (DicReferenceParsingException e) {
            // An unknown leading type code is reported as the detail.
            assertEquals("Q", e.getMessageDetail());
        }
    }
}
