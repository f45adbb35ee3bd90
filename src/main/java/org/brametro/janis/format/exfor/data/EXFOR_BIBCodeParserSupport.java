package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.format.exfor.EXFOR_Exception;

/**
 * Helpers shared by the parsers of BIB coded information.
 */
public class EXFOR_BIBCodeParserSupport {

	private EXFOR_BIBCodeParserSupport() {
	}

	/**
	 * Operands of a combination and the operators between them, e.g. "(A)+(B)/(C)" gives A, +, B,
	 * /, C.
	 */
	public static class Combination {
		private final List<String> operandsAndOperators;

		Combination(List<String> operandsAndOperators) {
			this.operandsAndOperators = operandsAndOperators;
		}

		/**
		 * Operands and operators alternate, starting and ending with an operand.
		 */
		public List<String> getOperandsAndOperators() {
			return Collections.unmodifiableList(operandsAndOperators);
		}

		public int getNbOperands() {
			// Rounds up for the alternating layout, e.g. A, +, B, /, C holds 5 items, so (5 + 1) /
			// 2 = 3 operands.
			return (operandsAndOperators.size() + 1) / 2;
		}

		public List<String> getOperands() {
			List<String> result = new ArrayList<String>();
			// Operands sit at even indices and operators at odd ones, since the list starts with
			// an operand.
			for (int i = 0; i < operandsAndOperators.size(); i += 2) {
				result.add(operandsAndOperators.get(i));
			}
			return result;
		}

		public List<String> getOperators() {
			List<String> result = new ArrayList<String>();
			for (int i = 1; i < operandsAndOperators.size(); i += 2) {
				result.add(operandsAndOperators.get(i));
			}
			return result;
		}

		@Override
		public String toString() {
			return operandsAndOperators.toString();
		}
	}

	/**
	 * Splits a combination of parenthesised operands separated by operators, e.g.
	 * "(J,PR,1,2,1990)=(R,XX-1,1991)". Each operand is returned without its outer parentheses.
	 * 
	 * @param exforString the coded text
	 * @param allowBareOperands whether an operand may be given without parentheses (it then ends
	 *            at the next operator character)
	 * @param offset index where the combination starts
	 */
	public static Combination parseCombination(String exforString, boolean allowBareOperands, int offset)
			throws EXFOR_Exception {
		List<String> result = new ArrayList<String>();
		int i = offset;
		final int length = exforString.length();
		// Alternates between reading one operand and one operator run, starting with an operand.
		boolean expectOperand = true;
		while (i < length) {
			final char ch = exforString.charAt(i);
			if (expectOperand) {
				if (ch == '(') {
					// Nested parentheses are matched, so "(A(B)C)" yields the operand "A(B)C" with
					// its inner parentheses kept.
					final int close = findClosingParenthesis(exforString, i);
					result.add(exforString.substring(i + 1, close));
					i = close + 1;
				} else if (allowBareOperands) {
					int j = i;
					// A bare operand stops at '(' or at any operator character; since space and
					// comma count as operators, it cannot hold them.
					while (j < length && !isOperatorCharacter(exforString.charAt(j)) && exforString.charAt(j) != '(') {
						j++;
					}
					// An operator character where an operand should start, e.g. "(A)++(B)" read as
					// bare, gives an empty operand, which is refused.
					if (j == i) {
						throw new EXFOR_Exception("Operand expected", exforString.substring(i));
					}
					result.add(exforString.substring(i, j));
					i = j;
				} else {
					throw new EXFOR_Exception("Opening parenthesis expected", exforString.substring(i));
				}
				expectOperand = false;
			} else {
				int j = i;
				// Consecutive operator characters form one operator, e.g. " + " becomes "+" after
				// trimming.
				while (j < length && exforString.charAt(j) != '(' && isOperatorCharacter(exforString.charAt(j))) {
					j++;
				}
				if (j == i) {
					throw new EXFOR_Exception("Operator expected", exforString.substring(i));
				}
				// A combination may not end on an operator, e.g. "(A)+".
				if (j >= length) {
					throw new EXFOR_Exception("Operand expected after operator", exforString);
				}
				final String operator = exforString.substring(i, j).trim();
				// A run made only of spaces trims to nothing, so "(A) (B)" is refused as lacking
				// an operator.
				if (operator.isEmpty()) {
					throw new EXFOR_Exception("Operator expected", exforString.substring(i));
				}
				result.add(operator);
				i = j;
				expectOperand = true;
			}
		}
		// Reached when offset is at or past the end of the string.
		if (result.isEmpty()) {
			throw new EXFOR_Exception("Empty combination", exforString);
		}
		return new Combination(result);
	}

	/**
	 * Index of the parenthesis closing the one at <code>openIndex</code>.
	 */
	public static int findClosingParenthesis(String str, int openIndex) throws EXFOR_Exception {
		// Counting starts at openIndex, so the opening parenthesis brings the level to 1; in
		// "(a(b)c)" the match is index 6.
		int level = 0;
		for (int i = openIndex; i < str.length(); i++) {
			final char ch = str.charAt(i);
			if (ch == '(') {
				level++;
			} else if (ch == ')') {
				level--;
				if (level == 0) {
					return i;
				}
			}
		}
		// Parentheses that never balance, e.g. "(A(B)", end here.
		throw new EXFOR_Exception("Missing closing parenthesis", str);
	}

	private static boolean isOperatorCharacter(char ch) {
		switch (ch) {
		case '+':
		case '-':
		case '*':
		case '/':
		case '=':
		case ',':
		case ' ':
			return true;
		default:
			return false;
		}
	}
}
