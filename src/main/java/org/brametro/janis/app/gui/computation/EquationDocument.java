/*
 * Keeps the text of an equation in which operands, which are data references shown as '<' + short
 * form + '>', sit as whole blocks among typed characters. Each Operand holds its absolute
 * references, a Position that follows edits, and a form relative to the references all operands
 * share, so shared levels are not repeated. Inserting or removing an operand recomputes those
 * shared references and rewrites every operand's text in place. Typing, removal and replacement go
 * through overrides that keep edits out of operand interiors and reject typed brackets. After each
 * edit they fire one "text" property change carrying the old and new full text, then log the text.
 */
package org.brametro.janis.app.gui.computation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

import org.apache.log4j.Logger;
import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.AbstractRefs;
import org.brametro.janis.db.RelativesRefs;

public class EquationDocument extends PlainDocument
{
	private static final Logger logger = Logger.getLogger(EquationDocument.class);

	/**
	 * One reference embedded in the text; its span starts at position and is as long as
	 * currentStringRepresentation, both brackets included.
	 */
	public class Operand
		{
		private final AbsoluteRefs absoluteRefs;
		/**
		 * Null until setPosition; insertOperand appends the operand before its text exists, so
		 * intersect and insertStringImpl must tolerate null here.
		 */
		private Position position = null;
		private RelativesRefs currentRelativesRefs;
		private String currentStringRepresentation; // correspond to currentRelativesRefs
		/**
		 * Tag returned by the highlighter, kept so the previous highlight can be removed before a
		 * new one is added.
		 */
		private Object highlightTag;

		public Operand(AbsoluteRefs absoluteRefs, RelativesRefs initialRelRefs) throws BadLocationException
			{
			this.absoluteRefs = absoluteRefs;
			currentRelativesRefs = initialRelRefs;
			currentStringRepresentation = relRefsToStringRepresentation(initialRelRefs);
			highlightTag = null;
			}

		public Position getPosition()
			{
			return position;
			}

		public void setPosition(Position position) throws BadLocationException
			{
			this.position = position;
			highlight();
			}

		public String getStringRepresentation()
			{
			return currentStringRepresentation;
			}

		public AbsoluteRefs getAbsoluteRefs()
			{
			return absoluteRefs;
			}

		public RelativesRefs getRelativesRefs()
			{
			return currentRelativesRefs;
			}

		/**
		 * True only when caret lies strictly inside the span: "<ab>" at offset 5 gives true for 6
		 * to 8 and false for 5 and 9, so text may still go right before or after an operand.
		 */
		public boolean intersect(int caret)
			{
			if (position == null)
				return false;
			int off = position.getOffset();
			int len = currentStringRepresentation.length();
			return off < caret && caret < off + len;
			}

		/**
		 * Builds the form relative to anchorRefs by clearing every level where the anchor has a
		 * value equal to this operand's; with an anchor sharing connection and datatype, only the
		 * remaining levels are shown.
		 */
		public void updateRelativesRefs(AbstractRefs anchorRefs) throws BadLocationException
			{
			RelativesRefs newRelativesRefs = new RelativesRefs(absoluteRefs);
			if (anchorRefs.getConnectionId() != null
			    && absoluteRefs.getConnectionId().equals(anchorRefs.getConnectionId()))
				newRelativesRefs.setConnectionId(null);
			if (anchorRefs.getDatatypeId() != null
			    && absoluteRefs.getDatatypeId().equals(anchorRefs.getDatatypeId()))
				newRelativesRefs.setDatatypeId(null);
			if (anchorRefs.getDatasetId() != null
			    && absoluteRefs.getDatasetId().equals(anchorRefs.getDatasetId()))
				newRelativesRefs.setDatasetId(null);
			if (anchorRefs.getCategoryId() != null
			    && absoluteRefs.getCategoryId().equals(anchorRefs.getCategoryId()))
				newRelativesRefs.setCategoryId(null);
			if (anchorRefs.getMaterialId() != null
			    && absoluteRefs.getMaterialId().equals(anchorRefs.getMaterialId()))
				newRelativesRefs.setMaterialId(null);
			if (anchorRefs.getDatablockId() != null
			    && absoluteRefs.getDatablockId().equals(anchorRefs.getDatablockId()))
				newRelativesRefs.setDatablockId(null);
			// Data ids are compared index by index only up to the anchor's own length; deeper
			// levels of this operand stay set.
			for (int i = 0; i < absoluteRefs.getDataIds().length; i++)
				{
				if (i < anchorRefs.getDataIds().length
				    && anchorRefs.getDataId(i) != null
				    && absoluteRefs.getDataId(i).equals(anchorRefs.getDataId(i)))
					newRelativesRefs.setDataId(i, null);
				}
			// Same form as now: the text stays as it is and only the highlight is refreshed.
			if (newRelativesRefs.equals(currentRelativesRefs))
				{
				highlight();
				return;
				}
			logger.debug("Operand.updateRelativesRefs("
			    + anchorRefs.toCodeString() + ")");
			logger.debug("BEFORE");
			logger.debug(this);

			// The old length is kept because the old text is removed only after the new text is
			// inserted.
			String previousStringRepresentation = currentStringRepresentation;
			currentRelativesRefs = newRelativesRefs;
			currentStringRepresentation = '<' + newRelativesRefs.toShortString() + '>';

			// Goes through PlainDocument directly, so the operand checks, bracket rejection and
			// text events of this class's overrides do not apply to the rewrite. The new text goes
			// in front of the old text, the old text is then removed from just behind it, and the
			// position is recreated at the start of the new text.
			int offset = position.getOffset();
			EquationDocument.super.insertString(offset, currentStringRepresentation, null);
			EquationDocument.super.remove(offset + currentStringRepresentation.length(),
			    previousStringRepresentation.length());
			position = createPosition(offset);
			highlight();
			}

