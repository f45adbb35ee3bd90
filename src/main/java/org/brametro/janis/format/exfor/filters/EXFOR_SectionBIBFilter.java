/*
 * Parses the BIB section of an EXFOR entry from the filter context's input stream into an
 * EXFOR_BIBSection, or accepts a NOBIB marker in its place. parseBIBSection reads BIB records
 * until the ENDBIB line and feeds each one into a private State. That State gathers the current
 * keyword, pointer, coded-information text and free-text lines, and flushes them into the result
 * whenever a new keyword, pointer or parenthesised code group starts. Flushed code text goes
 * through parseCodes, which either picks a specialised parser by keyword or splits comma-separated
 * codes and resolves each against the dictionaries. Problems are reported through the context as
 * warnings or exceptions; after a failing record the parser skips to the next keyword line and
 * continues with a fresh state.
 */
package org.brametro.janis.format.exfor.filters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.janis.data.dictionaries.ArcDicAdapter;
import org.brametro.janis.data.dictionaries.ArcDicEntryAdapter;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.KeywordCode;
import org.brametro.janis.data.doi.DOIToolbox;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.FormatWarnings;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.EXFOR_FilterContext;
import org.brametro.janis.format.exfor.EXFOR_Keywords;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCode;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeDict;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodeUnknown;
import org.brametro.janis.format.exfor.data.EXFOR_BIBCodedInformation;
import org.brametro.janis.format.exfor.data.EXFOR_BIBInformationLine;
import org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword;
import org.brametro.janis.format.exfor.data.EXFOR_BIBPointer;
import org.brametro.janis.format.exfor.data.EXFOR_BIBSection;
import org.brametro.janis.format.exfor.data.codes.EXFOR_AuthorsParser;
import org.brametro.janis.format.exfor.data.codes.EXFOR_ErrAnalysParser;
import org.brametro.janis.format.exfor.data.codes.EXFOR_IncSourceParser;
import org.brametro.janis.format.exfor.data.codes.EXFOR_MiscColParser;
import org.brametro.janis.format.exfor.data.codes.EXFOR_NotParsed;
import org.brametro.janis.format.exfor.data.codes.EXFOR_SampleParser;
import org.brametro.janis.format.exfor.data.codes.EXFOR_SecondaryField;
import org.brametro.janis.format.exfor.data.codes.EXFOR_SecondaryFieldParser;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayDataParser;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayMonParser;
import org.brametro.janis.format.exfor.data.decay.EXFOR_PartDetParser;
import org.brametro.janis.format.exfor.data.decay.EXFOR_RadDetParser;
import org.brametro.janis.format.exfor.data.history.EXFOR_HistoryParser;
import org.brametro.janis.format.exfor.data.history.EXFOR_StatusParser;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_FacilityParser;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_InstitutesParser;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_AssumedParser;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_MonitorParser;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionParser;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MonitRefParser;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceDate;
import org.brametro.janis.format.exfor.data.reference.EXFOR_ReferenceParser;
import org.brametro.janis.format.exfor.data.reference.EXFOR_RelRefParser;
import org.brametro.janis.format.exfor.records.EXFOR_BIB;
import org.brametro.janis.format.exfor.records.EXFOR_BIBRecord;
import org.brametro.janis.format.exfor.records.EXFOR_ENDBIB;

/**
 * Holds no fields of its own: all parsing state for a section lives in a State created inside each
 * parseBIBSection call, so every call starts from scratch.
 */
public class EXFOR_SectionBIBFilter {

    /**
     * Accumulator for one section. A keyword owns pointers, a pointer owns information lines, and
     * an information line pairs one parsed code group with the free-text lines that follow it. The
     * push methods flush at three levels (information line, pointer, keyword), and the new methods
     * reset the buffers for the next unit. Every push method does nothing when neither codes nor
     * free text are pending.
     */
    private class State {

