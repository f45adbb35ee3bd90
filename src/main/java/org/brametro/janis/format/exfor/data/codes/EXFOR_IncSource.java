/*
 * Holds the incident sources of one INC-SOURCE entry as a list of Source objects, each either a
 * dictionary 19 entry or a photon-producing reaction. Every Source turns itself into a BIB code
 * through toBIBCode, and getCodesList maps the whole list that way in order, so callers that store
 * codes need not tell the kinds apart. The list is copied at construction and handed out
 * read-only, and visitors reach this object through accept.
 */
package org.brametro.janis.format.exfor.data.codes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformationVisitor;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeDict;

/**
 * Coded information of INC-SOURCE: incident sources of dictionary 19, or monoenergetic photons
 * from a reaction, "(MPH=reaction)".
 */
public class EXFOR_IncSource extends EXFOR_BIBAbstractCodedInformation
{
    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * One incident source.
     */
    public static abstract class Source implements Serializable
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * @return the source as a BIB code, for storage
         */
        public abstract EXFOR_BIBAbstractCode toBIBCode();
    }

    /**
     * A source of dictionary 19, e.g. SPALL.
     */
    public static class Dic19Source extends Source
    {
        public static final long serialVersionUID = 5350643909130537284L;

        /**
         * The dictionary entry resolved by the parser; toBIBCode pairs it with the INC-SOURCE
         * keyword.
         */
        private final ArcDicEntryAdapter incidentSourceCode;

        public Dic19Source(ArcDicEntryAdapter incidentSourceCode)
        {
            this.incidentSourceCode = incidentSourceCode;
        }

        public ArcDicEntryAdapter getIncidentSourceCode()
        {
            return incidentSourceCode;
        }

        @Override
        public EXFOR_BIBAbstractCode toBIBCode()
        {
            return new EXFOR_BIBCodeDict("INC-SOURCE", incidentSourceCode);
        }
    }

    /**
     * Monoenergetic photons produced by a reaction.
     */
    public static class MonoenergeticPhotonsSource extends Source
    {
        public static final long serialVersionUID = 5350643909130537284L;

        private final String reaction;

        public MonoenergeticPhotonsSource(String reaction)
        {
            this.reaction = reaction;
        }

        public String getReaction()
        {
            return reaction;
        }

        @Override
        public EXFOR_BIBAbstractCode toBIBCode()
        {
            // Only the MPH code goes into the BIB code; the reaction text is left out, so it is
            // reachable only through getReaction.
            return new EXFOR_BIBCode("INC-SOURCE", EXFOR_IncSourceParser.MONOENERGETIC_PHOTONS);
        }
    }

    private final List<Source> sources;

    public EXFOR_IncSource(String exforString, List<Source> sources)
    {
        super(exforString);
        // The copy means later changes to the caller's list do not alter the sources held here.
        this.sources = new ArrayList<>(sources);
    }

    public List<Source> getSourcesList()
    {
        // A read-only view of the internal copy; calls that try to change it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(sources);
    }

    /**
     * @return the sources as BIB codes, in file order
     */
    public List<EXFOR_BIBAbstractCode> getCodesList()
    {
        // Built anew on each call with new code objects, so callers may change the returned list
        // without affecting this object.
        List<EXFOR_BIBAbstractCode> result = new ArrayList<>(sources.size());
        for (Source source : sources)
        {
            result.add(source.toBIBCode());
        }
        return result;
    }

    @Override
    public void accept(EXFOR_BIBAbstractCodedInformationVisitor visitor)
    {
        visitor.visitIncSource(this);
    }
}