		private void highlight() throws BadLocationException
			{
			// With no highlighter set, operands are never highlighted.
			if (highlighter == null)
				return;
			if (highlightTag != null)
				highlighter.removeHighlight(highlightTag);
			// Covers the span minus its brackets: "<ab>" at 10 is highlighted from 11 up to 13,
			// that is "ab".
			highlightTag = highlighter.addHighlight(position.getOffset() + 1,
			    position.getOffset() + currentStringRepresentation.length() - 1, highlightPainter);
			}

		public void removeHightlight()
			{
			if (highlighter == null)
				return;
			if (highlightTag != null)
				highlighter.removeHighlight(highlightTag);
			}

		@Override
		public String toString()
			{
			StringBuilder sb = new StringBuilder();
			sb.append("Operand \n");
			sb.append("  absRefs=" + absoluteRefs.toCodeString() + "\n");
			sb.append("  currRelRefs=" + currentRelativesRefs.toCodeString() + "\n");
			sb.append("  position.offset=" + position.getOffset() + "\n");
			sb.append("  " + (highlightTag != null ? "highlighted" : "not highlighted") + "\n");
			return sb.toString();
			}

		}

	/**
	 * Property name of the events fired after each edit; old and new values are the full document
	 * text.
	 */
	public static final String PROPERTY_TEXT = "text";
	/**
	 * Operands in insertion order, not text order; the array is replaced whole on every addition
	 * or removal.
	 */
	private Operand[] operands;
	private final PropertyChangeSupport propertyChangeSupport;

	public EquationDocument()
		{
		super();
		operands = new Operand[0];
		propertyChangeSupport = new PropertyChangeSupport(this);
		}

	public void addPropertyChangeListener(PropertyChangeListener listener)
		{
		propertyChangeSupport.addPropertyChangeListener(listener);
		}

	public void removePropertyChangeListener(PropertyChangeListener listener)
		{
		propertyChangeSupport.removePropertyChangeListener(listener);
		}

	private Highlighter highlighter = null;
	private Highlighter.HighlightPainter highlightPainter = null;

	/**
	 * Later highlight calls draw with these; passing a null highlighter turns drawing off.
	 */
	public void setHighlighter(Highlighter newHighlighter,
	    Highlighter.HighlightPainter newHighlightPainter)
		{
		highlighter = newHighlighter;
		highlightPainter = newHighlightPainter;
		}

	public AbsoluteRefsSet getOperandsAbsoluteRefsSet()
		{
		AbsoluteRefsSet result = new AbsoluteRefsHashSet();
		for (int i = 0; i < operands.length; i++)
			result.add(operands[i].getAbsoluteRefs());
		return result;
		}