        private final EXFOR_FilterContext ctx;
        public EXFOR_BIBKeyword             currentKeyword;
        public EXFOR_BIBPointer             currentPointer;
        /**
         * Null until an opening parenthesis starts coded information for the current information
         * line. A non-null buffer, even an empty one, makes the push methods parse it instead of
         * using EMPTY.
         */
        public StringBuilder      codesBuffer;
        /**
         * Holds one entry per record with text outside the parentheses, after trailing blanks are
         * dropped. Each flush replaces it with a new list, so every information line keeps its own
         * list.
         */
        public List<String>       freeTextList;
        /**
         * Depth of open parentheses. newInformationLine sets it to 1 for the skipped opening
         * parenthesis, so the matching closing one brings it back to 0. Parentheses in free text
         * also move it.
         */
        public int                parenthesisLevel;
        /**
         * True while scanned characters belong to the code group. newInformationLine sets it, and
         * it is cleared when the depth returns to 0.
         */
        public boolean            isInCodes;

        public State(EXFOR_FilterContext ctx) {
            this.ctx = ctx;
            this.currentKeyword = null;
            this.currentPointer = null;
            this.codesBuffer = null;
            this.freeTextList = new ArrayList<>();
            this.parenthesisLevel = 0;
            this.isInCodes = false;
        }

        /**
         * Flushes the last information line, then the current pointer, then the keyword into
         * result. If the codes fail to parse, the raw text is kept as EXFOR_NotParsed and only a
         * warning is raised, so the free text survives. A keyword already present in result is
         * dropped with a Duplicate KEYWORD warning. When codesBuffer is null and no free text is
         * pending, nothing is added, not even the keyword.
         */
        private void pushKeyword(EXFOR_BIBSection result) {
            if (this.codesBuffer != null || !this.freeTextList.isEmpty()) {
                // isInCodes still being true means the last code group never returned to depth 0;
                // the text gathered so far is parsed anyway.
                if (this.isInCodes) {
                    ctx.warning("Missing coded information closing parenthesis", this.codesBuffer.toString());
                }
                EXFOR_BIBAbstractCodedInformation codes;
                try {
                    codes = this.codesBuffer == null ? EXFOR_BIBAbstractCodedInformation.EMPTY
                            : parseCodes(ctx, this.currentKeyword.getKeyword(), this.codesBuffer.toString());
                } catch (EXFOR_Exception e) {
                    codes = new EXFOR_NotParsed(this.codesBuffer.toString(), e);
                    ctx.warning(toString() + " : " + e.getMessageType(), e.getMessageDetail());
                }
                checkEmptyLines(ctx);
                EXFOR_BIBInformationLine informationLine = new EXFOR_BIBInformationLine(codes, this.freeTextList);
                this.currentPointer.addInformationLine(informationLine);
                try {
                    this.currentKeyword.addPointer(this.currentPointer);
                } catch (EXFOR_Exception e) {
                    ctx.warning(toString() + " : " + e.getMessageType(), e.getMessageDetail());
                }
                if (result.isKeywordPresent(this.currentKeyword.getKeyword())) {
                    ctx.warning("Duplicate KEYWORD", this.currentKeyword.getKeyword());
                } else {
                    result.addKeyword(this.currentKeyword);
                }
                // Clearing these references makes the next keyword start empty. parenthesisLevel
                // and isInCodes are reset by newKeyword rather than here.
                this.currentKeyword = null;
                this.currentPointer = null;
                this.codesBuffer = null;
                this.freeTextList = new ArrayList<>();
            }
        }

        /**
         * Starts a keyword together with its first pointer, which carries the record's pointer
         * character or null. An unknown keyword only raises a warning, so its content is still
         * gathered and its codes take the plain-code paths of parseCodes and resolveBIBCode.
         */
        private void newKeyword(String keyword, Character pointer) throws EXFOR_Exception {
            if (!ctx.getDicProvider().getKeywordCodes().containsKey(keyword)) {
                ctx.warning("Unknown Keyword", keyword);
            }
            this.currentKeyword = new EXFOR_BIBKeyword(keyword);
            this.currentPointer = new EXFOR_BIBPointer(pointer);
            this.codesBuffer = null;
            this.freeTextList = new ArrayList<>();
            this.parenthesisLevel = 0;
            this.isInCodes = false;
        }

