package org.brametro.janis.format.nubase.data;

import java.io.Serializable;

/**
 * One decay mode of a NUBASE line, e.g. "B-=100", "A ?" or "B+n~0.3": decay code, relation
 * ('=', '~', '&lt;', '&gt;', '?') and intensity in percent.
 */
public class NubaseDecayMode implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    private final String nubaseString;
    private final String decayCode;
    private final String relation;
    private final String intensity;

    public NubaseDecayMode(String nubaseString) {
        this.nubaseString = nubaseString.trim();
        int end = 0;
        // The code ends at the first relation sign or space: "B+n~0.3" gives "B+n", and "A ?"
        // gives "A".
        while (end < this.nubaseString.length() && "=~<>? ".indexOf(this.nubaseString.charAt(end)) < 0) {
            end++;
        }
        this.decayCode = this.nubaseString.substring(0, end);
        String rest = this.nubaseString.substring(end).trim();
        int iValue = 0;
        // The relation is the whole run of signs and may be empty: "IT" gives no relation and no
        // intensity.
        while (iValue < rest.length() && "=~<>?".indexOf(rest.charAt(iValue)) >= 0) {
            iValue++;
        }
        this.relation = rest.substring(0, iValue);
        // The intensity may keep an uncertainty after a space, e.g. "90 3".
        this.intensity = rest.substring(iValue).trim();
    }

    public String getNubaseString() {
        return nubaseString;
    }

    /**
     * @return the decay code, e.g. "B-", "EC", "IT", "A", "SF", "2p"
     */
    public String getNubaseDecayCodeStr() {
        return decayCode;
    }

    /**
     * The mode with Greek letters and superscripts, e.g. "β⁻ 100%", "α ?".
     */
    public String toUnicodeShortString() {
        String code = decayCode.replace("B-", "\u03B2\u207B").replace("B+", "\u03B2\u207A").replace("e+", "e\u207A").replace("A", "\u03B1");
        StringBuilder sb = new StringBuilder(code);
        if (relation.indexOf('?') >= 0) {
            sb.append(" ?");
        }
        if (intensity.length() > 0) {
            sb.append(' ');
            // '=' and '?' are dropped, the '?' having been shown already: "A=90 3" gives "α 90%",
            // and "B-<5" gives "β⁻ <5%".
            String rel = relation.replace("=", "").replace("?", "");
            sb.append(rel);
            int iSpace = intensity.indexOf(' ');
            sb.append(iSpace < 0 ? intensity : intensity.substring(0, iSpace));
            sb.append('%');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return nubaseString;
    }
}
