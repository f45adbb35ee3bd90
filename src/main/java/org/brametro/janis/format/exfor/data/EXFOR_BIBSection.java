/*
 * Stores the keywords of one BIB section in a map keyed by name, plus a list that keeps their
 * arrival order. Both are written together in addKeyword, which rejects a repeated name so the two
 * stay the same size. NOBIB is a shared empty instance built on immutable collections.
 * getTargetMaterialsReferenced walks the REACTION keyword's pointers and lines. It gathers the
 * target material id of every component of each parsed reaction.
 */
package org.brametro.janis.format.exfor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.brametro.janis.database.MaterialId;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_Reaction;
import org.brametro.janis.format.exfor.data.reaction.EXFOR_ReactionImpl;

public class EXFOR_BIBSection implements Serializable {

	/**
	 * Its collections come from Collections.emptyMap and emptyList, so addKeyword on it throws
	 * UnsupportedOperationException.
	 */
	public static final EXFOR_BIBSection NOBIB = new EXFOR_BIBSection((short) 0);
	public static final long serialVersionUID = 5350643909130537284L;

	private final Map<String, EXFOR_BIBKeyword> keywords;

	// keywords are kept in the order they come in the EXFOR entry
	private final List<String> keywordsOrder;

	/**
	 * The short argument only distinguishes this constructor from the public one.
	 */
	private EXFOR_BIBSection(final short unused) {
		keywords = Collections.emptyMap();
		keywordsOrder = Collections.emptyList();
	}

	public EXFOR_BIBSection() {

		keywords = new HashMap<String, EXFOR_BIBKeyword>();
		keywordsOrder = new ArrayList<String>();
	}

	public void addKeyword(final EXFOR_BIBKeyword keyword) throws IllegalArgumentException {

		final String key = keyword.getKeyword();
		// The check runs before either write, so a duplicate leaves both the map and the order
		// list unchanged.
		if (keywords.containsKey(key)) {
			throw new IllegalArgumentException("Keyword [" + key + "] already met in this BIB section");
		}
		keywords.put(key, keyword);
		keywordsOrder.add(key);
	}

	public List<EXFOR_BIBKeyword> getKeywordsList() {

		// A new list is built on each call, in arrival order, so callers may change it without
		// affecting the section.
		List<EXFOR_BIBKeyword> result = new ArrayList<EXFOR_BIBKeyword>();

		for (String key : keywordsOrder) {
			result.add(keywords.get(key));
		}

		return result;

	}

	public boolean isKeywordPresent(final String keywordStr) {
		return keywords.containsKey(keywordStr);
	}

	public EXFOR_BIBKeyword getKeyword(final String keywordStr) {
		// A missing keyword throws NoSuchElementException instead of returning null; call
		// isKeywordPresent first when absence is expected.
		if (!keywords.containsKey(keywordStr)) {
			throw new NoSuchElementException("keyword [" + keywordStr + "]");
		}
		return keywords.get(keywordStr);
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		// This iterates map values, so the printed order follows HashMap iteration, not
		// keywordsOrder.
		for (EXFOR_BIBKeyword keyword : keywords.values()) {
			sb.append(keyword);
			sb.append('\n');
		}
		return sb.toString();

	}

	public List<MaterialId> getTargetMaterialsReferenced() throws EXFOR_Exception {

		List<MaterialId> result = new ArrayList<MaterialId>();

		if (this.isKeywordPresent("REACTION")) {

			EXFOR_BIBKeyword keyword = this.getKeyword("REACTION");
			for (EXFOR_BIBPointer rp : keyword.getPointers()) {
				for (EXFOR_BIBInformationLine line : rp.getInformationLines()) {

					// Only lines whose coded information is non-empty and parsed are cast to a
					// reaction.
					if (!line.getCodedInformation().isEmpty() && !line.getCodedInformation().isNotParsed()) {

						EXFOR_Reaction reaction = (EXFOR_Reaction) line.getCodedInformation();
						// Adds one id per component with no de-duplication, so two components on
						// the same target add it twice.
						for (EXFOR_ReactionImpl component : reaction.getComponents()) {
							MaterialId materialId = component.getTargetMaterialId();
							result.add(materialId);
						}

					}

				}
			}

		}

		// The list is empty when the section has no REACTION keyword.
		return result;

	}

}