        /**
         * Performs the same flush as pushKeyword but stops at the pointer. The keyword stays
         * current, so more pointers can be added to it before it is pushed.
         */
        private void pushReactionPointer(EXFOR_BIBSection result) {
            if (this.codesBuffer != null || !this.freeTextList.isEmpty()) {
                if (this.isInCodes) {
                    ctx.warning("Missing coded information closing parenthesis", this.codesBuffer.toString());
                }
                EXFOR_BIBAbstractCodedInformation codes;
                try {
                    codes = this.codesBuffer == null ? EXFOR_BIBAbstractCodedInformation.EMPTY
                            : parseCodes(ctx, this.currentKeyword.getKeyword(), this.codesBuffer.toString());
                } catch (EXFOR_Exception e) {
                    codes = new EXFOR_NotParsed(this.codesBuffer.toString(), e);
                    ctx.warning(toString() + " : " + e.getMessageType(), e.getMessageDetail());
                }
                checkEmptyLines(ctx);
                EXFOR_BIBInformationLine informationLine = new EXFOR_BIBInformationLine(codes, this.freeTextList);
                this.currentPointer.addInformationLine(informationLine);
                try {
                    this.currentKeyword.addPointer(this.currentPointer);
                } catch (EXFOR_Exception e) {
                    ctx.warning(toString() + " : " + e.getMessageType(), e.getMessageDetail());
                }
                this.currentPointer = null;
                this.codesBuffer = null;
                this.freeTextList = new ArrayList<>();
            }
        }

        /**
         * Opens a new pointer under the current keyword with empty buffers; the keyword itself is
         * left as it is.
         */
        private void newPointer(Character pointer) throws EXFOR_Exception {
            this.currentPointer = new EXFOR_BIBPointer(pointer);
            this.codesBuffer = null;
            this.freeTextList = new ArrayList<>();
            this.parenthesisLevel = 0;
            this.isInCodes = false;
        }

        /**
         * Adds only the pending information line to the current pointer. codesBuffer is not
         * cleared because the caller replaces it straight away through newInformationLine.
         */
        private void pushInformationLine(EXFOR_BIBSection result) {
            if (this.codesBuffer != null || !this.freeTextList.isEmpty()) {
                if (this.isInCodes) {
                    ctx.warning("Missing coded information closing parenthesis", this.codesBuffer.toString());
                }
                EXFOR_BIBAbstractCodedInformation codes;
                try {
                    codes = this.codesBuffer == null ? EXFOR_BIBAbstractCodedInformation.EMPTY
                            : parseCodes(ctx, this.currentKeyword.getKeyword(), this.codesBuffer.toString());
                } catch (EXFOR_Exception e) {
                    codes = new EXFOR_NotParsed(this.codesBuffer.toString(), e);
                    ctx.warning(toString() + " : " + e.getMessageType(), e.getMessageDetail());
                }
                checkEmptyLines(ctx);
                EXFOR_BIBInformationLine informationLine = new EXFOR_BIBInformationLine(codes, this.freeTextList);
                this.currentPointer.addInformationLine(informationLine);
                this.freeTextList = new ArrayList<>();
            }
        }

        /**
         * Called for an opening parenthesis outside codes. parenthesisLevel starts at 1 because
         * the caller skips that parenthesis with offset 1 instead of scanning it.
         */
        private void newInformationLine() {
            this.codesBuffer = new StringBuilder();
            this.freeTextList = new ArrayList<>();
            this.parenthesisLevel = 1;
            this.isInCodes = true;
        }

