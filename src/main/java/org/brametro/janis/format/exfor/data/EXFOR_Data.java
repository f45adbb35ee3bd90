/*
 * Represents one EXFOR data set, which ties together the 001 subentry and the subentry that holds
 * its points, and turns their sections into display material. The static build method takes the
 * columns selected by the id's pointer from three tables (001 common, subentry common, subentry
 * data). From those columns it chooses this class or one of two subtypes that also carry a data
 * table. getDataPaneElements combines status warnings gathered from both BIB sections with a
 * listing of the variable groups. getInfoHTML renders each subentry's BIB keywords, pointers and
 * information lines as an HTML table.
 */
package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.StackTrace;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneLabel;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.data.doi.DOIException;
import org.brametro.janis.data.doi.DOIToolbox;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.view.text.InfoHTML;
import org.brametro.janis.view.text.InfoProducer;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.HtmlToolbox;
import org.brametro.tools.PairNulls;
import org.brametro.tools.StringToolbox;

public class EXFOR_Data extends DataLeaf implements InfoProducer {
	public static final long serialVersionUID = 5350643909130537284L;
    /**
     * Max amount of lines of free text to display per information line.
     */
    private static final int MAX_FREE_TEXT_LINES_DISPLAYED = 2000;
   
    /**
     * Written to only when a free-text line's DOI cannot be validated while rendering the HTML
     * info.
     */
    private static final Logger logger = Logger.getLogger(EXFOR_Data.class);
	

	

	// Members
	/** Subentry 001 */
	protected final EXFOR_Subentry subentry001;
	/** Subentry corresponding to the point set */
	protected final EXFOR_Subentry subentry;
	/** Variables */
	protected final EXFOR_DataVariables variables;

	/**
	 * <p>
	 * Static build method.
	 * </p>
	 * <p>
	 * The constructed object is EXFOR_Data when there are no data rows, EXFOR_DataPT when there are both
	 * independent and dependent variables, EXFOR_DataT otherwise.
	 * </p>
	 * 
	 * @param exforDataId
	 *            ID of the built object
	 * @param subentry001
	 *            001 EXFOR Subentry containing information about this EXFOR Data
	 * @param subentry
	 *            subsection EXFOR containing the data points.
	 * @return instance of correct subtype of EXFOR_Data
	 */
	public static EXFOR_Data build(EXFOR_DataId exforDataId, EXFOR_Subentry subentry001, EXFOR_Subentry subentry) {
		// The pointer chooses which columns of each table belong to this data set; the same three
		// filtered column lists feed both the variables and the table.
		Character pointer = exforDataId.getPointer();
		// The variables and the table receive identical column lists in the same order: 001 common
		// first, then subentry common, then subentry data.
		EXFOR_DataVariables variables =
				new EXFOR_DataVariables(
						subentry001.getCommonSection().getNumericalTable().getColumns(pointer),
						subentry.getCommonSection().getNumericalTable().getColumns(pointer),
						subentry.getDataSection().getNumericalTable().getColumns(pointer));
		EXFOR_DataTable table =
				new EXFOR_DataTable(
						subentry001.getCommonSection().getNumericalTable().getColumns(pointer),
						subentry.getCommonSection().getNumericalTable().getColumns(pointer),
						subentry.getDataSection().getNumericalTable().getColumns(pointer));
		// A row count of zero or less gives the base class, which keeps no table at all.
		if (table.getNbRows() <= 0) {
			return new EXFOR_Data(exforDataId, subentry001, subentry, variables);
		} else if (variables.getGroupsIndependant().isEmpty() || variables.getGroupsDependant().isEmpty()) {
			return new EXFOR_DataT(exforDataId, subentry001, subentry, variables, table);
		} else {
			// There are rows and both independent and dependent groups, so the DataPT subtype is
			// returned.
			return new EXFOR_DataPT(exforDataId, subentry001, subentry, variables, table);
		}
	}
	
	/**
	 * Stores the references as given. getStatusCodes, getFirstAuthorReferenceYear and
	 * getDescribedReaction dereference both subentries directly, while getInfoHTML alone checks
	 * them for null.
	 */
	public EXFOR_Data(EXFOR_DataId id, EXFOR_Subentry subentry001, EXFOR_Subentry subentry, EXFOR_DataVariables variables){
	    super(id);
	    this.subentry001 = subentry001;
	    this.subentry = subentry;
	    this.variables = variables;
	}
	
