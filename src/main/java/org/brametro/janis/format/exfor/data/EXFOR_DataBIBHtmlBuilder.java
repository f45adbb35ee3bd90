/*
 * Renders parsed EXFOR BIB records as an HTML fragment by acting as a visitor for coded
 * information, individual codes, dictionary references and reaction expressions. Each visit method
 * appends markup to one shared StringBuilder, and getResult returns everything appended so far.
 * Nested structures call accept or acceptInfix with this builder, so control passes back into the
 * matching visit method. Two instance flags change how nested output looks: embeddedReference
 * trims the header and line break of a reference written inside another item, and
 * reactionCombination wraps each component of a multi-component reaction in parentheses.
 */
package org.brametro.janis.format.exfor.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.data.dictionaries.codes.DataLibraryCode;
import org.brametro.janis.data.dictionaries.codes.HistoryCode;
import org.brametro.janis.data.dictionaries.codes.ParticleCode;
import org.brametro.janis.data.dictionaries.codes.StatusCode;
import org.brametro.janis.data.dictionaries.institutes.FacilityCode;
import org.brametro.janis.data.dictionaries.institutes.InstituteCode;
import org.brametro.janis.data.dictionaries.references.BookCode;
import org.brametro.janis.data.dictionaries.references.ConferenceCode;
import org.brametro.janis.data.dictionaries.references.JournalCode;
import org.brametro.janis.data.dictionaries.references.ReferenceType;
import org.brametro.janis.data.dictionaries.references.RelatedReferenceCode;
import org.brametro.janis.data.dictionaries.references.ReportCode;
import org.brametro.janis.data.references.DicReferenceAC;
import org.brametro.janis.data.references.DicReferenceB;
import org.brametro.janis.data.references.DicReferenceDataLibrary;
import org.brametro.janis.data.references.DicReferenceJK;
import org.brametro.janis.data.references.DicReferencePRS;
import org.brametro.janis.data.references.DicReferenceTWX;
import org.brametro.janis.data.references.DicReferenceVisitor;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Author;
import org.brametro.janis.format.exfor.data.codes.EXFOR_ErrAnalys;
import org.brametro.janis.format.exfor.data.codes.EXFOR_IncSource;
import org.brametro.janis.format.exfor.data.codes.EXFOR_MiscCol;
import org.brametro.janis.format.exfor.data.codes.EXFOR_NotParsed;
import org.brametro.janis.format.exfor.data.codes.EXFOR_Sample;
import org.brametro.janis.format.exfor.data.codes.EXFOR_SecondaryField;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayCommon;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayData;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayMon;
import org.brametro.janis.format.exfor.data.decay.EXFOR_DecayRadiation;
import org.brametro.janis.format.exfor.data.decay.EXFOR_PartDet;
import org.brametro.janis.format.exfor.data.decay.EXFOR_RadDet;
import org.brametro.janis.format.exfor.data.history.EXFOR_History;
import org.brametro.janis.format.exfor.data.history.EXFOR_Status;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Facility;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_FacilityInstitute;
import org.brametro.janis.format.exfor.data.institutes.EXFOR_Institute;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Assumed;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Monitor;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionVisitor;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MonitorReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_MultipleReference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_Reference;
import org.brametro.janis.format.exfor.data.reference.EXFOR_RelatedReference;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.PointValue;
import org.brametro.tools.HtmlToolbox;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.ThreadSafeSimpleDateFormat;

/**
 * Helps to create HTML from EXFOR_Data.BIB structures. It does not produce html
 * document explicitly, only a html fragment, See {@link #getResult()}.
 */
