/*
 * Turns colours, strokes and fonts into single-line texts and reads them back, each writer paired
 * with a reader so that a value saved to XML can be restored. Writers return an empty string for
 * null, and readers return null for null or blank text, so an absent value survives the round
 * trip. Readers throw NumberFormatException on text they cannot parse.
 */
package org.brametro.janis.xml;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Text forms of colours and strokes in XML documents: a colour is "#RRGGBB" (or "#AARRGGBB"
 * when not opaque), a stroke "width|endcap|linejoin|miterlimit|dash1;dash2...|dashphase"
 * ("null" for no dash array), a font "name|style|size", as in the settings; an empty string
 * stands for null.
 */
public final class XMLHelpers
{
    private XMLHelpers()
    {
    }

    public static String colorToString(Color color)
    {
        if (color == null) {
            return "";
        }
        // An opaque colour drops the alpha byte: red gives "#ff0000", while the same red at alpha
        // 128 gives "#80ff0000".
        if (color.getAlpha() == 255) {
            return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
        }
        return String.format("#%02x%02x%02x%02x", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * @throws NumberFormatException if the text is not a colour
     */
    public static Color stringToColor(String str)
    {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        String s = str.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        // The text is parsed as a long so that eight hex digits with a high alpha byte, such as
        // "ff000000", still fit; the cast to int then keeps the ARGB bits.
        long v = Long.parseLong(s, 16);
        // More than six digits means an alpha byte is present, which the hasalpha constructor
        // reads; six digits give an opaque colour.
        if (s.length() > 6) {
            return new Color((int) v, true);
        }
        return new Color((int) v);
    }

    public static String strokeToString(BasicStroke stroke)
    {
        if (stroke == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Floats are appended in Float.toString form, which Float.parseFloat reads back unchanged;
        // a default BasicStroke(2f) gives "2.0|2|0|10.0|null|0.0".
        sb.append(stroke.getLineWidth()).append('|');
        sb.append(stroke.getEndCap()).append('|');
        sb.append(stroke.getLineJoin()).append('|');
        sb.append(stroke.getMiterLimit()).append('|');
        float[] dash = stroke.getDashArray();
        // The word "null" keeps this field non-empty and tells the reader to pass no dash array.
        if (dash == null) {
            sb.append("null");
        }
        else {
            for (int i = 0; i < dash.length; i++) {
                if (i > 0) {
                    sb.append(';');
                }
                sb.append(dash[i]);
            }
        }
        sb.append('|').append(stroke.getDashPhase());
        return sb.toString();
    }

    /**
     * @throws NumberFormatException if the text is not a stroke
     */
    public static BasicStroke stringToStroke(String str)
    {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        // The limit -1 keeps trailing empty fields, so the check for exactly six fields counts
        // every bar in the text.
        String[] parts = str.trim().split("\\|", -1);
        if (parts.length != 6) {
            throw new NumberFormatException("Bad stroke [" + str + "]");
        }
        float[] dash = null;
        // Any other text is split on ';', as in "4.0;2.0".
        if (!"null".equalsIgnoreCase(parts[4].trim())) {
            List<Float> list = new ArrayList<Float>();
            StringTokenizer st = new StringTokenizer(parts[4], ";");
            while (st.hasMoreTokens()) {
                list.add(Float.valueOf(st.nextToken().trim()));
            }
            dash = new float[list.size()];
            for (int i = 0; i < dash.length; i++) {
                dash[i] = list.get(i);
            }
        }
        // Cap and join codes are passed on as read; BasicStroke itself throws
        // IllegalArgumentException for codes or widths it does not accept.
        return new BasicStroke(Float.parseFloat(parts[0]), Integer.parseInt(parts[1].trim()),
            Integer.parseInt(parts[2].trim()), Float.parseFloat(parts[3]), dash, Float.parseFloat(parts[5]));
    }

    public static String fontToString(Font font)
    {
        if (font == null) {
            return "";
        }
        // The style is Font's int mask (PLAIN 0, BOLD 1, ITALIC 2) and the size is in whole
        // points, so "Dialog|1|12" is bold 12-point Dialog.
        return font.getName() + "|" + font.getStyle() + "|" + font.getSize();
    }

    /**
     * @throws NumberFormatException if the text is not a font
     */
    public static Font stringToFont(String str)
    {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        // The text is split without trimming, so the name keeps any spaces around it; only style
        // and size are trimmed.
        String[] parts = str.split("\\|", -1);
        if (parts.length != 3) {
            throw new NumberFormatException("Bad font [" + str + "]");
        }
        return new Font(parts[0], Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
