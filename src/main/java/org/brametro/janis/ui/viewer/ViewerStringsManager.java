package org.brametro.janis.ui.viewer;

import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.FontToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Builds the texts of a viewer (titles, legends) from the refs of the data it shows. Templates
 * hold tokens "&lt;name&gt;" replaced by values: the parts of the refs common to all the data
 * ("&lt;base&gt;", "&lt;datatype&gt;", "&lt;library&gt;", "&lt;category&gt;", "&lt;material&gt;", "&lt;reaction&gt;",
 * "&lt;data&gt;"), the title of the data ("&lt;title&gt;", when all have the same) and the viewer name
 * ("&lt;viewer&gt;"); a part that differs between the data becomes empty. The legend of each data
 * shows the parts of its refs that differ from the other data, unless a manual legend is set.
 */
public abstract class ViewerStringsManager implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /** Template tokens of the refs levels, by level (connection, datatype, dataset, category, material, datablock). */
    private static final String[] LEVEL_TOKENS = { "base", "datatype", "library", "category", "material", "reaction" };
    /**
     * Levels from this index up are the data ids, which are gathered into the "<data>" token.
     */
    private static final int NB_FIXED_LEVELS = LEVEL_TOKENS.length;

    private final ViewerState viewerState;
    private final String viewerName;
    /** The refs of the data shown, with the title of their producers, in order of addition. */
    private final Map<AbsoluteRefs, String> producersTitles;

    public ViewerStringsManager(ViewerState viewerState, String viewerName) {
        this.viewerState = viewerState;
        this.viewerName = viewerName;
        // Insertion order is kept. Adding refs already present replaces their title but keeps
        // their place.
        this.producersTitles = new LinkedHashMap<AbsoluteRefs, String>();
    }

    public ViewerState getViewerState() {
        return viewerState;
    }

    public void addProducer(AbsoluteRefs refs, String title) {
        // A null title is stored as "", so getCommonTitle can compare titles with equals.
        producersTitles.put(refs, title == null ? "" : title);
    }

    public void removeProducer(AbsoluteRefs refs, String title) {
        // Only the refs matter; the title argument is ignored.
        producersTitles.remove(refs);
    }

    /** The refs of the data shown. */
    public AbsoluteRefsSet getProducersRefs() {
        // A new set is filled here, so changing the result does not change the data shown.
        AbsoluteRefsSet result = new AbsoluteRefsHashSet();
        result.addAll(producersTitles.keySet());
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Common and distinguishing parts of the refs
    // ---------------------------------------------------------------------------------------

    private int getMaxLength() {
        // 0 when no data is shown, so no data level is expanded.
        int max = 0;
        for (AbsoluteRefs refs : producersTitles.keySet())
            max = Math.max(max, refs.length());
        return max;
    }

    /** The id at that level shared by all the data, or null when they differ (or have none). */
    private JanisId getCommonId(int level) {
        // With no data the result is null. If the first data has no id at the level, any other
        // data that has one makes the result null too.
        JanisId common = null;
        boolean first = true;
        for (AbsoluteRefs refs : producersTitles.keySet()) {
            JanisId id = refs.getId(level);
            if (first) {
                common = id;
                first = false;
            } else if (common == null ? id != null : !common.equals(id)) {
                return null;
            }
        }
        return common;
    }

    /** The title shared by all the data, or "" when they differ. */
    private String getCommonTitle() {
        String common = null;
        // Titles are never null, so a null common means no title has been seen yet.
        for (String title : producersTitles.values()) {
            if (common == null) common = title;
            else if (!common.equals(title)) return "";
        }
        return (common == null) ? "" : common;
    }

    private static String idText(JanisId id) {
        return (id == null) ? "" : id.toShortString();
    }

    /**
     * Replaces the tokens of the parts common to all the data, then collapses the spaces left by
     * empty parts.
     */
    public String expandTemplateCommonRefsPart(String template) {
        String result = template;
        for (int level = 0; level < NB_FIXED_LEVELS; level++)
            result = expandTemplate(result, LEVEL_TOKENS[level], idText(getCommonId(level)));
        StringBuilder data = new StringBuilder();
        // Only shared data ids are joined. For example, with two shared data levels and one
        // differing level between them, "<data>" becomes "a b" with no double space.
        for (int level = NB_FIXED_LEVELS; level < getMaxLength(); level++) {
            JanisId id = getCommonId(level);
            if (id != null) {
                if (data.length() > 0) data.append(' ');
                data.append(id.toShortString());
            }
        }
        result = expandTemplate(result, "data", data.toString());
        result = expandTemplate(result, "title", getCommonTitle());
        result = expandTemplate(result, "viewer", viewerName);
        // With "<material> <reaction> <library>" and a differing reaction, "Fe  lib" becomes "Fe
        // lib". A single space may remain at either end, and line breaks are not touched.
        return result.replaceAll("[ \\t]{2,}", " ");
    }

    /** Replaces every "&lt;key&gt;" of the template by the value. */
    public String expandTemplate(String template, String key, String value) {
        if (template == null) return "";
        // A literal replace, not a regex, so characters in the key or value are not special.
        return template.replace("<" + key + ">", value == null ? "" : value);
    }

    /**
     * The parts of the data's refs that differ from the other data shown (library, material,
     * reaction...), or, for a data alone, its library, material, reaction and data ids.
     */
    public String getAutomaticLegendForData(RenderData renderData) {
        AbsoluteRefs refs = renderData.getDataRefs();
        List<String> parts = new ArrayList<String>();
        // Also true with no data shown. The legend is then built from the given refs alone.
        boolean alone = producersTitles.size() <= 1;
        for (int level = 0; level < refs.length(); level++) {
            JanisId id = refs.getId(level);
            if (id == null) continue;
            boolean show;
            // For a single data, base, datatype and category (levels 0, 1 and 3) are left out.
            if (alone) show = (level >= 2 && level != 3);
            else show = (level >= getMaxLength() || getCommonId(level) == null);
            if (show) parts.add(id.toShortString());
        }
        // When every level is shared, the whole refs are used, so the legend is not left empty.
        if (parts.isEmpty()) parts.add(refs.toShortString());
        return StringToolbox.join(" ", parts);
    }

    /** The legend the user gave the data, or null. */
    public String getManualLegendForData(RenderData renderData) {
        return renderData.getManualTitle();
    }

    public boolean isManualLegend(RenderData renderData) {
        return renderData.getManualTitle() != null;
    }

    /** Sets the legend of the data; null goes back to the automatic legend. */
    public void setManualLegendForData(RenderData renderData, String legend) {
        renderData.setManualTitle(legend);
    }

    /** The manual legend of the data if any, else its automatic legend. */
    public String getLegendForData(RenderData renderData) {
        String manual = getManualLegendForData(renderData);
        return (manual != null) ? manual : getAutomaticLegendForData(renderData);
    }

    /** The legend of a layer: its fixed values, with the variables symbols. */
    public String getLegendForRenderDataLayer(RenderDataLayer renderDataLayer, Variable xAxisVariable) {
        return getLegendForRenderDataLayer(renderDataLayer, xAxisVariable, true);
    }

    /**
     * The fixed values of the layer's variables other than the axis one, comma separated, each
     * given as "symbol=value" when withSymbols, else as the value only.
     */
    public String getLegendForRenderDataLayer(RenderDataLayer renderDataLayer, Variable xAxisVariable, boolean withSymbols) {
        RenderingDataParameters params = renderDataLayer.getRenderingDataParameters();
        StringBuilder sb = new StringBuilder();
        // No parameters gives an empty legend.
        if (params == null) return "";
        for (Variable v : params.getVariables()) {
            // The axis variable and free variables are skipped. Two fixed variables give "a=v1,
            // b=v2".
            if (v.equals(xAxisVariable) || !params.isVariableFixed(v)) continue;
            AbstractValue value = params.getVariableFixedValue(v);
            if (sb.length() > 0) sb.append(", ");
            if (withSymbols) sb.append(v.getSymbol()).append('=');
            sb.append(ValueFormat.format(value));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Texts of the settings
    // ---------------------------------------------------------------------------------------

    /**
     * The lines of a text: none when hidden; the automatic text wrapped to maxWidth; the manual
     * text wrapped when asked, else cut at its line breaks.
     */
    protected String[] getWrappedText(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings,
                                      TextSettings textSettings, String automaticText) {
        // Hiding wins over both automatic and manual text.
        if (!textSettings.isDisplay()) return new String[0];
        if (textSettings.isAutomatic())
            return FontToolbox.wrapString(g, automaticText, textBoxSettings.getFont(), maxWidth);
        String manualText = textSettings.getManualText();
        if (textSettings.isWrapManual())
            return FontToolbox.wrapString(g, manualText, textBoxSettings.getFont(), maxWidth);
        return splitLines(manualText);
    }

    /**
     * The lines of a text, without wrapping: the automatic text expanded, or the manual text, cut
     * at their line breaks.
     */
    protected String[] getText(TextSettings textSettings, String automaticText) {
        return splitLines(textSettings.isAutomatic() ? automaticText : textSettings.getManualText());
    }

    protected static String[] splitLines(String text) {
        if (text == null) return new String[0];
        // StringTokenizer drops empty tokens, so blank lines vanish. A line of only spaces stays
        // as "" after the trim, and a trailing "\r" is trimmed away.
        StringTokenizer st = new StringTokenizer(text, "\n");
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = st.nextToken().trim();
        return result;
    }

    /**
     * The short name of the viewer's tab: the material, reaction and library common to all the
     * data (those that are), else the viewer name.
     */
    public String getTabString() {
        // Any part that differs between the data disappears. The collapse and the trim then leave
        // "" when no part is shared.
        String s = expandTemplateCommonRefsPart("<material> <reaction> <library>").trim();
        return (s.length() > 0) ? s : viewerName;
    }
}
