/*
 * Converts a BarnBookPage to and from XML through XStream, with the key, plot and nested objects
 * handed to their own converters through the context. Writing always emits the key, then the
 * navigation, plot, integral and Q-value sections only when they are present or non-empty. Reading
 * accepts the child nodes in any order, logs a warning for unknown nodes and fails only when the
 * key is missing. Absent sections come back as null navigation, null plot or empty lists, which is
 * what the page constructor stores for null input anyway. Integral values are written as plain
 * doubles in a fixed unit per attribute and are read back in that same unit.
 */
package org.brametro.janis.book.xml;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.brametro.janis.book.BarnBookItemKey;
import org.brametro.janis.book.BarnBookPage;
import org.brametro.janis.book.BarnBookPageNavigation;
import org.brametro.janis.book.QValueCalc;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.local.endf.ENDFMaterialIntegralData;
import org.brametro.janis.ui.viewer.plotter.PlotterState;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.janis.xml.JanisXStreamConverterBase;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;

/**
 * XML XStream converter for BarnBookPage: the key of the page, its navigation links, its plot
 * (the plotter state, written by its own converter), the integral data rows and the Q-values.
 * <pre>
 * &lt;book-page&gt;
 *   &lt;key datatypeId=".." materialId=".." reactionId=".."/&gt;
 *   &lt;navigation&gt;&lt;previousNuclide label=".." page=".." materialId=".." reactionId=".."/&gt;...&lt;/navigation&gt;
 *   &lt;plot&gt;...&lt;/plot&gt;
 *   &lt;integral&gt;&lt;row mt=".." library=".." sig2200=".." .../&gt;&lt;/integral&gt;
 *   &lt;qvalues&gt;&lt;reaction target=".." projectile=".." residual=".." q=".." label=".."&gt;&lt;ejectile .../&gt;&lt;/reaction&gt;&lt;/qvalues&gt;
 * &lt;/book-page&gt;
 * </pre>
 * Cross sections are in barns, the g-factor is dimensionless, the Q-values are in MeV.
 */
public class BarnBookPageXStreamConverter extends JanisXStreamConverterBase {

	/**
	 * The order must match the links array built in marshalNavigation, since index i of one names
	 * the node for the other; unmarshalNavigation matches the same names one by one.
	 */
	private static final String[] LINK_NODES = { "previousNuclide", "nuclide", "nextNuclide", "previousReaction",
			"reaction", "nextReaction" };