        /**
         * Warns about blank free-text lines: blanks before the first text line, runs of two or
         * more between text lines, trailing blanks, or nothing but blanks. A single blank line
         * between text lines passes. Example: the lines "", "A", "", "", "B", "" give a heading
         * warning for 1, a consecutive warning for 2 and a trailing warning for 1.
         */
        private void checkEmptyLines(EXFOR_FilterContext ctx) {
            int nbConsecutiveEmpty = 0;
            int nbNonEmpty = 0;
            for (String line : this.freeTextList) {
                String lineTrimmed = line.trim();
                if (lineTrimmed.isEmpty()) {
                    nbConsecutiveEmpty++;
                } else {
                    if (nbConsecutiveEmpty > 0) {
                        if (nbNonEmpty == 0) {
                            ctx.warning("BIB : heading empty lines",
                                    nbConsecutiveEmpty + " empty BIB lines in " + toString());
                        } else if (nbConsecutiveEmpty > 1) {
                            ctx.warning("BIB : consecutive empty lines",
                                    nbConsecutiveEmpty + " empty BIB lines " + toString());
                        }
                    }
                    nbNonEmpty++;
                    nbConsecutiveEmpty = 0;
                }
            }
            if (nbConsecutiveEmpty > 0) {
                if (nbNonEmpty == 0) {
                    ctx.warning("BIB : only empty lines", nbConsecutiveEmpty + " empty BIB lines" + toString());
                } else {
                    ctx.warning("BIB : trailing empty lines", nbConsecutiveEmpty + " empty BIB lines " + toString());
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            if (this.currentKeyword != null) {
                sb.append(this.currentKeyword.getKeyword());
            }
            if (this.currentPointer != null && this.currentPointer.getPointer() != null) {
                sb.append('.').append(this.currentPointer.getPointer());
            }
            sb.append(']');
            return sb.toString();
        }

    }

    /**
     * Accepts a NOBIB record in place of a BIB section and returns the shared
     * EXFOR_BIBSection.NOBIB value; any other next line throws.
     */
    public EXFOR_BIBSection parseNOBIBSection(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception {
        // NOBIB system identifier
        if (ctx.in.nextLineIs(EXFOR_InputStream.NOBIB)) {
            ctx.in.parseNOBIB();
            return EXFOR_BIBSection.NOBIB;
        }
        throw new EXFOR_Exception("No BIB section indication must start with NOBIB system identifier");
    }
    
    /**
     * Reads the BIB record, then one BIB record per loop turn until the ENDBIB line, and finally
     * compares the counts declared in BIB and ENDBIB with what was read. Throws when the BIB line
     * is missing, when no keyword was found, or when ENDBIB does not follow.
     */
    public EXFOR_BIBSection parseBIBSection(EXFOR_FilterContext ctx) throws IOException, EXFOR_Exception {
        EXFOR_BIBSection result = new EXFOR_BIBSection();
        String kw;
        if (ctx.in.nextLineIs(EXFOR_InputStream.BIB)) {
            EXFOR_BIB bib = ctx.in.parseBIB();
            // These counters are compared at the end with N1 and N2 of BIB and with N1 of ENDBIB.
            // Records skipped during error recovery are not counted.
            int nbKeywordsFound = 0;
            int nbRecordsFound = 0;
            State state = new State(ctx);
            while (!ctx.in.nextLineIs(EXFOR_InputStream.ENDBIB)) {
                try {
                    EXFOR_BIBRecord bibLine = ctx.in.parseBIBline();
                    nbRecordsFound++;
                    if (bibLine.getKeyword() != null) {
                        // keyword line

                        if (state.currentKeyword != null) {
                            // A keyword line closes everything gathered for the previous keyword.
                            state.pushKeyword(result);
                        }
                        state.newKeyword(bibLine.getKeyword(), bibLine.getPointer());

                    } else if (state.currentKeyword == null) {
                        // This throw is caught further down, so it triggers the
                        // skip-to-next-keyword recovery rather than leaving the method.
                        throw new EXFOR_Exception("BIB section must start with a keyword");
                    }

                    if (bibLine.getKeyword() != null) {
                        nbKeywordsFound++;
                    }

                    if (bibLine.getPointer() != null) {
                        // pointer line

                        if (state.currentPointer != null) {
                            // For a keyword line that has a pointer, newKeyword has just made a
                            // pointer with nothing pending. This push therefore does nothing, and
                            // newPointer then replaces that pointer.
                            state.pushReactionPointer(result);
                        }

                        state.newPointer(bibLine.getPointer());

                    } else if (state.currentPointer == null) {
                        // Whenever currentKeyword is set, newKeyword has already created a
                        // pointer, so this only guards against internal inconsistency.
                        throw new EXFOR_Exception("Internal error : currentReactionPointer == null");
                    }

                    // otherwise all subsequent lines

                    // set-up codes buffer or reuse free text list buffer
                    kw = state.currentKeyword.getKeyword();
                    int offsetInformationField;
                    // Keywords listed as free-text only treat parentheses as ordinary text, so
                    // their whole field goes to free text.
                    boolean canParseCodes = !EXFOR_Keywords.containsOnlyFreetext(kw);
                    if (canParseCodes && bibLine.hasOpeningParenthesis()) {
                        // Handles a parenthesis at the start of a continuation line while a code
                        // group is still open.
                        if (state.isInCodes) {
                            // nested parentheses are allowed only for
                            // REACTION, MONITOR, REFERENCE and ASSUMED keywords
                            if ("REACTION".equals(kw) || "MONITOR".equals(kw)
                                    || "REFERENCE".equals(kw) || "ASSUMED".equals(kw)) {
                                // Offset 0 lets the loop count this parenthesis and keep it in the
                                // code buffer as part of a nested code string.
                                offsetInformationField = 0;
                            } else {
                                throw new EXFOR_Exception("Unexpected opening parenthesis in keyword", kw);
                            }
                        } else {
                            // A new code group ends the previous information line of the same
                            // pointer.
                            state.pushInformationLine(result);
                            state.newInformationLine();
                            offsetInformationField = 1;
                        }
                    } else if (state.freeTextList == null) {
                        state.freeTextList = new ArrayList<>();
                        offsetInformationField = 0;
                    } else {
                        offsetInformationField = 0;
                    }

                    String informationField = bibLine.getInformationField();
                    // A field no longer than the offset has nothing to scan, for example a lone
                    // opening parenthesis.
                    if (informationField.length() > offsetInformationField) {
                        // fill codes buffer

                        // ignore trailing spaces
                        int iLastNonSpaceCharacter = informationField.length() - 1;
                        // The scan stops at the offset, so trailing blanks never reach codes or
                        // free text. A field made only of blanks keeps one blank, which becomes an
                        // empty free-text line that checkEmptyLines reports.
                        while (iLastNonSpaceCharacter > offsetInformationField
                                && informationField.charAt(iLastNonSpaceCharacter) == ' ') {
                            iLastNonSpaceCharacter--;
                        }

                        StringBuilder sbFreeText = null;
                        // Example: for the field (N,P)TEXT with an opening parenthesis, scanning
                        // starts at offset 1 with depth 1. N, the comma and P go to codesBuffer;
                        // the closing parenthesis drops the depth to 0 and is not stored; TEXT
                        // becomes one free-text line.
                        for (int i = offsetInformationField; i <= iLastNonSpaceCharacter; i++) {
                            char ch = informationField.charAt(i);
                            switch (ch) {
                                case '(':
                                    state.parenthesisLevel++;
                                    break;
                                case ')':
                                    state.parenthesisLevel--;
                                    break;
                                default:
                                    break;
                            }

                            // Only the closing parenthesis that brings the depth to 0 ends the
                            // codes; inner closing parentheses stay in the buffer.
                            if (state.isInCodes && ch == ')' && state.parenthesisLevel == 0) {
                                // leaving codes buffer
                                state.isInCodes = false;
                            } else if (state.isInCodes) {
                                // in codes : add in code buffer to be parsed
                                // later when closing parenthesis is encountered
                                state.codesBuffer.append(ch);
                            } else {
                                // Created lazily so that a record whose text is all codes adds no
                                // free-text line.
                                if (sbFreeText == null) {
                                    sbFreeText = new StringBuilder();
                                }
                                sbFreeText.append(ch);
                            }
                        }
                        if (sbFreeText != null) {
                            state.freeTextList.add(sbFreeText.toString());
                        }
                    }

                    // checks
                    if ("REFERENCE".equals(state.currentKeyword.getKeyword())) {
                        // After each REFERENCE record, every free-text line gathered so far for
                        // the current information line is checked again.
                        checkDoi(ctx, "REFERENCE", state.freeTextList);
                    }
                } catch (IOException e) {
                    // I/O failures are not recovered from and leave the method.
                    throw e;
                } catch (Throwable e) {
                    // warn and skip current record
                    // any syntax error avoid good parsing
                    ctx.exception(e);
                    // Any other failure is reported, then input is skipped up to the next keyword
                    // line or end of input. What was gathered for the current keyword is flushed
                    // and the state restarts, so the next record must begin with a keyword.
                    while (!ctx.in.isEOF() && !ctx.in.nextLineIsBIBKeyword()) {
                        ctx.in.readNextLine();
                    }
                    if (state.currentKeyword != null) {
                        state.pushKeyword(result);
                    }
                    state = new State(ctx);
                }
            } // end while not ENDBIB line

            // At least one keyword must have been seen; a BIB with no keyword records is
            // rejected.
            if (state.currentKeyword != null || nbKeywordsFound > 0) {

                // Flushes the last keyword. After a recovery the state is fresh, so this call does
                // nothing.
                state.pushKeyword(result);

                if (ctx.in.nextLineIs(EXFOR_InputStream.ENDBIB)) {
                    EXFOR_ENDBIB endBib = ctx.in.parseENDBIB();
                    // BIB carries N1 as the keyword count and N2 as the record count, while ENDBIB
                    // carries its own N1 as the record count. Mismatches only raise warnings.
                    if (bib.getKeywordsNumber() != nbKeywordsFound) {
                        ctx.warning("BIB : bad N1 (number of information-identifier keywords)",
                                "N1=" + bib.getKeywordsNumber() + ", found " + nbKeywordsFound);
                    }
                    if (bib.getRecordsNumber() != nbRecordsFound) {
                        ctx.warning("BIB : bad N2 (number of records within BIB section)",
                                "N2=" + bib.getRecordsNumber() + ", found " + nbRecordsFound);
                    }
                    if (endBib.getRecordsNumber() != nbRecordsFound) {
                        ctx.warning("ENDBIB : bad N1 (number of records within BIB section)",
                                "N1=" + endBib.getRecordsNumber() + ", found " + nbRecordsFound);
                    }
                    if (endBib.getRecordsNumber() != bib.getRecordsNumber()) {
                        ctx.warning("BIB/ENDBIB : N1 mismatch (number of records within BIB section)",
                                "BIB N1=" + bib.getRecordsNumber() + ", ENDBIB N1=" + endBib.getRecordsNumber());
                    }
                    try {
                        // A failure here is reported but does not discard the parsed section.
                        List<MaterialId> materialsIds = result.getTargetMaterialsReferenced();
                        // A material is registered only when exactly one target is referenced.
                        if (materialsIds.size() == 1) {
                            ctx.newMaterial(materialsIds.get(0));
                        }
                    } catch (EXFOR_Exception e) {
                        ctx.exception(e);
                        // continue
                    }
                    return result;
                }

                throw new EXFOR_Exception("BIB section must end with ENDBIB system identifier");
            }
            // nbKeywordsFound also counts keywords flushed during recovery, so a section that
            // failed partway through is not treated as empty.
            throw new EXFOR_Exception("Empty BIB section, should use NOBIB");
        }

        throw new EXFOR_Exception("BIB section must start with BIB system identifier");
    }

    /**
     * Maps one code to its representation. The result is a plain EXFOR_BIBCode when the keyword is
     * unknown or has no dictionary, an EXFOR_BIBCodeUnknown with a warning when the dictionary
     * lacks the code, and otherwise an EXFOR_BIBCodeDict wrapping the dictionary entry.
     */
    private EXFOR_BIBAbstractCode resolveBIBCode(EXFOR_FilterContext ctx, String keyword, String code) {

        if (!ctx.getDicProvider().getKeywordCodes().containsKey(keyword)) {
            return new EXFOR_BIBCode(keyword, code);
        }

        KeywordCode keywordCode = ctx.getDicProvider().getKeywordCodes().getKeywordCode(keyword);
        boolean hasDictionary = keywordCode.hasDictionary();
        if (!hasDictionary) {
            return new EXFOR_BIBCode(keyword, code);
        }

        ArcDicAdapter dic = ctx.getDicProvider().getDictionary(keywordCode.getDictionaryCode());
        if (!dic.containsKey(code)) {
            ctx.warning("[" + keyword + "] : Unknown Code", code);
            return new EXFOR_BIBCodeUnknown(keyword, code);
        }

        ArcDicEntryAdapter entry = dic.getEntryAdapter(code);
        return new EXFOR_BIBCodeDict(keyword, entry);
    }

    /**
     * Turns the text between the outer parentheses into coded information, choosing a parser by
     * keyword. Any other keyword has its text split on commas, with each code resolved through
     * resolveBIBCode. Parser exceptions propagate to the push methods, which keep the raw text as
     * EXFOR_NotParsed.
     */
    private EXFOR_BIBAbstractCodedInformation parseCodes(EXFOR_FilterContext ctx, String keyword, String exforString) throws EXFOR_Exception {
        EXFOR_BIBAbstractCodedInformation result;

        // Collects warnings from the parsers that accept it; they reach the context only when
        // parsing returns normally.
        FormatWarnings warnings = new FormatWarnings();
        
        if ("REACTION".equals(keyword)) {
            result = EXFOR_ReactionParser.parse(ctx.getDicProvider(), exforString, warnings);
        } else if ("MONITOR".equals(keyword)) {
            result = EXFOR_MonitorParser.parse(ctx.getDicProvider(), exforString, warnings);
        } else if ("ASSUMED".equals(keyword)) {
            result = EXFOR_AssumedParser.parse(ctx.getDicProvider(), exforString, warnings);
        } else if ("REFERENCE".equals(keyword)) {
            result = EXFOR_ReferenceParser.parse(ctx.getDicProvider(), exforString);
        } else if ("REL-REF".equals(keyword)) {
            result = EXFOR_RelRefParser.parse(ctx.getDicProvider(), exforString);
        } else if ("INSTITUTE".equals(keyword)) {
            result = EXFOR_InstitutesParser.parse(ctx.getDicProvider(), exforString);
        } else if ("FACILITY".equals(keyword)) {
            result = EXFOR_FacilityParser.parse(ctx.getDicProvider(), exforString);
        } else if ("HISTORY".equals(keyword)) {
            result = EXFOR_HistoryParser.parse(ctx.getDicProvider(), exforString);
        } else if ("DECAY-DATA".equals(keyword)) {
            result = EXFOR_DecayDataParser.parse(ctx.getDicProvider(), exforString);
        } else if ("DECAY-MON".equals(keyword)) {
            result = EXFOR_DecayMonParser.parse(ctx.getDicProvider(), exforString);
        } else if ("PART-DET".equals(keyword)) {
            result = EXFOR_PartDetParser.parse(ctx.getDicProvider(), exforString);
        } else if ("RAD-DET".equals(keyword)) {
            result = EXFOR_RadDetParser.parse(ctx.getDicProvider(), exforString);
        } else if ("INC-SOURCE".equals(keyword)) {
            result = EXFOR_IncSourceParser.parse(ctx.getDicProvider(), exforString);
        } else if ("STATUS".equals(keyword)) {
            result = EXFOR_StatusParser.parse(ctx.getDicProvider(), exforString);
        } else if ("SAMPLE".equals(keyword)) {
            result = EXFOR_SampleParser.parse(ctx.getDicProvider(), exforString);
        } else if ("AUTHOR".equals(keyword)) {
            result = EXFOR_AuthorsParser.parse(exforString, true);
        } else if ("MONIT-REF".equals(keyword)) {
            result = EXFOR_MonitRefParser.parse(ctx.getDicProvider(), exforString);
        } else if ("ERR-ANALYS".equals(keyword)) {
            result = EXFOR_ErrAnalysParser.parse(ctx.getDicProvider(), exforString, warnings);
        } else if ("MISC-COL".equals(keyword)) {
            result = EXFOR_MiscColParser.parse(ctx.getDicProvider(), exforString);
        } else if ("ANG-SEC".equals(keyword)) {
            EXFOR_SecondaryField sf = EXFOR_SecondaryFieldParser.parse(keyword, ctx.getDicProvider(), exforString,
                    DataHeadingCode.predicateUsableANG_SEC());
            // Records which data heading each secondary-field keyword used, as context statistics.
            ctx.statistic("[" + keyword + "] headings", sf.getHeading().getDataHeadingCode()
                            + " (datatype=" + sf.getHeading().getDataType() + ")");
            result = sf;
        } else if ("EN-SEC".equals(keyword)) {
            EXFOR_SecondaryField sf = EXFOR_SecondaryFieldParser
                    .parse(keyword, ctx.getDicProvider(), exforString,
                            DataHeadingCode.predicateUsableEN_SEC(ctx.getDicProvider()));
            ctx.statistic("[" + keyword + "] headings", sf.getHeading().getDataHeadingCode()
                            + " (datatype=" + sf.getHeading().getDataType() + ")");
            result = sf;
        } else if ("MOM-SEC".equals(keyword)) {
            EXFOR_SecondaryField sf = EXFOR_SecondaryFieldParser.parse(keyword, ctx.getDicProvider(), exforString,
                    DataHeadingCode.predicateUsableMOM_SEC());
            ctx.statistic("[" + keyword + "] headings", sf.getHeading().getDataHeadingCode()
                            + " (datatype=" + sf.getHeading().getDataType() + ")");
            result = sf;
        } else {
            EXFOR_BIBCodedInformation codedInformation = new EXFOR_BIBCodedInformation(exforString);
            // Example: the text A, B yields the codes A and B, with an embedded-blank warning for
            // the token " B", which is then trimmed.
            if (exforString.indexOf(',') > 0) {
                StringTokenizer st = new StringTokenizer(exforString, ",");
                while (st.hasMoreTokens()) {
                    String codeStr = st.nextToken();
                    if (codeStr.length() <= 0) {
                        ctx.warning("Empty code in codes", exforString);
                        continue;
                    }
                    if (codeStr.charAt(0) == ' ') {
                        ctx.warning("[" + keyword + "] : embedded blank in code(s)",
                                exforString);
                    }
                    codeStr = codeStr.trim();
                    codedInformation.add(resolveBIBCode(ctx, keyword, codeStr));
                }
            } else {
                // A single EXP-YEAR code is reduced to the year of the parsed date before the
                // dictionary lookup.
                if ("EXP-YEAR".equals(keyword)) {
                    // EXP-YEAR may hold a reference date : keep only its year
                    EXFOR_ReferenceDate date = EXFOR_ReferenceDate.parseDate(exforString);
                    String experimentYear = String.valueOf(date.getYear());
                    exforString = experimentYear;
                }
                codedInformation.add(resolveBIBCode(ctx, keyword, exforString.trim()));
            }
            result = codedInformation;
        }
        
        ctx.warning(warnings);
        
        return result;
    }

    /**
     * For each free-text line holding a DOI, requires the #doi: identifier (in any case) at the
     * start of the line, the DOI directly after its five characters, and nothing else on the line.
     * Each failure raises a warning and ends the checks for that line. Lines without a DOI are
     * ignored.
     */
    private void checkDoi(EXFOR_FilterContext ctx, String keywordStr, List<String> freeTextLines) {
        for (String freeTextLine : freeTextLines) {
            String doi = DOIToolbox.getInstance().extractDoi(freeTextLine);
            if (doi.length() > 0) {
                String hdr = "[" + keywordStr + "] : ";

                // DOI field identifier present ?
                int pos = freeTextLine.toLowerCase().indexOf("#doi:");
                if (pos < 0) {
                    ctx.warning(hdr + "DOI field identifier is not present", freeTextLine);
                    continue;
                }

                // The start of the free-text line is what the message calls the 12th column.
                if (pos > 0) {
                    ctx.warning(hdr + "DOI field identifier is not in 12th column", freeTextLine);
                    continue;
                }

                pos = freeTextLine.indexOf(doi);
                // If the DOI does not begin directly after #doi:, blanks must separate the two.
                // Example: #doi: followed by a space puts the DOI at index 6 instead of 5.
                if (pos != "#doi:".length()) {
                    ctx.warning(hdr + "DOI contains embedded blank(s)", freeTextLine);
                    continue;
                }

                // Any characters beyond the identifier plus the DOI mean that other free text
                // shares the line. Example: a line of length 5 plus the DOI length plus 4 leaves 4
                // extra characters and raises the warning.
                if (freeTextLine.length() - doi.length() - "#doi:".length() > 0) {
                    ctx.warning(hdr + "DOI should not be coded with other free text in the same line", freeTextLine);
                }
            }
        }
    }

}
