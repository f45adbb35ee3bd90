package org.brametro.janis.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.calculus.DataFunctionLink;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;

/**
 * The data of one library comparable to an experimental data: the result item, and the results
 * it was computed from (its operands), so that every computed data can be added to the
 * connections before the result is shown.
 */
public class CompareResultLib {

	private final CompareResultLibItem result;
	private final List<CompareResultLib> operands;

	/**
	 * A result without operands.
	 */
	public CompareResultLib(AbsoluteRefs refs, boolean isNew, Data data) {
		this( new CompareResultLibItem(refs, isNew, data) );
	}

	/**
	 * A result without operands.
	 */
	public CompareResultLib(CompareResultLibItem result) {
		this( result, Collections.<CompareResultLib>emptyList() );
	}

	/**
	 * A result computed from the given results.
	 */
	public CompareResultLib(CompareResultLibItem result, CompareResultLib... operands) {
		this( result, Arrays.asList(operands) );
	}

	/**
	 * A result computed from the given results.
	 */
	public CompareResultLib(CompareResultLibItem result, List<CompareResultLib> operands) {
		if ( result == null )
			throw new IllegalArgumentException("Comparison result without item");
		this.result = result;
		// The operands are copied, so later changes to the caller's list or varargs array do not
		// reach this result.
		this.operands = Collections.unmodifiableList( new ArrayList<CompareResultLib>(operands) );
	}

	public CompareResultLibItem getResult() {
		return result;
	}

	public AbsoluteRefs getResultRefs() {
		return result.getRefs();
	}

	public boolean isResultDataFunction() {
		return result.getData() instanceof DataFunction;
	}

	/**
	 * @throws ClassCastException if the result is not a DataFunction (see isResultDataFunction)
	 */
	public DataFunction getResultDataFunction() {
		return (DataFunction)result.getData();
	}

	/**
	 * A link to the result, to be used as operand of a data computed from it. The link keeps
	 * every level of the result refs but the connection, which it takes from the data it belongs
	 * to: operands and computed data are in the same connection.
	 */
	public DataFunctionLink createLinkForResult() {
		RelativesRefs relRefs = new RelativesRefs( result.getRefs() );
		// Without the connection id, the link resolves in whatever connection the computed data is
		// added to. Operands from another connection would not be found.
		relRefs.setConnectionId(null);
		return new DataFunctionLink(relRefs);
	}

	/**
	 * The new (computed) items, operands first (depth first, in operand order) and the result
	 * last, so each item comes after the items it needs. An item reached through several operands
	 * is given once.
	 */
	public List<CompareResultLibItem> getNewItems() {
		List<CompareResultLibItem> items = new ArrayList<CompareResultLibItem>();
		collectNewItems(items);
		return items;
	}

	private void collectNewItems(List<CompareResultLibItem> items) {
		for ( CompareResultLib operand : operands ) {
			// Operands exist before the result that holds them, so no cycle can form and the
			// recursion ends.
			operand.collectNewItems(items);
		}
		// contains uses the equals of CompareResultLibItem, which is not overridden, so only the
		// same item object is given once. Items that are not new are never given, even as
		// operands.
		if ( result.isNew() && ! items.contains(result) )
			items.add(result);
	}

	@Override
	public String toString() {
		return "CompareResultLib["+result+", "+operands.size()+" operand(s)]";
	}

}