    /**
     * Casts the inherited id back to the type that was passed to the constructor.
     */
    public EXFOR_DataId getEXFOR_DataId() {
        return (EXFOR_DataId) id;
    }

	public int getNbPoints() {
		// This type holds no points, so the points line of the data pane is left out.
		return 0;
	}

	/**
	 * Returns the incident Energy range at which there is at least one point.
	 */
	public ValueRange getEnergyRange() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <li>Amount of common (to the subsection) and specific point and file columns</li>
	 */
	@Override
	public List<DataPaneElement> getDataPaneElements() {
		// Copies the parent's elements into a new list, so the additions below leave the parent's
		// list untouched.
		List<DataPaneElement> result = new ArrayList<DataPaneElement>(super.getDataPaneElements());
		boolean warnOUTDT = false;
		boolean warnSPSDD = false;
		// Status entries from both subentries are scanned. A code found in either one sets its
		// flag, and repeated codes still give only one label.
		List<EXFOR_Status> statusCodes = getStatusCodes();
		for(EXFOR_Status statusCode : statusCodes) {
			for(StatusCode sc : statusCode.getStatusCodesList()) {
				String code = sc.getStatusCode();
				if("OUTDT".equals(code)) {
					warnOUTDT = true;
				}
				if("SPSDD".equals(code)) {
					warnSPSDD = true;
				}
			}
		}
		// The warnings are added before the point count and the column listing, so they lead the
		// added elements.
		if(warnOUTDT) {
			result.add(new DataPaneLabel("Normalization out-of-date", DataPaneLabel.Style.WARNING));
		}
		if(warnSPSDD) {
			result.add(new DataPaneLabel("Data superseded", DataPaneLabel.Style.WARNING));
		}
		if (getNbPoints() > 0) {
			result.add(new DataPaneText("# points :", Integer.toString(getNbPoints())));
		}
		EXFOR_DataVariables vars = getVariables();
		// Zero columns means there are no variables, which gives the single "No data points" label
		// instead of a listing.
		if (vars.getNbColumns() > 0) {
			StringBuilder sb = new StringBuilder();
			String[] chapters =
					{ "Independent variables", "Dependent variables", "Other" };
			// The chapter titles and the iterators are parallel arrays: index 0 is independent, 1
			// is dependent and 2 is other. A title is written only when its group list is
			// non-empty.
			Iterator<?>[] iterators =
					new Iterator<?>[] { vars.getGroupsIndependant().iterator(), vars.getGroupsDependant().iterator(),
							vars.getGroupsOther().iterator() };
			for (int i = 0; i < chapters.length; i++) {
				if (iterators[i].hasNext()) {
					sb.append(chapters[i]).append('\n');
				}
				for (Iterator<?> it = iterators[i]; it.hasNext();) {
					EXFOR_DataVariables.HeadingsGroup g = (EXFOR_DataVariables.HeadingsGroup) it.next();
					for (EXFOR_DataVariables.HeadingMember m : g.getHeadingMembers()) {
						DataHeadingCode heading = m.getHeadingCode();
						List<Character> pointers = m.getPointers();
						sb.append("  ").append(heading.getDataHeadingCode());
						// A member mapped to more than one pointer is flagged. For example,
						// heading DATA with pointers 1 and 2 prints "  DATA (VCD)".
						if (pointers.size() > 1) {
							sb.append(" (VCD)");
						}
						sb.append('\n');
					}
				}
			}
			// Drops the trailing newline after the last heading; the length check covers an empty
			// listing.
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
			}
			// The caption gives the column count, for example "5 columns", and the text is the
			// chapter listing.
			result.add(new DataPaneText(Integer.toString(getVariables().getNbColumns()) + " columns", sb.toString()));
		} else {
			result.add(new DataPaneLabel("No data points"));
		}
		return result;
	}

	/**
	 * <p>
	 * Getter for the field <code>subentry</code>.
	 * </p>
	 * 
	 * @return a {@link org.brametro.janis.format.exfor.data.EXFOR_Subentry} object.
	 */
	public EXFOR_Subentry getSubentry() {
		return subentry;
	}

	public EXFOR_Subentry getSubentry001() {
		return subentry001;
	}

	public EXFOR_DataVariables getVariables() {
		return variables;
	}

	/**
	 * 
	 * @param headingGroup an heading group 
	 * @return the reaction corresponding to the headingGroup data. Null if none could be properly identified.
	 */
	public EXFOR_Reaction getDescribedReaction(EXFOR_DataVariables.HeadingsGroup headingGroup) {
		DataHeadingCode mainHeadingCode = headingGroup.getMainHeading();
		String heading = mainHeadingCode.getDataHeadingCode();
		// The main heading's prefix selects the BIB keyword under which the reaction is looked up:
		// DATA, RATIO and SUM map to REACTION, MONIT to MONITOR and ASSUM to ASSUMED, while any
		// other prefix gives null. For example, "DATA-ERR" starts with DATA, so REACTION is used.
		if(heading.startsWith("DATA") || heading.startsWith("RATIO") || heading.startsWith("SUM")) {
			return EXFOR_Subentry.getReaction("REACTION", heading, this.getEXFOR_DataId().getPointer(), subentry001, subentry);
		} else if(heading.startsWith("MONIT")) {
			return EXFOR_Subentry.getReaction("MONITOR", heading, this.getEXFOR_DataId().getPointer(), subentry001, subentry);
		} else if(heading.startsWith("ASSUM")) {
			return EXFOR_Subentry.getReaction("ASSUMED", heading, this.getEXFOR_DataId().getPointer(), subentry001, subentry);
		}
		return null;
	}

	public PairNulls<String, Integer> getFirstAuthorReferenceYear() {
		// A single visitor sees every coded information of both BIB sections, the 001 subentry
		// first. The first author and the reference year found across both are therefore combined
		// in one result.
		EXFOR_BIBFirstAuthorYearVisitor visitor = new EXFOR_BIBFirstAuthorYearVisitor();
		for (EXFOR_BIBKeyword kw : subentry001.getBibSection().getKeywordsList()) {
			for (EXFOR_BIBPointer ptr : kw.getPointers()) {
				for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
					line.getCodedInformation().accept(visitor);
				}
			}
		}
		for (EXFOR_BIBKeyword kw : subentry.getBibSection().getKeywordsList()) {
			for (EXFOR_BIBPointer ptr : kw.getPointers()) {
				for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
					line.getCodedInformation().accept(visitor);
				}
			}
		}
		EXFOR_Author firstAuthor = visitor.getFirstAuthor();
		String firstAuthorStr = null;
		if (firstAuthor != null) {
			// A "+" is appended when the visitor saw several authors. The author half of the pair
			// stays null when no author was found.
			firstAuthorStr = firstAuthor.getAuthorName(true) + (visitor.isMultipleAuthors() ? "+" : "");
		}
		return new PairNulls<String, Integer>(firstAuthorStr, visitor.getReferenceYear());
	}
	
	public List<EXFOR_Status> getStatusCodes() {
		// STATUS entries come from the 001 subentry first and then from the point-set subentry.
		// Lines that are not status information are skipped, and a missing keyword adds nothing,
		// so the list may be empty but is never null.
		List<EXFOR_Status> result = new ArrayList<EXFOR_Status>();
		// The presence check comes before getKeyword, so a subentry without STATUS is never
		// queried for it.
		if(this.subentry001.getBibSection().isKeywordPresent("STATUS")) {
			EXFOR_BIBKeyword kw = this.subentry001.getBibSection().getKeyword("STATUS");
			for (EXFOR_BIBPointer ptr : kw.getPointers()) {
				for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
					if(line.getCodedInformation() instanceof EXFOR_Status) {
						result.add((EXFOR_Status) line.getCodedInformation());
					}
				}
			}
		}
		if(this.subentry.getBibSection().isKeywordPresent("STATUS")) {
			EXFOR_BIBKeyword kw = this.subentry.getBibSection().getKeyword("STATUS");
			for (EXFOR_BIBPointer ptr : kw.getPointers()) {
				for (EXFOR_BIBInformationLine line : ptr.getInformationLines()) {
					if(line.getCodedInformation() instanceof EXFOR_Status) {
						result.add((EXFOR_Status) line.getCodedInformation());
					}
				}
			}
		}
		return result;
	}

	/**
	 * <p>
	 * Escapes HTML special characters.
	 * </p>
	 * 
	 * @param raw a {@link java.lang.String} object.
	 * @return a {@link java.lang.String} object.
	 */
	private String escapeHtml(String raw) {
		return HtmlToolbox.escape(raw);
	}

	
	@Override
	public InfoHTML getInfoHTML() {
		String accessionNumber = this.getEXFOR_DataId().getAccessionNumber();
		int subaccessionNumber = this.getEXFOR_DataId().getSubaccessionNumber();
		String entryTitle = accessionNumber;
		// The entry heading is the bare accession number. The subentry heading appends the
		// subaccession number right-justified to width 3 with '0'.
		String subentryTitle = entryTitle + "." + StringToolbox.rightJustisfy(subaccessionNumber, 3, '0');
		InfoHTML info = new InfoHTML("EXFOR " + subentryTitle);		
		// The 001 chapter is added first and then the point set's chapter; each is skipped when
		// its subentry is null.
		if(subentry001 != null) {
			addSubentryInfoChapter(info, subentry001, entryTitle);
		}
		if(subentry != null) {
			addSubentryInfoChapter(info, subentry, subentryTitle);
		}
		return info;
	}

	/**
	 * Return the colspan for this BIB Keyword (ie the colspan of the first colomn of each keyword)
	 * 
	 * @param keyword a {@link org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword} object.
	 * @return a int.
	 */
	private int getColSpanKeyword(EXFOR_BIBKeyword keyword) {
		// A keyword cell spans two columns, taking over the pointer column, only when none of its
		// pointers has a pointer character. This includes a keyword with no pointers.
		for(EXFOR_BIBPointer pointer : keyword.getPointers()) {
			if(pointer.getPointer() != null) {
				// Has at least one pointer
				return 1;
			}
		}
		// No pointers
		return 2;
	}

	/**
	 * Return the information line total count for this keyword
	 * 
	 * @param keyword a {@link org.brametro.janis.format.exfor.data.EXFOR_BIBKeyword} object.
	 * @return a int.
	 */
	private int getRowSpanKeyword(EXFOR_BIBKeyword keyword) {
		// Used as the keyword cell's rowspan so the cell covers every line of the keyword. For
		// example, pointers with 2 and 3 lines give 5.
		int rowSpanKeyword = 0;
		for(EXFOR_BIBPointer pointer : keyword.getPointers()) {
			rowSpanKeyword += pointer.getInformationLines().size();
		}
		return rowSpanKeyword;
	}

	/**
	 * Builds a HTML representation of some coded information from BIBKeyword
	 * 
	 * @param codes a {@link org.brametro.janis.format.exfor.data.EXFOR_BIBAbstractCodedInformation} object.
	 * @return HTML representation.
	 */
	private String buildCodedInformationHtml(EXFOR_BIBAbstractCodedInformation codes) {
		// A new builder is created for each call, so output from one line never carries into the
		// next.
		EXFOR_DataBIBHtmlBuilder builder = new EXFOR_DataBIBHtmlBuilder();
		codes.accept(builder);
		return builder.getResult();
	}

	/**
	 * <p>
	 * addSubentryInfoChapter.
	 * </p>
	 * 
	 * @param info a {@link org.brametro.janis.view.text.InfoHTML} object.
	 * @param subentry a {@link org.brametro.janis.format.exfor.data.EXFOR_Subentry} object.
	 * @param title a {@link java.lang.String} object.
	 */
	private void addSubentryInfoChapter(InfoHTML info, EXFOR_Subentry subentry, String title) {
		// Writes one table row per information line. The keyword and pointer cells are written
		// only on the first row they cover and stretch down with rowspan. lastHtmlKeyword and
		// lastPointerChar decide when a new cell must start.
		info.addHeader(title, 1);
		EXFOR_BIBSection bibSection = subentry.getBibSection();
		String lastHtmlKeyword = null;
		Character lastPointerChar = null;
		info.add("<table width=\"95%\" class=\"janis-infohtml\">");
		for(EXFOR_BIBKeyword keyword : bibSection.getKeywordsList()) {
			for(EXFOR_BIBPointer pointer : keyword.getPointers()) {
				Character pointerChar = pointer.getPointer();
				// Depends only on the keyword, although it is computed again for each pointer.
				int colSpanKeyword = getColSpanKeyword(keyword);
				int iLine = 0;
				for(EXFOR_BIBInformationLine line : pointer.getInformationLines()) {
					iLine++;
					EXFOR_BIBAbstractCodedInformation codes = line.getCodedInformation();
					String htmlKeyword = keyword.getKeyword();
					// A line without a pointer character gets a non-breaking space, so its cell is
					// not empty.
					String htmlPointer = pointerChar == null ? "&nbsp;" : String.valueOf(pointerChar);
					int rowSpanKeyword = getRowSpanKeyword(keyword);
					int rowSpanPointer = pointer.getInformationLines().size();
					info.add("  <tr>");
					
					// Print keyword
					if(!htmlKeyword.equals(lastHtmlKeyword)) {
						StringBuilder sbTd = new StringBuilder("    <td style=\"width:");
						sbTd.append(pointerChar == null ? "10" : "7").append("%\" valign=\"top\" align=\"right\"");
						if(rowSpanKeyword > 1) {
							sbTd.append(" rowspan='").append(rowSpanKeyword).append('\'');
						}
						if(colSpanKeyword > 1) {
							sbTd.append(" colspan='").append(colSpanKeyword).append('\'');
						}
						sbTd.append('>');
						info.add(sbTd.toString());
						info.add(escapeHtml(htmlKeyword));
						info.add("    </td>");
						lastHtmlKeyword = htmlKeyword;
						lastPointerChar = null;
					}
					
					// Print pointer
					if(colSpanKeyword == 1 && (iLine == 1 || (pointerChar == null ? lastPointerChar != null : !pointerChar.equals(lastPointerChar)))) {
						info.add("    <td ");
						if(rowSpanPointer > 1) {
							info.add(" rowspan='"+rowSpanPointer+"'");
						}
						info.add(" style=\"width:3%\" valign=\"top\" align=\"center\">");
						info.add(htmlPointer);						
						info.add("    </td>");
						lastPointerChar = pointerChar;
					}
					
					// Print coded information
					info.add("    <td>");
					String htmlCode = buildCodedInformationHtml(codes);
					info.add(htmlCode);
					int nbLinesFreeText = 0;
					// Each free-text line is checked for a DOI. A valid DOI wraps the escaped line
					// in a DOI resolver link. Otherwise (no DOI, an invalid DOI or a DOIException)
					// the finally block writes the escaped plain line, so each line appears
					// exactly once.
					for(String freeTextLine : line.getFreeText()) {
					   boolean isValid = false;
					    try {
					        String doi =  DOIToolbox.getInstance().extractDoi(freeTextLine);
					        if(doi.length() > 0) {
					            isValid = DOIToolbox.getInstance().isValid(doi);
					            if(isValid) {
					                info.add("<a href='http://dx.doi.org/"+doi+"'>"+escapeHtml(freeTextLine)+"</a>");
					            }
					        }
					    } catch(DOIException e) {
					        logger.warn("Cannot validate doi ["+freeTextLine+"]", e);
                        } finally {
                            if(!isValid) {
                                info.add(escapeHtml(freeTextLine));
                            }
                        }
						info.add("<br/>");						
						// The count is raised after the line is written and compared with '>', so
						// the note follows the 2001st printed line, and then the loop stops.
						if(++nbLinesFreeText > MAX_FREE_TEXT_LINES_DISPLAYED) {
							info.add("&hellip; (only " + MAX_FREE_TEXT_LINES_DISPLAYED + " lines displayed in JANIS)<br/>");
							break;
						}
					}
					info.add("    </td>");
					info.add("  </tr>");
				}
			}
		}
		// The two empty adds follow the table and separate it from any later chapter.
		info.add("</table>");
		info.add("");
		info.add("");
	}

	/**
	 * <p>addDEBUGChapter.</p>
	 * @param info a {@link org.brametro.janis.view.text.InfoHTML} object.
	 */
	private void addDEBUGChapter(InfoHTML info) {
		// Lists every column heading of the three numerical tables as code ; type ; family ;
		// expansion. It then lists the variable groups, one header per category, with each group's
		// members.
		info.addHeader("DEBUG", 1);
		info.addHeader("Data headings and units", 2);
		info.add("<ul>");
		info.add("<li>COMMON 001");
		info.add("  <ul>");
		EXFOR_NumericalTable commonDataTable001 = subentry001.getCommonSection().getNumericalTable();
		for (int i = 0; i < commonDataTable001.getNbColumns(); i++) {
			DataHeadingCode heading = commonDataTable001.getDataHeading(i);
			info.add("<li>" + escapeHtml(heading.getDataHeadingCode()) + " ; " + heading.getDataType() + " ; "
						+ escapeHtml(heading.getFamilyCode()) + " ; " + escapeHtml(heading.getExpansion()) + "</li>");
		}
		info.add("  </ul>");
		info.add("</li>");
		info.add("<li>COMMON");
		info.add("  <ul>");
		EXFOR_NumericalTable commonDataTable = subentry.getCommonSection().getNumericalTable();
		for (int i = 0; i < commonDataTable.getNbColumns(); i++) {
			DataHeadingCode heading = commonDataTable.getDataHeading(i);
			info.add("<li>" + escapeHtml(heading.getDataHeadingCode()) + " ; " + heading.getDataType() + " ; "
					+ escapeHtml(heading.getFamilyCode()) + " ; " + escapeHtml(heading.getExpansion()) + "</li>");
		}
		info.add("  </ul>");
		info.add("</li>");
		info.add("<li>DATA");
		info.add("  <ul>");
		EXFOR_NumericalTable dataTable = subentry.getDataSection().getNumericalTable();
		for (int i = 0; i < dataTable.getNbColumns(); i++) {
			DataHeadingCode heading = dataTable.getDataHeading(i);
			info.add("<li>" + escapeHtml(heading.getDataHeadingCode()) + " ; " + heading.getDataType() + " ; "
					+ escapeHtml(heading.getFamilyCode()) + " ; " + escapeHtml(heading.getExpansion()) + "</li>");
		}
		info.add("  </ul>");
		info.add("</li>");
		info.add("</ul>");
		info.addHeader("Variables", 2);
		// Any Throwable raised while listing the variables becomes a preformatted stack trace
		// instead of ending the page. The heading lists above are not covered by this.
		try {
			EXFOR_DataVariables vars = getVariables();
			Iterator<?>[] iterators =
					new Iterator<?>[] { vars.getGroupsIndependant().iterator(), vars.getGroupsDependant().iterator(),
							vars.getGroupsOther().iterator() };
			String[] groupsLabels =
					new String[] { "Independent variables", "Dependent variables", "Other variables" };
			for (int i = 0; i < iterators.length; i++) {
				info.addHeader(groupsLabels[i], 3);
				info.add("<ul>");
				for (Iterator<?> it = iterators[i]; it.hasNext();) {
					EXFOR_DataVariables.HeadingsGroup group = (EXFOR_DataVariables.HeadingsGroup) it.next();
					DataHeadingCode mainHeading = group.getMainHeading();
					info.add("<li> Group : " + escapeHtml(mainHeading.getDataHeadingCode()) + " "
							+ escapeHtml(mainHeading.getExpansion()));
					info.add("<ol>");
					for (EXFOR_DataVariables.HeadingMember member : group.getHeadingMembers()) {
						DataHeadingCode heading = member.getHeadingCode();
						List<Character> pointers = member.getPointers();
						StringBuilder sb = new StringBuilder();
						sb.append("<li>");
						sb.append(escapeHtml(heading.getDataHeadingCode()));
						sb.append(" ; ");
						// Members mapped to several pointers show all of them, for example
						// "VCD[12] ; ".
						if (pointers.size() > 1) {
							sb.append("VCD[");
							for (Character ptr : pointers) {
								sb.append(ptr);
							}
							sb.append("] ; ");
						}
						sb.append(heading.getDataType());
						sb.append(" ; ");
						sb.append(escapeHtml(heading.getFamilyCode()));
						sb.append(" ; ");
						sb.append(escapeHtml(heading.getExpansion()));
						sb.append("</li>");
						info.add(sb.toString());
					}
					info.add("</ol>");
					info.add("</li>");
				}
				info.add("</ul>");
			}
		} catch (Throwable e) {
			info.addPre(StackTrace.getStackTrace(e));
		}
	}
	

}
