package org.brametro.janis.format.endf.filters;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * This class contains an efficient parser of decimal numbers into java.math.BigDecimal.
 * It is designed to handle "E"-only numbers, where the exponent indicator may be omitted
 * and the exponent may be padded with leading zeros.
 * </p>
 **/
public class E11dot03
{
	private static final int MAX_COMPACT_DIGITS = 18;

	/**
	 * <p>
	 * Returns a decimal value (exact) of the string passed as argument.
	 * The argument is in exponential notation (using E, e, or only the exponent sign).
	 * There is no limit on the coefficient size.
	 * The exponent must fit in 32 bits.
	 * </p><p>
	 * Throws NumberFormatException if the numeric value is badly formed.
	 * </p>
	 * @param s the string to be converted.
	 * @return a decimal value corresponding to the argument.
	 */
	public static BigDecimal parseAsBigDecimal(String s)
	{
		// US_ASCII turns each char into one byte, so s.length() is also the byte count.
		return parseAsBigDecimal(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
	}

	public static BigDecimal parseAsBigDecimal(byte[] input, int offset, int length)
	{
		if ( (offset+length > input.length) || (offset < 0) )
			throw new NumberFormatException();
		// Leading blanks are skipped, and an all-blank field reads as zero rather than failing.
		for (;length>0 && input[offset]==' ';offset++,length--);
		if (length == 0)
			return BigDecimal.ZERO;
		// A short mantissa is accumulated in a long, a longer one is parsed through a BigInteger.
		int precision = 0; // 0 not seen, 1 for initial (avoided) zeros, then 2 and above (needed zeros included)
		// Counts digits after the dot, leading zeros included: "0.05" gives scale 2 and
		// coefficient 5, that is 0.05.
		int scale = 0;
		long compact = 0;
		BigInteger result = null;
		try
		{
			boolean isneg = false;
			if (input[offset] == '-')
			{
				isneg = true;
				offset++;
				length--;
			}
			else if (input[offset] == '+')
			{
				offset++;
				length--;
			}
			boolean dot = false;
			long exp = 0;
			// The test uses every remaining byte, exponent included. Eighteen decimal digits
			// always fit in a long, so this is a safe bound.
			boolean isCompact = (length <= MAX_COMPACT_DIGITS); // true if the coefficient can be handled in a 64 bits long
			byte[] coeff = isCompact ? null : new byte[length];
			int idx = 0;
			for (;;)
			{
				if (length > 0)
				{
					byte c = input[offset];
					if (c>='0' && c<='9')
					{
						if (isCompact)
						{
							int digit = c-'0';
							// Leading zeros add nothing to compact. Zeros after a significant
							// digit shift it by ten.
							if (digit == 0)
							{
								if (precision==0)
									precision = 1;
								else if (compact != 0)
								{
									compact *= 10;
									precision++;
								}
							}
							else
							{
								// The first nonzero digit after leading zeros keeps precision at
								// 1, because the zero mark already counted one slot.
								if (precision != 1 || compact != 0)
									precision++;
								compact = compact * 10 + digit;
							}
						}
						else // coefficient too long to be stored into 64 bits
						{
							if (c == '0')
							{
								// A lone leading zero is kept at coeff[0] without advancing idx.
								// An all-zero mantissa still yields "0", and a later nonzero digit
								// overwrites it.
								if (precision == 0)
								{
									coeff[idx] = c;
									precision = 1;
								}
								else
								{
									if (idx!=0)
									{
										coeff[idx++] = c;
										precision++;
									}
								}
							}
							else
							{
								if (precision != 1 || idx!=0)
									precision++;
								coeff[idx++] = c;
							}
						}
						if (dot)
							scale++;
						offset++;
						length--;
					}
					else if (c == '.')
					{
						if (dot)
						{
							throw new NumberFormatException("more than one dot");
						}
						dot = true;
						offset++;
						length--;
					}
					else // no more mantissa digits
					{
						// whitespace?
						for (;length>1 && c==' ';)
						{
							offset++;
							c = input[offset];
							length--;
						}
						if (c != 'e' && c != 'E' && c != '+' && c != '-' && c < '0' && c > '9')
							throw new NumberFormatException("unexpected character while looking for exponent");
						// exponent part
						if (c == 'e' || c == 'E')
						{
							offset++;
							c = input[offset];
							length--;
							// whitespace?
							for (;length>1 && c==' ';)
							{
								offset++;
								c = input[offset];
								length--;
							}
						} // else no exponent indicator !!!
						boolean negexp = (c == '-');
						if (negexp || c == '+')
						{
							offset++;
							c = input[offset];
							length--;
						}
						// just after the exponent sign and before possible padding
						// whitespace?
						for (;length>1 && c==' ';)
						{
							offset++;
							c = input[offset];
							length--;
						}
						if (length <= 0)
							throw new NumberFormatException("no exponent digits");
						// exponent must be at most on 32 bits, but may have initial padding: consider it first
						for (;(length>10) && (Character.digit(c, 10)==0);) // with up to ten "technical" zeros inserted
						{
							// to pad the exponent to more than 32 bits, just don't care
							offset++;
							c = input[offset];
							length--;
						}
						// if we arrive here and length is still (long) and the first digit not a zero, it will fail...
						if (length > 10)
						{
							// cannot accept more 10 digits even zero filled (to keep the max value within 32 bits)
							throw new NumberFormatException("too many non zero exponent digits");
						}
						// working with a long to detect overflow;
						// whitespace is accepted as the end of the exponent
						for (;;) // with up to 10 digits needed this time
						{
							if (c<'0' || c>'9')
							{
								if (c == ' ')
									break; // OK: whitespace accepted as the end symbol
								else
									throw new NumberFormatException("unexpected character in exponent");
							}
							int v = c - '0';
							exp = exp*10+v;
							// The last byte of the field ends the exponent without advancing past
							// the array.
							if (length==1)
								break;
							offset++;
							c = input[offset];
							length--;
						}
						if (negexp)
							exp = -exp;
						if ((int)exp != exp)
						{
							throw new NumberFormatException("exponent overflow");
						}
						break;
					}
				}
				else // length == 0 -> end of String
					break;
			}
			// No mantissa digit was seen, as in "." or "+E5".
			if (precision == 0 )
				throw new NumberFormatException();
			if (exp != 0) // no need to handle scale if zero exponent
			{
				// The exponent is folded into the scale: "1.5-3" gives scale 1-(-3)=4, so 15 x
				// 10^-4 = 0.0015.
				long adjustedScale = (scale - exp);
				if (adjustedScale > Integer.MAX_VALUE || adjustedScale < Integer.MIN_VALUE)
					throw new NumberFormatException("Scale out of range.");
				scale = (int) adjustedScale;
			}
			if (isCompact)
			{
				// The sign is applied only after all digits are accumulated. Compact is never
				// negative before this line, and its negation cannot overflow.
				compact = isneg ? - compact : compact;
				result = BigInteger.valueOf(compact);
			}
			else
			{
				char quick[];
				if (!isneg)
				{
					quick = new char[precision]; // should be on the fly
					int iEnd = Math.min(precision,coeff.length);
					for (int i=0;i<iEnd;i++)
						quick[i] = (char) coeff[i];
				}
				else
				{
					quick = new char[precision+1];
					quick[0] = '-';
					for (int i=1;i<quick.length;i++)
						quick[i] = (char) coeff[i-1];
				}
				result = new BigInteger(new String(quick));
			}
		}
		catch (ArrayIndexOutOfBoundsException|NegativeArraySizeException e)
		{
			// Reading past the field end, or a negative length, is reported as
			// NumberFormatException with the original error as cause.
			throw (NumberFormatException)new NumberFormatException().initCause(e);
		}

		BigDecimal bigDec = new BigDecimal(result, scale);
		return bigDec;
	}
}