	/**
	 * Keys are the displayed operand strings, so two operands shown with the same string share one
	 * entry and the later one wins.
	 */
	public Map<String, RelativesRefs> getSymbolMap()
		{
		Map<String, RelativesRefs> result = new HashMap<String, RelativesRefs>();
		for (int i = 0; i < operands.length; i++)
			{
			result.put(operands[i].getStringRepresentation(), operands[i].getRelativesRefs());
			}
		return result;
		}

	/**
	 * Rewrites every operand relative to anchorRefs; a BadLocationException goes to the error
	 * handler instead of being thrown.
	 */
	public void setAnchorRefs(AbsoluteRefs anchorRefs)
		{
		try
			{
			updateOperandsRelativesRefs(anchorRefs);
			}
		catch (BadLocationException e)
			{
			JanisErrorHandler.catchError(e);
			}
		}

	public void insertOperand(int offset, AbsoluteRefs operandAbsRefs) throws BadLocationException
		{
		Trace.user.info("EquationDocument: insertOperand(offset=" + offset + ", " + operandAbsRefs.toCodeString() + ")");
		logger.debug("insertOperand(caretPosition=" + offset + ", operandAbsRefs="
		    + operandAbsRefs + ")");
		String oldText = getText(0, getLength());
		if (logger.isDebugEnabled())
			DEBUG("insertOperand before");
		// Rejects offsets strictly inside an existing operand; its boundaries are allowed.
		for (int i = 0; i < operands.length; i++)
			if (operands[i].intersect(offset))
				throw new BadLocationException("Can't insert operand here", offset);

		RelativesRefs operandsCommonRefs;
		// With no other operand, the shared references are the new operand's parent; otherwise
		// they are what all operands, the new one included, have in common.
		if (operands.length <= 0)
			operandsCommonRefs = new RelativesRefs(operandAbsRefs.getParentAbsoluteRefs());
		else
			{
			AbsoluteRefsSet operandsAbsoluteRefsSet = getOperandsAbsoluteRefsSet();
			operandsAbsoluteRefsSet.add(operandAbsRefs);
			operandsCommonRefs = operandsAbsoluteRefsSet.getCommonRelativesRefs();
			}
		RelativesRefs operandRelativesRefs = operandAbsRefs.substractRelativesRefs(operandsCommonRefs);
		String newOperandString = relRefsToStringRepresentation(operandRelativesRefs);

		// Create Operand
		Operand newOperand = new Operand(operandAbsRefs, operandRelativesRefs);
		// The operand is added before its text exists; its null position keeps intersect and the
		// offset-0 fix in insertStringImpl from treating it as placed.
		Operand[] newOperands = new Operand[operands.length + 1];
		System.arraycopy(operands, 0, newOperands, 0, operands.length);
		newOperands[operands.length] = newOperand;
		operands = newOperands;

		// insertStringImpl is used rather than insertString because the operand string holds
		// brackets that insertString rejects, and only one text event should fire for the whole
		// operation.
		insertStringImpl(offset, newOperandString, null);
		Position operandPosition = createPosition(offset);
		newOperand.setPosition(operandPosition);
		// The shared references may have narrowed, so every operand, the new one included, is
		// rewritten against them.
		updateOperandsRelativesRefs(operandsCommonRefs);

		if (logger.isDebugEnabled())
			DEBUG("insertOperand after");
		propertyChangeSupport.firePropertyChange(PROPERTY_TEXT, oldText, getText(0, getLength()));
		traceUser();
		}

	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
		{
		logger.debug("insertString(offset=" + offset + ", s=" + s + ")");
		// Brackets could imitate an operand, so typed or pasted text containing them is refused
		// before any change.
		preventPastingOrTypingOperands(offset, s);
		String oldText = getText(0, getLength());
		insertStringImpl(offset, s, attributeSet);
		propertyChangeSupport.firePropertyChange(PROPERTY_TEXT, oldText, getText(0, getLength()));
		traceUser();
		}

	public void insertStringImpl(int offset, String s, AttributeSet attributeSet) throws BadLocationException
		{
		logger.debug("insertStringImpl(offset=" + offset + ", s=" + s + ")");
		if (logger.isDebugEnabled())
			DEBUG("insertString before");
		for (int i = 0; i < operands.length; i++)
			if (operands[i].intersect(offset))
				throw new BadLocationException("Can't insert text here", offset);
		super.insertString(offset, s, attributeSet);
		// An operand starting at 0 still reads 0 after text is inserted at 0, so its position is
		// recreated just after the inserted text; operands without a position yet are skipped.
		if (offset == 0)
			for (int i = 0; i < operands.length; i++)
				if (operands[i].getPosition() != null
				    && operands[i].getPosition().getOffset() == 0)
					operands[i].setPosition(createPosition(s.length()));
		if (logger.isDebugEnabled())
			DEBUG("insertString after");
		}

