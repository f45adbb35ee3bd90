/*
 * Parses one fixed-width numeric field, such as an 11-column ENDF float, into a BigDecimal. It
 * skips leading blanks, reads an optional sign, then digits with at most one dot, counting
 * significant digits in prec and digits after the dot in scl. An exponent may follow with or
 * without an 'e' or 'E', so "1.5E+3" and "1.234567+5" are both read, and blanks may sit around its
 * parts. The exponent is subtracted from the scale. The unscaled value comes from a long for short
 * fields or from the stored digit characters for long ones.
 */
package org.brametro.janis.format.endf.filters;

import java.math.BigDecimal;
import java.math.BigInteger;

public class E11dot03 {
    /**
     * A field of at most 18 characters holds at most 18 digits, so its value stays below 10^18 and
     * fits in a long without overflow.
     */
    private static final int MAX_COMPACT_DIGITS = 18;

    /**
     * Uses the string's default-charset bytes, with its char length as the field length.
     */
    public static BigDecimal parseAsBigDecimal(String s) {
        return parseAsBigDecimal(s.getBytes(), 0, s.length());
    }

    public static BigDecimal parseAsBigDecimal(byte in[], int offset, int len) {
        // Rejects a range that starts before the array or ends past it.
        if ((offset + len) > in.length || offset < 0) {
            throw new NumberFormatException();
        }

        while (len > 0 && in[offset] == ' ') {
            offset++;
            len--;
        }
        // A field made only of blanks, or an empty one, gives zero rather than an error.
        if (len == 0) {
            return BigDecimal.ZERO;
        }

        // Leading zeros are not counted, except that a value whose digits are all zero counts as
        // one significant digit.
        int prec = 0;             // record precision value
        int scl = 0;              // record scale value
        long rs = 0;              // the compact value in long
        BigInteger rb = null;     // the inflated BigInteger value

        try {

            boolean isneg = false;
            if (in[offset] == '-') {
                isneg = true;
                offset++;
                len--;
            } else if (in[offset] == '+') {
                offset++;
                len--;
            }
            boolean dot = false;
            long exp = 0;
            byte c = 0;
            // Here len excludes the sign but still counts the dot, exponent and blanks, so it is
            // an upper bound on the number of digits.
            boolean isCompact = (len <= MAX_COMPACT_DIGITS);
            // Longer fields keep their digits in coeff[] instead of a long
            byte coeff[] = isCompact ? null : new byte[len];
            int idx = 0;

            while (true) {
                while (len > 0) {
                    c = in[offset];
                    if (c >= '0' && c <= '9') {
                        if (isCompact) {
                            int digit = c - '0';
                            // Leading zeros only set prec to 1 and leave rs at 0, while zeros
                            // after a non-zero digit scale rs. For "007.50", rs ends as 750 with
                            // prec 3 and scl 2, which gives 7.50.
                            if (digit == 0) {
                                if (prec == 0) {
                                    prec = 1;
                                } else if (rs != 0) {
                                    rs *= 10;
                                    prec++;
                                }
                            } else {
                                // The first non-zero digit after only leading zeros takes over the
                                // 1 those zeros set, so it is not counted twice.
                                if (prec != 1 || rs != 0) {
                                    prec++;
                                }
                                rs = rs * 10 + digit;
                            }
                        } else {
                            // Counting is the same as in the compact branch, but the digits are
                            // stored as characters. A leading zero is written at coeff[0] without
                            // advancing idx, so the first non-zero digit overwrites it, and an
                            // all-zero value keeps a single '0'.
                            if (c == '0') {
                                if (prec == 0) {
                                    prec = 1;
                                    coeff[idx] = c;
                                } else if (idx != 0) {
                                    coeff[idx++] = c;
                                    prec++;
                                }
                            } else {
                                if (prec != 1 || idx != 0) {
                                    prec++;
                                }
                                coeff[idx++] = c;
                            }
                        }
                        // Every digit after the dot, including leading zeros as in "0.05", adds
                        // one to the scale.
                        if (dot) {
                            scl++;
                        }
                        offset++;
                        len--;
                        continue;
                    }
                    if (c == '.') {
                        if (dot) {
                            throw new NumberFormatException("more than one dot");
                        }
                        dot = true;
                        offset++;
                        len--;
                        continue;
                    }
                    // Any other character ends the mantissa and is treated as the start of an
                    // exponent or of trailing blanks.
                    break;
                }
                if (len == 0) {
                    // no exponent part
                    break;
                }
                // The last byte is kept in c. A field that ends in blanks therefore reaches the
                // exponent loop with c == ' ', and exp stays 0.
                while (len > 1 && c == ' ') {
                    c = in[++offset];
                    len--;
                }
                if (c != 'e' && c != 'E' && c != '+' && c != '-' && c < '0' && c > '9') {
                    throw new NumberFormatException("unexpected character while looking for exponent");
                }
                // The marker is optional, because ENDF style writes the exponent sign right after
                // the mantissa.
                if (c == 'e' || c == 'E') {
                    c = in[++offset];
                    len--;
                    while (len > 1 && c == ' ') {
                        c = in[++offset];
                        len--;
                    }
                }
                boolean negexp = (c == '-');
                // skip sign if any
                if (negexp || c == '+') {
                    c = in[++offset];
                    len--;
                }
                while (len > 1 && c == ' ') {
                    c = in[++offset];
                    len--;
                }
                if (len <= 0) {
                    throw new NumberFormatException("no exponent digits");
                }
                // skip leading zeros in the exponent
                while (len > 10 && Character.digit(c, 10) == 0) {
                    c = in[++offset];
                    len--;
                }
                if (len > 10) {
                    throw new NumberFormatException("too many non zero exponent digits");
                }

                // c now holds first digit of exponent
                while (true) {
                    int v;
                    if (c >= '0' && c <= '9') {
                        v = c - '0';
                    } else if (c == ' ') {
                        break;
                    } else {
                        throw new NumberFormatException("unexpected character in exponent");
                    }
                    // exp is a long, so up to 10 digits can build up without overflow before the
                    // int check below.
                    exp = exp * 10 + v;
                    if (len == 1) {
                        break; // that was the last digit
                    }
                    c = in[++offset];
                    len--;
                }
                // No more digits in the exponent: apply its sign
                if (negexp)
                    exp = -exp;
                // Check that the exponent fits in an int
                if ((int) exp != exp) {
                    throw new NumberFormatException("exponent overflow");
                }
                break;
            }
            if (prec == 0) {
                throw new NumberFormatException();
            }
            if (exp != 0) {
                // For "1.234567+5", rs is 1234567, scl is 6 and exp is 5, so scl becomes 1 and the
                // result is 123456.7.
                long adjustedScale = scl - exp;
                if (adjustedScale > Integer.MAX_VALUE ||
                        adjustedScale < Integer.MIN_VALUE)
                    throw new NumberFormatException("Scale out of range.");
                scl = (int) adjustedScale;
            }
            if (isCompact) {
                rs = isneg ? -rs : rs;
                rb = BigInteger.valueOf(rs);
            } else {
                // Create the BigInteger value from the stored digits
                char quick[];
                if (!isneg) {
                    quick = new char[prec];
                    int iEnd = Math.min(prec, coeff.length);
                    for (int i = 0; i < iEnd; i++) {
                        quick[i] = (char) coeff[i];
                    }
                } else {
                    // The '-' is put in front so that BigInteger parses the sign along with the
                    // stored digits.
                    quick = new char[prec + 1];
                    quick[0] = '-';
                    for (int i = 1; i < quick.length; i++) {
                        quick[i] = (char) coeff[i - 1];
                    }
                }
                rb = new BigInteger(new String(quick));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new NumberFormatException();
        } catch (NegativeArraySizeException e) {
            throw new NumberFormatException();
        }
        // The value is rb × 10^-scl.
        return new BigDecimal(rb, scl);
    }

}