public class EXFOR_DataBIBHtmlBuilder
		implements
		EXFOR_BIBAbstractCodedInformationVisitor,
		EXFOR_BIBAbstractCodeVisitor,
		DicReferenceVisitor,
		EXFOR_ReactionVisitor {

	private static final Logger logger = Logger.getLogger(
			EXFOR_DataBIBHtmlBuilder.class);

	/**
	 * Static and shared by every builder instance; history dates are written as year, month and
	 * day separated by slashes.
	 */
	private static final ThreadSafeSimpleDateFormat historyDateFormat =
			new ThreadSafeSimpleDateFormat(
					"yyyy/MM/dd");

	/**
	 * Every string taken from parsed EXFOR text or dictionary expansions goes through here before
	 * it is appended. Markup added by this class is appended directly instead.
	 */
	private String escapeHtml(String raw) {
		return HtmlToolbox.escape(raw);
	}

	/**
	 * Output accumulates here and is never cleared, so one instance gathers the markup of every
	 * visit made on it, in call order.
	 */
	private final StringBuilder sb = new StringBuilder();
	/**
	 * When true, visitReference leaves out the bold raw EXFOR string and the trailing line break,
	 * so the reference fits inline after a comma. Callers set it just before delegating and reset
	 * it to false right after.
	 */
	private boolean embeddedReference = false;
	/**
	 * When true, visitComponent wraps each component in parentheses. Reaction entry points set it
	 * from the component count and reset it after the infix walk.
	 */
	private boolean reactionCombination = false;

	/**
	 * Returns the accumulated fragment without resetting the buffer, so a second call also
	 * includes the earlier output.
	 */
	public String getResult() {
		return sb.toString();
	}

	@Override
	public void visitDecayData(EXFOR_DecayData decayData) {
		// The optional flag comes before the shared decay text, separated by non-breaking spaces
		// around a colon.
		if (decayData.getFlag() != null) {
			sb.append("flag=").append(escapeHtml(String.valueOf(decayData.getFlag()))).append("&nbsp;:&nbsp;");
		}
		this.visitDecayCommonPart(decayData.getCommonPart());
	}

	@Override
	public void visitDecayMon(EXFOR_DecayMon decayMon) {
		if (decayMon.getHeading() != null) {
			sb.append(escapeHtml(String.valueOf(decayMon.getHeading()))).append("&nbsp;:&nbsp;");
		}
		this.visitDecayCommonPart(decayMon.getCommonPart());
	}

	/**
	 * Writes the nuclide in bold, then the optional half-life, then one comma-separated group for
	 * each radiation. A group lists its particle codes joined by '/', a space, its energies joined
	 * by '/', and an optional abundance in parentheses. For example, one radiation with code DG,
	 * energy 0.662 and abundance 0.85 gives ", DG 0.662 (0.85)".
	 */
	private void visitDecayCommonPart(EXFOR_DecayCommon decayCommon) {
		sb.append("<b>").append(decayCommon.getNuclide().toShortString()).append("</b>");
		if (decayCommon.getHalfLife() != null) {
			sb.append(", ").append(decayCommon.getHalfLife());
		}
		final List<EXFOR_DecayRadiation> radiationsList =
				decayCommon.getRadiationsList();
		for (EXFOR_DecayRadiation radiation : radiationsList) {
			sb.append(", ");
			final List<ParticleCode> particleCodes = radiation.getTypesList();
			// The index only controls the separator, so the '/' goes between codes and never
			// before the first one.
			int iParticleCode = 0;
			for (ParticleCode particleCode : particleCodes) {
				if (iParticleCode > 0) {
					sb.append('/');
				}
				// The anchor is only a carrier for the tooltip: the visible text is the short
				// particle code, and hovering shows its expansion.
				sb.append("<a class='invisible' href='#' title='")
						.append(particleCode.getExpansion())
						.append("'>")
						.append(particleCode.getParticleCode())
						.append("</a>");
				++iParticleCode;
			}
			final List<BigDecimalValue> energies = radiation.getEnergiesList();
			// The first energy is preceded by a space, which separates it from the particle codes,
			// and later energies are joined with '/'. For energies 0.1 and 0.2 the output is "
			// 0.1/0.2".
			int iEnergy = 0;
			for (BigDecimalValue value : energies) {
				sb.append(iEnergy > 0 ? "/" : " ");
				sb.append(((PointValue) (Object) value).toString());
				++iEnergy;
			}
			// A null abundance adds nothing, so the group ends right after the energies.
			final BigDecimal abundance = radiation.getAbundance();
			if (abundance != null) {
				sb.append(" (").append(abundance).append(')');
			}
		}
	}

	@Override
	public void visitPartDet(EXFOR_PartDet partDet) {
		// Writes the raw EXFOR string in bold, then the italic particle list. Dictionary particles
		// are shown by their expansion and ZSAX particles by the short form of their material id.
		sb.append("<b>");
		sb.append(escapeHtml(partDet.getExforString()));
		sb.append("</b>");
		sb.append(" - ");
		sb.append("<i>");
		final List<EXFOR_PartDet.Particle> particles =
				partDet.getParticlesList();
		// The counter goes up for every particle, including ones that are not translated, so the
		// comma depends on position in the list, not on what was written.
		int iParticle = 0;
		for (EXFOR_PartDet.Particle particle : particles) {
			if (iParticle > 0) {
				sb.append(',');
			}
			if (particle instanceof EXFOR_PartDet.Dic33Particle) {
				final EXFOR_PartDet.Dic33Particle dic33Particle =
						(EXFOR_PartDet.Dic33Particle) particle;
				final ParticleCode particleCode = dic33Particle.getParticleCode();
				sb.append(particleCode.getExpansion());
			}
			else if (particle instanceof EXFOR_PartDet.ZSAXParticle) {
				final EXFOR_PartDet.ZSAXParticle zsaxParticle =
						(EXFOR_PartDet.ZSAXParticle) particle;
				sb.append(zsaxParticle.getMaterialId().toShortString());
			}
			else {
				// Other particle kinds write no text and are only reported in the log with their
				// runtime class.
				logger.warn("Particle not translated in PART-DET : " + particle.getClass());
			}
			++iParticle;
		}
		sb.append("</i>");
		sb.append("<br/>");
	}

	@Override
	public void visitRadDet(EXFOR_RadDet radDet) {
		// The optional flag comes first, as in visitDecayData. The material id is bold, and the
		// radiation list with tooltips is added only when it is non-empty.
		if (radDet.getFlag() != null) {
			sb.append("flag=").append(escapeHtml(String.valueOf(radDet.getFlag()))).append("&nbsp;:&nbsp;");
		}
		sb.append("<b>");
		sb.append(radDet.getMaterialId().toShortString());
		sb.append("</b>");
		final List<ParticleCode> radiations = radDet.getRadiationList();
		// With an empty list the " - " separator and italic block are skipped entirely, leaving
		// only the bold material and the break.
		if (!radiations.isEmpty()) {
			sb.append(" - ");
			sb.append("<i>");
			int iRadiation = 0;
			for (ParticleCode particleCode : radiations) {
				if (iRadiation > 0) {
					sb.append(',');
				}
				sb.append("<a class='invisible' href='#' title='")
						.append(particleCode.getExpansion())
						.append("'>")
						.append(particleCode.getParticleCode())
						.append("</a>");
				++iRadiation;
			}
			sb.append("</i>");
		}
		sb.append("<br/>");
	}

	@Override
	public void visitIncSource(EXFOR_IncSource incSrc) {
		sb.append("<b>");
		sb.append(escapeHtml(incSrc.getExforString()));
		sb.append("</b>");
		sb.append(" - ");
		final List<EXFOR_IncSource.Source> sources =
				incSrc.getSourcesList();
		// Counts only sources that were actually written, so ", " goes between rendered sources.
		// Sources of any other kind are skipped silently without a stray separator.
		int iTranslatedSource = 0;
		for (EXFOR_IncSource.Source source : sources) {
			if (source instanceof EXFOR_IncSource.Dic19Source) {
				final EXFOR_IncSource.Dic19Source dic19Source =
						(EXFOR_IncSource.Dic19Source) source;
				if (iTranslatedSource > 0) {
					sb.append(", ");
				}
				sb.append("<i>")
						.append(escapeHtml(dic19Source.getIncidentSourceCode().getExpansion()))
						.append("</i>");
				++iTranslatedSource;
			}
			else if (source instanceof EXFOR_IncSource.MonoenergeticPhotonsSource) {
				// Monoenergetic photon sources show a fixed italic label followed by their escaped
				// reaction text instead of a dictionary expansion.
				final EXFOR_IncSource.MonoenergeticPhotonsSource monoenergeticPhotonsSource =
						(EXFOR_IncSource.MonoenergeticPhotonsSource) source;
				if (iTranslatedSource > 0) {
					sb.append(", ");
				}
				sb.append("<i>Monoenergetic photons : </i>")
						.append(escapeHtml(monoenergeticPhotonsSource.getReaction()));
				++iTranslatedSource;
			}
		}
		sb.append("<br/>");
	}

	/**
	 * Intentionally writes nothing, so an empty item adds no markup or line break.
	 */
	@Override
	public void visitEmpty() {
	}

	@Override
	public void visitNotParsed(EXFOR_NotParsed notParsed) {
		// Unparsed input is shown in red: the raw string in bold, then the message type in
		// italics.
		sb.append("<span style=\"color:red\">");
		sb.append("<b>");
		sb.append(escapeHtml(notParsed.getExforString()));
		sb.append("</b>");
		sb.append("<br/>");
		sb.append("<i>");
		sb.append(escapeHtml(String.valueOf(notParsed.getMessageType())));
		sb.append("</i>");
		// The detail line is added only when it exists and differs from the raw EXFOR string, so
		// the same text is not shown twice.
		if (notParsed.getMessageDetail() != null &&
				!notParsed.getExforString().equals(notParsed.getMessageDetail())) {
			sb.append("<br/>");
			sb.append("<i>");
			sb.append(escapeHtml(String.valueOf(notParsed.getMessageDetail())));
			sb.append("</i>");
		}
		sb.append("</span>");
		sb.append("<br/>");
	}

	@Override
	public void visitCodedInformation(EXFOR_BIBCodedInformation codedInformation) {
		List<EXFOR_BIBAbstractCode> codesList = codedInformation.getCodes();
		// The "- " prefix is written only when the item has two or more codes, so each one reads
		// as a bullet. A single code is written without a prefix.
		final boolean multipleCodes = codesList.size() > 1;
		for (EXFOR_BIBAbstractCode code : codesList) {
			if (multipleCodes) {
				sb.append("-&nbsp;");
			}
			// Double dispatch: the code calls back the visit method for its own concrete type on
			// this builder.
			code.accept(this);
		}
	}

	@Override
	public void visitHistory(EXFOR_History history) {
		HistoryCode code = history.getHistoryCode();
		Date date = history.getDate();
		// The date is always written first; the code and its expansion follow only when a history
		// code is present.
		sb.append("<b>")
				.append(escapeHtml(historyDateFormat.format(date)))
				.append("</b>");
		if (code != null) {
			sb.append("<b>")
					.append("&nbsp;:&nbsp;")
					.append(escapeHtml(code.getHistoryCode()))
					.append("</b>")
					.append("&nbsp;-&nbsp;")
					.append("<i>")
					.append(escapeHtml(code.getExpansion()))
					.append("</i>");
		}
		sb.append("<br/>");
	}

	@Override
	public void visitStatus(EXFOR_Status status) {
		// Three layouts follow. Status with authors and reference shows the first code plus those
		// details. A cross-reference shows the first code plus an entry or subentry number. Any
		// other status lists every code on its own line.
		List<StatusCode> codes = status.getStatusCodesList();
		if (status.isAuthorsAndReference()) {
			StatusCode code = status.getFirstStatusCode();
			sb.append("<b>")
					.append(escapeHtml(code.getStatusCode()))
					.append("</b>")
					.append("&nbsp;-&nbsp;")
					.append("<i>")
					.append(escapeHtml(code.getExpansion()))
					.append("</i>");
			// Authors are written through String.valueOf, so the display depends on that object's
			// string form.
			if (status.getAuthors() != null) {
				// authors
				sb.append("<br/>Author(s): <b>")
						.append(escapeHtml(String.valueOf(status.getAuthors())))
						.append("</b>");
			}
			if (status.getReference() != null) {
				// reference
				sb.append("<br/>Reference: ");
				// Forces the full, non-embedded reference layout, which adds its own bold header
				// and closing break.
				embeddedReference = false;
				status.getReference().accept(this);
				// Reset again so the flag is false after this call whatever the nested visit left
				// behind.
				embeddedReference = false;
			}
			// The closing break is added here only without a reference, because the non-embedded
			// reference layout already ends with one.
			if (status.getReference() == null) {
				sb.append("<br/>");
			}
		}
		else if (status.isCrossReference()) {
			StatusCode code = status.getFirstStatusCode();
			sb.append("<b>")
					.append(escapeHtml(code.getStatusCode()))
					.append("</b>")
					.append("&nbsp;-&nbsp;")
					.append("<i>")
					.append(escapeHtml(code.getExpansion()))
					.append("</i>");
			if (status.getAccessionNumber() != null) {
				sb.append(", <b>");

				// Only an accession number means a whole entry; adding a subaccession number makes
				// it a subentry, shown as accession, a dot, then the subaccession justified to
				// width 3 with '0' as the fill character.
				if (status.getSubaccessionNumber() == null) {
					sb.append("entry ");
				} else {
					sb.append("subentry ");
				}
				sb.append(status.getAccessionNumber());
				if (status.getSubaccessionNumber() != null) {
					sb.append('.');
					sb.append(
							StringToolbox.rightJustisfy(
							status.getSubaccessionNumber().toString(),
							3,
							'0'));

				}
				sb.append("</b>");
			}
			// Unlike the first branch, this one always ends with its own break, since nothing
			// nested is written.
			sb.append("<br/>");
		}
		else {
			// Fallback layout: every status code in the list gets its own bold code, italic
			// expansion and line break.
			for (StatusCode code : codes) {
				sb.append("<b>")
						.append(escapeHtml(code.getStatusCode()))
						.append("</b>")
						.append("&nbsp;-&nbsp;")
						.append("<i>")
						.append(escapeHtml(code.getExpansion()))
						.append("</i>");
				sb.append("<br/>");
			}
		}
	}

	@Override
	public void visitSample(EXFOR_Sample sample) {
		sb.append("<b>");
		sb.append(escapeHtml(sample.getExforString()));
		sb.append("</b>");
		sb.append(" - ");
		sb.append("<i> ");
		// Natural and enriched samples get a fixed label ending in a comma. Any other abundance
		// type is written through its string form with no separator.
		switch (sample.getAbundanceType()) {
			case NATURAL_SAMPLE:
				sb.append("Natural sample, ");
				break;
			case ENRICHED_SAMPLE:
				sb.append("Enriched sample, ");
				break;
			default:
				sb.append(sample.getAbundanceType());
		}
		// Moving the decimal point two places turns a fraction into a percentage, so an abundance
		// of 0.0072 is shown as "0.72% ", followed by the nuclide.
		sb.append(sample.getAbundance().scaleByPowerOfTen(2)).append("% ");
		sb.append(sample.getNuclideId().toShortString());
		sb.append("</i> ");
		sb.append("<br/>");
	}

	@Override
	public void visitErrAnalys(EXFOR_ErrAnalys errAnalys) {
		sb.append("<b>");
		sb.append(escapeHtml(errAnalys.getExforString()));
		sb.append("</b>");
		sb.append(" - ");
		sb.append("<i> ");
		// The heading expansion is shortened by removing the fixed suffix ", defined under
		// ERR-ANALYS", which would only repeat the keyword being displayed.
		sb.append(
				errAnalys.getHeading().
				getExpansion().
				replace(", defined under ERR-ANALYS", ""));
		// With both bounds the result is "; min - max%", with only a minimum it is "; &gt; min%",
		// and with only a maximum it is "; &lt; max%". Bounds of 1 and 3 give "; 1 - 3%".
		if (errAnalys.getMin() != null && errAnalys.getMax() != null) {
			sb.append("; ").append(errAnalys.getMin()).append(" - ").append(errAnalys.getMax()).append('%');
		} else if (errAnalys.getMin() != null) {
			sb.append("; &gt; ").append(errAnalys.getMin()).append('%');
		} else if (errAnalys.getMax() != null) {
			sb.append("; &lt; ").append(errAnalys.getMax()).append('%');
		}

		// The correlation coefficient is appended through its own GUI string form when present.
		if (errAnalys.getCorrelationCoef() != null) {
			sb.append("; ").append(errAnalys.getCorrelationCoef().toGUIString());
		}
		sb.append("</i> ");
		sb.append("<br/>");
	}

	@Override
	public void visitMiscCol(
			EXFOR_MiscCol miscCol) {
		sb.append("<b>");
		sb.append(escapeHtml(miscCol.getExforString()));
		sb.append("</b>");
		sb.append("<br/>");
	}

	@Override
	public void visitSecondaryField(EXFOR_SecondaryField secondaryField) {
		sb.append("<b>");
		sb.append(escapeHtml(secondaryField.getExforString()));
		sb.append("</b>");
		sb.append(" - ");
		sb.append("<i>Data heading ");
		// The heading's data heading code and the UI string of the field it refers to are appended
		// without escaping.
		sb.append(secondaryField.getHeading().getDataHeadingCode());
		sb.append(": ");
		sb.append(secondaryField.getRefersTo().toUIString());
		sb.append("</i> ");
		sb.append("<br/>");
	}

	@Override
	public void visitMonitor(EXFOR_Monitor monitor) {
		sb.append("<b>");
		// The heading, when present, goes inside the same bold block as the reaction, separated by
		// " : ".
		if (monitor.getHeading()!=null) {
			sb.append(escapeHtml(String.valueOf(monitor.getHeading()))).append(" : ");
		}
		final EXFOR_Reaction reaction = monitor.getReaction();
		// Must be set before the infix walk, because visitComponent reads it for every component;
		// one component gives false, two or more give true.
		reactionCombination = reaction.getComponents().size() > 1;
		reaction.acceptInfix(this);
		// Reset so that later component visits made outside a reaction walk are not wrapped in
		// parentheses.
		reactionCombination = false;
		sb.append("</b>");
		sb.append("<br/>");
	}

	@Override
	public void visitMonitorReference(EXFOR_MonitorReference monitorReference) {
		sb.append("<b>");
		sb.append(escapeHtml(monitorReference.getExforString()));
		sb.append("</b>");
		sb.append("<br/>");

		// Writes the raw string on its own line first, then an inline summary joined by commas:
		// optional heading, optional entry or subentry number, optional author, and optional
		// embedded reference.
		if (monitorReference.getHeading() != null) {
			sb.append("<i>")
					.append(escapeHtml(monitorReference.getHeading()))
					.append("</i>")
					.append(", ");
		}
		if (monitorReference.getAccessionNumber() != null) {
			sb.append("<b>");

			// Entry and subentry numbering works the same way as in visitStatus and
			// visitRelatedReference.
			if (monitorReference.getSubaccessionNumber() == null) {
				sb.append("entry ");
			}
			else {
				sb.append("subentry ");
			}
			sb.append(monitorReference.getAccessionNumber());
			if (monitorReference.getSubaccessionNumber() != null) {
				sb.append('.');
				sb.append(StringToolbox.rightJustisfy(
						monitorReference.getSubaccessionNumber().toString(),
						3,
						'0'));
			}
			sb.append("</b>, ");
		}
		if (monitorReference.getAuthor() != null) {
			sb.append("<i>")
					.append(escapeHtml(monitorReference.getAuthor().getAuthorName(true)))
					.append("</i>");
		}
		// Setting the flag makes visitReference omit its header and trailing break, so the
		// reference stays on the summary line after the comma.
		if (monitorReference.getReference() != null) {
			embeddedReference = true;
			sb.append(", ");
			monitorReference.getReference().accept(this);
			embeddedReference = false;
		}

		sb.append("<br/>");

	}

	@Override
	public void visitAssumed(EXFOR_Assumed assumed) {
		sb.append("<b>");
		if (assumed.getHeading()!=null) {
			sb.append(escapeHtml(String.valueOf(assumed.getHeading()))).append(" : ");
		}
		final EXFOR_Reaction reaction = assumed.getReaction();
		// Same protocol as visitMonitor: the flag is set from the component count before
		// acceptInfix and cleared afterwards.
		reactionCombination = reaction.getComponents().size() > 1;
		reaction.acceptInfix(this);
		reactionCombination = false;
		sb.append("</b>");
		sb.append("<br/>");
	}

	@Override
	public void visitReaction(EXFOR_Reaction reaction) {
		sb.append("<b>");
		// Entry point for a whole reaction; acceptInfix calls back the component and operator
		// methods of this builder in expression order.
		reactionCombination = reaction.getComponents().size() > 1;
		reaction.acceptInfix(this);
		reactionCombination = false;
		sb.append("</b>");
		sb.append("<br/>");
	}

	/**
	 * Writes one reaction component as SF1(SF2,SF3)SF4,SF5,...,SF9, with the
	 * SF5-SF8 part carrying the quantity expansion as a tooltip.
	 */
	@Override
	public void visitComponent(EXFOR_ReactionImpl reactionComponent) {
		// All nine subfields are escaped once up front; absent ones stay null and are tested
		// below.
		String[] sf = new String[9];
		for (int i = 0; i < sf.length; i++) {
			final String field = reactionComponent.getSF(i + 1);
			sf[i] = field != null ? escapeHtml(field) : null;
		}

		if (reactionCombination) {
			sb.append('(');
		}
		// SF1 to SF3 are always written, in the form target(projectile,process).
		sb.append(sf[0]);
		sb.append('(');
		sb.append(sf[1]);
		sb.append(',');
		sb.append(sf[2]);
		sb.append(')');
		if (sf[3] != null) {
			sb.append(sf[3]);
		}
		// True when any of SF5 to SF9 is set. It decides whether the quantity block is opened,
		// either as a tooltip anchor or as a red span when no quantity dictionary entry exists.
		final boolean sf45678Present =
				sf[4] != null
				|| sf[5] != null
				|| sf[6] != null
				|| sf[7] != null
				|| sf[8] != null;
		if (sf45678Present) {
			if (reactionComponent.getDic236Quantity() != null) {
				final String sf58Help = reactionComponent.getDic236Quantity().getExpansion();
				sb.append(",<a class='invisible' href='#' title='")
						.append(escapeHtml(sf58Help))
						.append("'>");
			}
			else {
				sb.append(",<span style=\"color:red\">");
			}
		}
		if (sf[4] != null) {
			sb.append(sf[4]);
		}
		// Each comma before SF6 to SF8 is added when that field or a later one is set, so empty
		// slots keep their positions. For example, SF6=SIG with SF5 empty gives ",,SIG" after the
		// target and process part.
		if (sf[5] != null || sf[6] != null || sf[7] != null || sf[8] != null) {
			sb.append(',');
		}
		if (sf[5] != null) {
			sb.append(sf[5]);
		}
		if (sf[6] != null || sf[7] != null || sf[8] != null) {
			sb.append(',');
		}
		if (sf[6] != null) {
			sb.append(sf[6]);
		}
		if (sf[7] != null || sf[8] != null) {
			sb.append(',');
		}
		if (sf[7] != null) {
			sb.append(sf[7]);
		}
		// The tooltip or red span is closed before SF9, so SF9 appears outside the highlighted
		// quantity.
		if (sf45678Present) {
			if (reactionComponent.getDic236Quantity() != null) {
				sb.append("</a>");
			}
			else {
				sb.append("</span>");
			}
		}
		if (sf[8] != null) {
			sb.append(',');
			sb.append(sf[8]);
		}
		// Matches the opening parenthesis added when the reaction has more than one component.
		if (reactionCombination) {
			sb.append(')');
		}
	}

	/**
	 * Brackets around a nested sub-expression; these are separate from the per-component
	 * parentheses controlled by reactionCombination.
	 */
	@Override
	public void visitCombinationBegin() {
		sb.append('(');
	}

	@Override
	public void visitCombinationEnd() {
		sb.append(')');
	}

	@Override
	public void visitDifference() {
		sb.append(" - ");
	}

	/**
	 * The obsolete operator is written as a comma whose tooltip explains its meaning, using the
	 * same invisible-anchor pattern as the particle codes.
	 */
	@Override
	public void visitObsoleteOperator() {
		final String help = "Obsolete operator, used for multiple representations"
				+ " of the same quantity, which are now coded using pointers";
		sb.append("<a class='invisible' href='#' title='")
				.append(help)
				.append("'> , </a>");
	}

	@Override
	public void visitProduct() {
		sb.append(" * ");
	}

	@Override
	public void visitRatio() {
		sb.append(" / ");
	}

	/**
	 * The double slash carries a tooltip explaining how it differs from the plain ratio written by
	 * visitRatio.
	 */
	@Override
	public void visitRatioIndepVars() {
		final String help = "Ratio of 2 quantities, where the numerator and"
				+ " denominator refer to different values for one or more independent variables";
		sb.append("<a class='invisible' href='#' title='")
				.append(help)
				.append("'> // </a>");
	}

	@Override
	public void visitSum() {
		sb.append(" + ");
	}

	@Override
	public void visitTautology() {
		sb.append(" = ");
	}

	/**
	 * The component references are written one after another, with a bold '=' between neighbours;
	 * each uses the layout chosen by the current embeddedReference value.
	 */
	@Override
	public void visitMultipleReference(EXFOR_MultipleReference multipleReference) {
		final List<EXFOR_Reference> references = multipleReference.getComponents();
		int iRef = 0;
		for (EXFOR_Reference ref : references) {
			if (iRef > 0) {
				sb.append("<b>=</b>&nbsp;");
			}
			ref.accept(this);

			++iRef;
		}
	}

	@Override
	public void visitRelatedReference(EXFOR_RelatedReference relatedReference) {
		sb.append("<b>");
		sb.append(escapeHtml(relatedReference.getExforString()));
		sb.append("</b>");
		sb.append("<br/>");

		// Shows the relation expansion in italics, then the optional entry or subentry, author and
		// inline reference, each after a comma, and ends with a single break.
		RelatedReferenceCode code = relatedReference.getCode();
		sb.append("<i>");
		sb.append(escapeHtml(code.getExpansion()));
		sb.append("</i>");

		if (relatedReference.getAccessionNumber() != null) {
			sb.append(", <b>");

			if (relatedReference.getSubaccessionNumber() == null) {
				sb.append("entry ");
			}
			else {
				sb.append("subentry ");
			}
			sb.append(relatedReference.getAccessionNumber());
			if (relatedReference.getSubaccessionNumber() != null) {
				sb.append('.');
				sb.append(StringToolbox.rightJustisfy(
						relatedReference.getSubaccessionNumber().toString(),
						3,
						'0'));
			}
			sb.append("</b>");
		}
		if (relatedReference.getAuthor() != null) {
			sb.append(", <i>")
					.append(escapeHtml(relatedReference.getAuthor().getAuthorName(true)))
					.append("</i>");
		}
		// As in visitMonitorReference, the flag keeps the nested reference inline and is cleared
		// as soon as the nested call returns.
		if (relatedReference.getReference() != null) {
			embeddedReference = true;
			sb.append(", ");
			relatedReference.getReference().accept(this);
			embeddedReference = false;
		}

		sb.append("<br/>");
	}

	@Override
	public void visitReference(EXFOR_Reference reference) {
		// A top-level reference gets its raw string in bold on its own line first; an embedded one
		// starts directly with the italic details.
		if (!embeddedReference) {
			sb.append("<b>");
			sb.append(escapeHtml(reference.getExforString()));
			sb.append("</b>");
			sb.append("<br/>");
		}

		sb.append("<i>");
		// The dictionary part of the reference dispatches to one of the visitReference methods
		// below, which write its details inside this italic block before the date is added.
		reference.getDicReference().accept(this);
		sb.append(", ");
		sb.append(escapeHtml(reference.getReferenceDate().toString()));
		sb.append("</i>");
		// Only the top-level layout ends the line, leaving embedded references for their caller to
		// finish.
		if (!embeddedReference) {
			sb.append("<br/>");
		}
	}

	/**
	 * Conference reference: the expansion is followed by optional volume, issue (read from the
	 * part field), page and paper, each with its own label after a comma.
	 */
	@Override
	public void visitReferenceAC(DicReferenceAC reference) {
		ConferenceCode conferenceCode = reference.getConferenceCode();
		sb.append(escapeHtml(conferenceCode.getExpansion()));
		if (reference.getVolume() != null) {
			sb.append(", volume ").append(escapeHtml(reference.getVolume()));
		}
		if (reference.getPart() != null) {
			sb.append(", issue ").append(escapeHtml(reference.getPart()));
		}
		if (reference.getPage() != null) {
			sb.append(", page ").append(escapeHtml(reference.getPage()));
		}

		if (reference.getPaper() != null) {
			sb.append(", paper ").append(escapeHtml(reference.getPaper()));
		}
	}

	/**
	 * Book reference, laid out the same way as a conference reference: part is labelled issue, and
	 * each optional field is added only when non-null.
	 */
	@Override
	public void visitReferenceB(DicReferenceB reference) {
		BookCode bookCode = reference.getBookCode();
		sb.append(escapeHtml(bookCode.getExpansion()));
		if (reference.getVolume() != null) {
			sb.append(", volume ").append(escapeHtml(reference.getVolume()));
		}
		if (reference.getPart() != null) {
			sb.append(", issue ").append(escapeHtml(reference.getPart()));
		}
		if (reference.getPage() != null) {
			sb.append(", page ").append(escapeHtml(reference.getPage()));
		}

		if (reference.getPaper() != null) {
			sb.append(", paper ").append(escapeHtml(reference.getPaper()));
		}
	}

	/**
	 * Journal reference: the expansion is followed by optional volume, issue, page and paper.
	 */
	@Override
	public void visitReferenceJK(DicReferenceJK reference) {
		JournalCode journalCode = reference.getJournalCode();
		sb.append(escapeHtml(journalCode.getExpansion()));
		if (reference.getVolume() != null) {
			sb.append(", volume ").append(escapeHtml(reference.getVolume()));
		}
		if (reference.getIssue() != null) {
			sb.append(", issue ").append(escapeHtml(reference.getIssue()));
		}
		if (reference.getPage() != null) {
			sb.append(", page ").append(escapeHtml(reference.getPage()));
		}
		if (reference.getPaper() != null) {
			sb.append(", paper ").append(escapeHtml(reference.getPaper()));
		}
	}

	@Override
	public void visitReferencePRS(DicReferencePRS reference) {
		ReportCode reportCode = reference.getReportCode();
		sb.append(escapeHtml(reportCode.getExpansion()));
		// Unlike the other fields, the report number is written without a null check, so it always
		// appears after the report expansion.
		sb.append(", number ").append(escapeHtml(reference.getNumber()));
		if (reference.getVolumePart() != null) {
			sb.append(", volume/part ").append(escapeHtml(reference.getVolumePart()));
		}
		if (reference.getPage() != null) {
			sb.append(", page ").append(escapeHtml(reference.getPage()));
		}
		if (reference.getWork() != null) {
			sb.append(", work ").append(escapeHtml(reference.getWork()));
		}
	}

	/**
	 * Uses the reference type's long expansion as the label, then the optional author and page.
	 */
	@Override
	public void visitReferenceTWX(DicReferenceTWX reference) {
		ReferenceType refType = reference.getReferenceType();
		sb.append(escapeHtml(refType.getLongExpansion()));
		if (reference.getAuthor() != null) {
			sb.append(", ").append(escapeHtml(reference.getAuthor()));
		}
		if (reference.getPage() != null) {
			sb.append(", page ").append(escapeHtml(reference.getPage()));
		}
	}

	@Override
	public void visitReferenceDataLibrary(DicReferenceDataLibrary reference) {
		DataLibraryCode dataLibraryCode = reference.getDataLibrary();
		sb.append(escapeHtml(dataLibraryCode.getExpansion()));
		// The version is always written; the MAT number is added only when present.
		sb.append(", version: ").append(escapeHtml(reference.getVersion()));
		if (reference.getMatId() != null) {
			sb.append(", MAT-Number: ").append(escapeHtml(reference.getMatId()));
		}
	}

	@Override
	public void visitCodeGeneric(EXFOR_BIBCode code) {
		sb.append("<b>")
				.append(escapeHtml(code.getCode()))
				.append("</b>")
				.append("<br/>");
	}

	/**
	 * Codes that are not recognised are shown in red with the marker "(unknown code)".
	 */
	@Override
	public void visitCodeGenericUnknown(EXFOR_BIBCodeUnknown code) {
		sb.append("<span style=\"color:red\">");
		sb.append("<b>")
				.append(escapeHtml(code.getCode()))
				.append("</b>")
				.append(" - ")
				.append("<i>(unknown code)</i>");
		sb.append("</span>");
		sb.append("<br/>");
	}

	/**
	 * A dictionary code shows its expansion in italics only when one was found; otherwise just the
	 * bold code and the break are written.
	 */
	@Override
	public void visitCodeGenericDict(EXFOR_BIBCodeDict code) {
		final String expansion = code.getCodeExpansion();
		sb.append("<b>")
				.append(escapeHtml(code.getCode()))
				.append("</b>");
		if (expansion != null) {
			sb.append(" - ")
					.append("<i>")
					.append(escapeHtml(expansion))
					.append("</i>");
		}
		sb.append("<br/>");
	}

	/**
	 * Writes the facility code and its expansion on two separate lines.
	 */
	@Override
	public void visitCodeFacility(EXFOR_Facility facility) {
		FacilityCode facilityCode = facility.getFacilityCode();
		sb.append("<b>")
				.append(escapeHtml(facility.getCode()))
				.append("</b>")
				.append("<br/>");
		sb.append("<i>")
				.append(escapeHtml(facilityCode.getExpansion()))
				.append("</i>")
				.append("<br/>");
	}

	/**
	 * Writes the combined code in bold, then the facility expansion, the institute expansion and
	 * the institute country code in parentheses, all on one line.
	 */
	@Override
	public void visitFacilityInstitute(EXFOR_FacilityInstitute facilityInstitute) {
		FacilityCode facilityCode = facilityInstitute.getFacility().getFacilityCode();
		InstituteCode instituteCode = facilityInstitute.getInstitute().getInstituteCode();
		sb.append("<b>")
				.append(escapeHtml(facilityInstitute.getCode()))
				.append("</b>")
				.append(" - ");
		sb.append("<i>")
				.append(escapeHtml(facilityCode.getExpansion()))
				.append(", ")
				.append(escapeHtml(instituteCode.getExpansion()))
				.append(" (")
				.append(escapeHtml(instituteCode.getCountryCode()))
				.append(')')
				.append("</i>");
		sb.append("<br/>");

	}

	/**
	 * Writes the institute code, its expansion and its country code in parentheses on one line.
	 */
	@Override
	public void visitCodeInstitute(EXFOR_Institute institute) {
		InstituteCode instituteCode = institute.getInstituteCode();
		sb.append("<b>")
				.append(escapeHtml(instituteCode.getInstituteCode()))
				.append("</b>")
				.append(" - ");
		sb.append("<i>")
				.append(escapeHtml(instituteCode.getExpansion()))
				.append(" (")
				.append(escapeHtml(instituteCode.getCountryCode()))
				.append(')')
				.append("</i>");
		sb.append("<br/>");
	}

	/**
	 * Writes the author name from getAuthorName(true) in bold on its own line, the same call used
	 * for authors in monitor and related references.
	 */
	@Override
	public void visitCodeAuthor(EXFOR_Author author) {
		sb.append("<b>")
				.append(escapeHtml(author.getAuthorName(true)))
				.append("</b>")
				.append("<br/>");
	}
}