	@Override
	public void remove(int offset, int length) throws BadLocationException
		{
		logger.debug("remove(offset=" + offset + ", length=" + length + ")");
		String oldText = getText(0, getLength());
		removeImpl(offset, length);
		propertyChangeSupport.firePropertyChange(PROPERTY_TEXT, oldText, getText(0, getLength()));
		traceUser();
		}

	public int removeImpl(int offset, int length) throws BadLocationException
		{
		logger.debug("removeImpl(offset=" + offset + ", length=" + length + ")");
		if (logger.isDebugEnabled())
			DEBUG("remove before");

		// Check for concerned operands
		boolean[] operandsToRemove = new boolean[operands.length];
		// remove begin and end
		int rmB = offset;
		// The range [rmB, rmE) to remove is widened into nRmB and nRmE so that any operand it
		// overlaps is removed entirely.
		int rmE = offset + length;
		int nRmB = rmB;
		int nRmE = rmE;
		for (int i = 0; i < operands.length; i++)
			{
			int opB = operands[i].getPosition().getOffset();
			int opE = opB + operands[i].getStringRepresentation().length();
			// Overlap test on half-open ranges, and an empty removal never matches; removing
			// offset 3 length 1 in "a+<x>" overlaps the operand at [2,5) and widens the removal to
			// [2,5).
			if (rmB < rmE && rmB < opE && rmE > opB)
				{ // must remove this operand
				operandsToRemove[i] = true;
				nRmB = Math.min(nRmB, opB);
				nRmE = Math.max(nRmE, opE);
				}
			}
		int nOffset = nRmB;
		int nLength = nRmE - nRmB;

		// Nothing to remove, so the offset is returned unchanged.
		if (nLength <= 0)
			return offset;

		// Remove the operands in array

		Operand[] newOperands = new Operand[operands.length];
		int iNew = 0;
		for (int i = 0; i < operandsToRemove.length; i++)
			{
			// Removed operands lose their highlight because their text goes away.
			if (operandsToRemove[i] == true)
				operands[i].removeHightlight();
			else
				newOperands[iNew++] = operands[i];
			}
		operands = new Operand[iNew];
		System.arraycopy(newOperands, 0, operands, 0, iNew);

		// New remove on buffer
		super.remove(nOffset, nLength);

		if (operands.length > 0)
			{
			// Update relatives refs of the remaining operands
			AbsoluteRefsSet operandsAbsoluteRefsSet = getOperandsAbsoluteRefsSet();

			RelativesRefs operandsCommonRefs;
			// The set holds distinct references, so several operands on one reference count as one
			// and take its parent as shared references, as insertOperand does for a lone operand.
			if (operandsAbsoluteRefsSet.size() <= 1)
				operandsCommonRefs = new RelativesRefs(operandsAbsoluteRefsSet.iterator().next()
				    .getParentAbsoluteRefs());
			else
				operandsCommonRefs = operandsAbsoluteRefsSet.getCommonRelativesRefs();

			// A position tracks the removal point while operand texts before it may change length
			// during the refresh, so the returned offset stays correct for replace.
			// An operand starting at the removal point is rewritten there, so its own position
			// gives the point then.
			Position removeOffset = createPosition(nOffset);
			Operand nextOperand = null;
			for (int i = 0; i < operands.length; i++)
				if (operands[i].getPosition().getOffset() == nOffset)
					nextOperand = operands[i];
			updateOperandsRelativesRefs(operandsCommonRefs);
			nOffset = nextOperand != null ? nextOperand.getPosition().getOffset() : removeOffset.getOffset();
			}
		if (logger.isDebugEnabled())
			DEBUG("remove after");
		// The offset at which replace inserts its text.
		return nOffset;
		}