	/**
	 * The order must match rowValues and the values[0..6] assignments in unmarshalRow, so reorder
	 * all three together; rowUnit finds the g-factor by its name "gFact", not by its index.
	 */
	private static final String[] ROW_VALUES = { "sig2200", "sigE0", "avgSig", "gFact", "resInteg", "sigFiss", "sigE14" };

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Exact class match, so a subclass of BarnBookPage is not picked up by this converter.
		return BarnBookPage.class.equals(type);
	}

	//////////////////////// marshal

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		BarnBookPage page = (BarnBookPage) source;

		// The key is written unconditionally because unmarshal rejects a page without one.
		writer.startNode("key");
		context.convertAnother(page.getKey());
		writer.endNode();

		// With no navigation no node is written, and reading then leaves the navigation null.
		if (page.getNavigation() != null) {
			writer.startNode("navigation");
			marshalNavigation(page.getNavigation(), writer);
			writer.endNode();
		}

		if (page.getPlotterState() != null) {
			writer.startNode("plot");
			context.convertAnother(page.getPlotterState());
			writer.endNode();
		}

		// Empty lists are left out; on reading, a missing section yields an empty list, so the
		// page comes back the same.
		if (!page.getInterRows().isEmpty()) {
			writer.startNode("integral");
			for (ENDFMaterialIntegralData.Row row : page.getInterRows()) {
				marshalRow(row, writer);
			}
			writer.endNode();
		}

		if (!page.getQValuesRows().isEmpty()) {
			writer.startNode("qvalues");
			for (QValueCalc.Reaction reaction : page.getQValuesRows()) {
				marshalReaction(reaction, writer);
			}
			writer.endNode();
		}
	}

	private static void marshalNavigation(BarnBookPageNavigation navigation, HierarchicalStreamWriter writer) {
		BarnBookPageNavigation.Link[] links = { navigation.getPreviousNuclide(), navigation.getNuclide(),
				navigation.getNextNuclide(), navigation.getPreviousReaction(), navigation.getReaction(),
				navigation.getNextReaction() };
		for (int i = 0; i < links.length; i++) {
			BarnBookPageNavigation.Link link = links[i];
			// A null link writes no node, so the matching field stays null when read back.
			if (link == null)
				continue;
			writer.startNode(LINK_NODES[i]);
			writer.addAttribute("label", link.getLabel());
			// A page number of zero or less is not written, and reading defaults it to -1, so a
			// label-only link (-1) round-trips unchanged.
			if (link.getTargetPage() > 0) {
				writer.addAttribute("page", Integer.toString(link.getTargetPage()));
			}
			if (link.getMaterialCode() != null) {
				writer.addAttribute("materialId", link.getMaterialCode());
			}
			if (link.getReactionCode() != null) {
				writer.addAttribute("reactionId", link.getReactionCode());
			}
			writer.endNode();
		}
	}

	private static void marshalRow(ENDFMaterialIntegralData.Row row, HierarchicalStreamWriter writer) {
		writer.startNode("row");
		writer.addAttribute("mt", Integer.toString(row.mt));
		if (row.libraryName != null) {
			writer.addAttribute("library", row.libraryName);
		}
		// Null values are skipped, and unmarshalRow leaves a missing attribute null.
		DoubleValue[] values = rowValues(row);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Each value is converted to the unit of its attribute before writing: barns for
				// cross sections, dimensionless for the g-factor; unmarshalRow wraps the number in
				// that same unit.
				writer.addAttribute(ROW_VALUES[i], Double.toString(values[i].doubleValue(rowUnit(i))));
			}
		}
		writer.endNode();
	}

	private static DoubleValue[] rowValues(ENDFMaterialIntegralData.Row row) {
		return new DoubleValue[] { row.sig2200, row.sigE0, row.avgSig, row.gFact, row.resInteg, row.sigFiss, row.sigE14 };
	}

	/** The g-factor is a ratio, the other values are cross sections. */
	private static Unit rowUnit(int iValue) {
		return "gFact".equals(ROW_VALUES[iValue]) ? Unit.DIMENSIONLESS : NuclearUnit.BARN;
	}

	private static void marshalReaction(QValueCalc.Reaction reaction, HierarchicalStreamWriter writer) {
		writer.startNode("reaction");
		addMaterialAttribute(writer, "target", reaction.getTargetId());
		addMaterialAttribute(writer, "projectile", reaction.getProjectileId());
		addMaterialAttribute(writer, "residual", reaction.getResidualId());
		// The Q-value is written as getQValue returns it, with no unit conversion.
		writer.addAttribute("q", Double.toString(reaction.getQValue()));
		// The label is only for readers of the XML; unmarshalReaction ignores it and rebuilds the
		// reaction from its parts.
		writer.addAttribute("label", reaction.toString(true));
		QValueCalc.EjectilesCombination ejectiles = reaction.getEjectiles();
		if (ejectiles != null) {
			// The ejectile and multiplicity arrays are index-aligned, and each pair becomes one
			// ejectile node.
			for (int i = 0; i < ejectiles.getEjectiles().length; i++) {
				writer.startNode("ejectile");
				addMaterialAttribute(writer, "id", ejectiles.getEjectiles()[i]);
				writer.addAttribute("multiplicity", Integer.toString(ejectiles.getMultiplicities()[i]));
				writer.endNode();
			}
		}
		writer.endNode();
	}

	private static void addMaterialAttribute(HierarchicalStreamWriter writer, String name, MaterialId id) {
		if (id != null) {
			// Written as the material code, which decodeIsotope turns back into an isotope id.
			writer.addAttribute(name, id.code());
		}
	}

	//////////////////////// unmarshal

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext)
			throws JanisXMLException {
		BarnBookItemKey key = null;
		BarnBookPageNavigation navigation = null;
		PlotterState plotterState = null;
		List<ENDFMaterialIntegralData.Row> rows = new ArrayList<ENDFMaterialIntegralData.Row>();
		List<QValueCalc.Reaction> reactions = new ArrayList<QValueCalc.Reaction>();

		// A repeated key, navigation or plot node overwrites the earlier one, while repeated
		// integral or Q-value sections add to the same lists.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("key".equals(nodeName)) {
				key = (BarnBookItemKey) context.convertAnother(null, BarnBookItemKey.class);
			} else if ("navigation".equals(nodeName)) {
				navigation = unmarshalNavigation(reader, janisContext);
			} else if ("plot".equals(nodeName)) {
				plotterState = (PlotterState) context.convertAnother(null, PlotterState.class);
			} else if ("integral".equals(nodeName)) {
				// Each moveDown here is matched by a moveUp, so the reader is back at the integral
				// node when the outer moveUp runs.
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					if ("row".equals(reader.getNodeName())) {
						rows.add(unmarshalRow(reader));
					} else {
						janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
					}
					reader.moveUp();
				}
			} else if ("qvalues".equals(nodeName)) {
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					if ("reaction".equals(reader.getNodeName())) {
						reactions.add(unmarshalReaction(reader, janisContext));
					} else {
						janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
					}
					reader.moveUp();
				}
			} else {
				janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
			}
			reader.moveUp();
		}

		// The key is the only required part of a page.
		if (key == null) {
			throw new JanisXMLException("Cannot unmarshal BarnBookPage : no key");
		}
		BarnBookPage page = new BarnBookPage(key, plotterState, rows, reactions);
		page.setNavigation(navigation);
		return page;
	}

	private static BarnBookPageNavigation unmarshalNavigation(HierarchicalStreamReader reader,
			JanisXMLContext janisContext) throws JanisXMLException {
		BarnBookPageNavigation navigation = new BarnBookPageNavigation();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			// The link is built before the node name is checked, so an unknown node costs a parse
			// and is then dropped with a warning; a missing page becomes -1 and missing codes stay
			// null.
			BarnBookPageNavigation.Link link = new BarnBookPageNavigation.Link(reader.getAttribute("label"),
					parseInt(reader.getAttribute("page"), -1), reader.getAttribute("materialId"),
					reader.getAttribute("reactionId"));
			if ("previousNuclide".equals(nodeName)) {
				navigation.setPreviousNuclide(link);
			} else if ("nuclide".equals(nodeName)) {
				navigation.setNuclide(link);
			} else if ("nextNuclide".equals(nodeName)) {
				navigation.setNextNuclide(link);
			} else if ("previousReaction".equals(nodeName)) {
				navigation.setPreviousReaction(link);
			} else if ("reaction".equals(nodeName)) {
				navigation.setReaction(link);
			} else if ("nextReaction".equals(nodeName)) {
				navigation.setNextReaction(link);
			} else {
				janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
			}
			reader.moveUp();
		}
		return navigation;
	}

	private static ENDFMaterialIntegralData.Row unmarshalRow(HierarchicalStreamReader reader) throws JanisXMLException {
		ENDFMaterialIntegralData.Row row = new ENDFMaterialIntegralData.Row();
		// A missing MT attribute gives 0; a malformed one throws.
		row.mt = parseInt(reader.getAttribute("mt"), 0);
		row.libraryName = reader.getAttribute("library");
		DoubleValue[] values = new DoubleValue[ROW_VALUES.length];
		for (int i = 0; i < ROW_VALUES.length; i++) {
			String str = reader.getAttribute(ROW_VALUES[i]);
			if (str != null) {
				values[i] = new DoubleValue(parseDouble(str), rowUnit(i));
			}
		}
		row.sig2200 = values[0];
		row.sigE0 = values[1];
		row.avgSig = values[2];
		row.gFact = values[3];
		row.resInteg = values[4];
		row.sigFiss = values[5];
		row.sigE14 = values[6];
		return row;
	}

	private static QValueCalc.Reaction unmarshalReaction(HierarchicalStreamReader reader, JanisXMLContext janisContext)
			throws JanisXMLException {
		// Missing target, projectile or residual attributes give null ids rather than an error.
		IsotopeMaterialId target = decodeIsotope(reader.getAttribute("target"));
		IsotopeMaterialId projectile = decodeIsotope(reader.getAttribute("projectile"));
		IsotopeMaterialId residual = decodeIsotope(reader.getAttribute("residual"));
		// The Q-value is required: parseDouble throws when the attribute is absent.
		double qValue = parseDouble(reader.getAttribute("q"));
		List<Integer> multiplicities = new ArrayList<Integer>();
		List<IsotopeMaterialId> ejectiles = new ArrayList<IsotopeMaterialId>();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("ejectile".equals(reader.getNodeName())) {
				ejectiles.add(decodeIsotope(reader.getAttribute("id")));
				// A missing multiplicity becomes 0, and the two lists stay the same length because
				// both are appended together.
				multiplicities.add(parseInt(reader.getAttribute("multiplicity"), 0));
			} else {
				janisContext.addWarningMessage("Ignored node : [" + reader.getNodeName() + "]");
			}
			reader.moveUp();
		}
		int[] mult = new int[multiplicities.size()];
		for (int i = 0; i < mult.length; i++) {
			mult[i] = multiplicities.get(i);
		}
		// A combination is always built, empty when no ejectile node is read, so a reaction
		// written with null ejectiles is read back with an empty combination.
		QValueCalc.EjectilesCombination combination = new QValueCalc.EjectilesCombination(mult,
				ejectiles.toArray(new IsotopeMaterialId[ejectiles.size()]));
		return new QValueCalc.Reaction(target, projectile, residual, combination, qValue);
	}

	private static IsotopeMaterialId decodeIsotope(String code) throws JanisXMLException {
		if (code == null)
			return null;
		try {
			// Any material kind may be decoded, and the cast turns a non-isotope code into a
			// ClassCastException, reported below as an XML error.
			return (IsotopeMaterialId) MaterialId.decode(code);
		} catch (IllegalArgumentException e) {
			// Decoding failures are rethrown as JanisXMLException so the caller sees one exception
			// type for bad input.
			throw new JanisXMLException("Cannot unmarshal material [" + code + "] : " + e.getMessage());
		} catch (ClassCastException e) {
			throw new JanisXMLException("Not an isotope [" + code + "]");
		}
	}

	/**
	 * Null returns the given default, and a malformed number throws instead of falling back to it.
	 */
	private static int parseInt(String str, int defaultValue) throws JanisXMLException {
		if (str == null)
			return defaultValue;
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			throw new JanisXMLException("Not an integer [" + str + "]");
		}
	}

	/**
	 * Unlike parseInt there is no default, so a missing number is an error; Double.parseDouble
	 * also reads "NaN" and "Infinity", which Double.toString writes on marshalling.
	 */
	private static double parseDouble(String str) throws JanisXMLException {
		if (str == null)
			throw new JanisXMLException("Missing number");
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			throw new JanisXMLException("Not a number [" + str + "]");
		}
	}
}