	@Override
	public void replace(int offset, int length, String text, AttributeSet attrs)
	    throws BadLocationException
		{
		logger.debug("replace(offset=" + offset + ", length=" + length + ", text=" + text
		    + ")");
		preventPastingOrTypingOperands(offset, text);
		String oldText = getText(0, getLength());
		// removeImpl may widen the removal to whole operands and resize operands before it, so the
		// insertion uses its returned offset rather than the original one.
		offset = removeImpl(offset, length);
		insertStringImpl(offset, text, attrs);
		// One event covers both the removal and the insertion.
		propertyChangeSupport.firePropertyChange(PROPERTY_TEXT, oldText, getText(0, getLength()));
		traceUser();
		}

	private void updateOperandsRelativesRefs(AbstractRefs anchorRefs) throws BadLocationException
		{
		for (int i = 0; i < operands.length; i++)
			operands[i].updateRelativesRefs(anchorRefs);
		}

	private static String relRefsToStringRepresentation(RelativesRefs relRefs)
		{
		return '<' + relRefs.toShortString() + '>';
		}

	/**
	 * The reported offset is that of the first '<' in the text to insert, or of the first '>' if
	 * there is no '<'.
	 */
	private static void preventPastingOrTypingOperands(int offset, String textToInsert)
	    throws BadLocationException
		{
		if (textToInsert.indexOf('<') >= 0)
			throw new BadLocationException("Cannot paste operands", offset
			    + textToInsert.indexOf('<'));
		if (textToInsert.indexOf('>') >= 0)
			throw new BadLocationException("Cannot paste operands", offset
			    + textToInsert.indexOf('>'));
		}

	/**
	 * Logs the text with each operand's opening and closing bracket turned into '{' and '}', so
	 * "a+<x>" becomes "a+{x}"; the bounds checks skip indexes outside the text.
	 */
	private void traceUser()
		{
		int length = getLength();
		try
			{
			StringBuffer sb=new StringBuffer(getText(0, length));
			for (int i = 0; i < operands.length; i++)
				{
				int begin=operands[i].getPosition().getOffset();
				int end=begin + operands[i].getStringRepresentation().length()-1;
				if (begin>=0 && begin<sb.length())
						sb.setCharAt(begin, '{');
				if (end>=0 && end<sb.length())
					sb.setCharAt(end, '}');
				}
			Trace.user.info("EquationDocument="+sb);
			} catch (BadLocationException e)
			{
			logger.error("Can't call getText(0, getLength())",e);
			}
		}
	
	/**
	 * Logs the text boxed one character per cell, then for each operand a row with 'x' under its
	 * characters, two columns per character, followed by its string, [start,end) and highlight
	 * state; the operand rows are dropped if any position is unset.
	 */
	private void DEBUG(String t)
		{
		logger.debug("------ " + t + "------------");
		int length = getLength();
		String txt;
		try
			{
			txt = getText(0, length);
			}
		catch (BadLocationException e)
			{
			logger.debug("getText failed", e);
			return;
			}
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append('+');
		for (int i = 0; i < length; i++)
			{
			sb.append('-');
			sb.append('+');
			}
		logger.debug(sb);

		sb = new StringBuilder();
		sb.append('|');
		for (int i = 0; i < length; i++)
			{
			sb.append(txt.charAt(i));
			sb.append('|');
			}
		logger.debug(sb);

		sb = new StringBuilder();
		sb.append('+');
		for (int i = 0; i < length; i++)
			{
			sb.append('-');
			sb.append('+');
			}
		logger.debug(sb);

		boolean positionsSet = true;
		for (int i = 0; i < operands.length; i++)
			if (operands[i].getPosition() == null)
				{
				logger.debug("Position not set for operands[" + i + "]");
				positionsSet = false;
				}
		if (positionsSet)
			{
			for (int i = 0; i < operands.length; i++)
				{
				sb = new StringBuilder();
				int opB = operands[i].getPosition().getOffset();
				int opE = opB + operands[i].getStringRepresentation().length();
				for (int j = 0; j < length; j++)
					{
					char c = opB <= j && j < opE ? 'x' : ' ';
					sb.append(' ');
					sb.append(c);
					}
				sb.append(' ');
				sb.append(operands[i].getStringRepresentation());
				sb.append(" [").append(opB).append(',').append(opE).append(']');
				sb.append(' ').append(operands[i].highlightTag != null ? "highlighted" : "NOT highlighted");
				logger.debug(sb);
				}
			}
		}

	}
