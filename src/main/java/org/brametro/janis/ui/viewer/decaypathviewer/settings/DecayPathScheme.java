/*
 * Groups the nine parts of a decay path scheme: page and title boxes, layout, cells, arrows, and
 * four color scales (branching, decay, continuous half life and discrete half life). Each part is
 * created with this scheme as its parent, either with defaults or as a copy of the matching part
 * of another scheme. initializeFromSettings and storeSettings hand each part its own sub-prefix,
 * so the whole scheme maps onto one tree of dotted keys. The color scales sit under a shared
 * "colors." branch. Each setter swaps in a whole part and reports it under that part's name.
 */
package org.brametro.janis.ui.viewer.decaypathviewer.settings;

import org.brametro.janis.ui.viewer.common.settings.AbstractSettings;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.settings.Settings;

public class DecayPathScheme extends AbstractSettings {

    public static final long serialVersionUID = 5350643909130537284L;

    private BoxSettings pageBox;
    private DecayPathTitleBoxSettings titleBox;
    private DecayPathLayoutSettings layout;
    private DecayPathCellsSettings cells;
    private DecayPathArrowsSettings arrows;
    private DecayPathColorScaleBranching colorScaleBranching;
    private DecayPathColorScaleDecay colorScaleDecay;
    private DecayPathColorScaleHalfLifeContinuous colorScaleHalfLifeContinuous;
    private DecayPathColorScaleHalfLifeDiscrete colorScaleHalfLifeDiscrete;

    /**
     * The two box parts get their names here; layout and the two half-life scales set their own
     * fixed names in their constructors.
     */
    public DecayPathScheme(AbstractSettings parentSettings) {
        super(parentSettings, "scheme");
        pageBox = new BoxSettings(this, "pageBox");
        titleBox = new DecayPathTitleBoxSettings(this, "titleBox");
        layout = new DecayPathLayoutSettings(this);
        cells = new DecayPathCellsSettings(this);
        arrows = new DecayPathArrowsSettings(this);
        colorScaleBranching = new DecayPathColorScaleBranching(this);
        colorScaleDecay = new DecayPathColorScaleDecay(this);
        colorScaleHalfLifeContinuous = new DecayPathColorScaleHalfLifeContinuous(this);
        colorScaleHalfLifeDiscrete = new DecayPathColorScaleHalfLifeDiscrete(this);
    }

    /**
     * Each part is rebuilt from toCopy's part with this scheme as parent, so none of the nine
     * fields refers to toCopy's objects. How deep each part copies depends on that part's own copy
     * constructor.
     */
    public DecayPathScheme(AbstractSettings parentSettings, DecayPathScheme toCopy) {
        super(parentSettings, "scheme");
        this.pageBox = new BoxSettings(this, toCopy.pageBox);
        this.titleBox = new DecayPathTitleBoxSettings(this, toCopy.titleBox);
        this.layout = new DecayPathLayoutSettings(this, toCopy.layout);
        this.cells = new DecayPathCellsSettings(this, toCopy.cells);
        this.arrows = new DecayPathArrowsSettings(this, toCopy.arrows);
        this.colorScaleBranching = new DecayPathColorScaleBranching(this, toCopy.colorScaleBranching);
        this.colorScaleDecay = new DecayPathColorScaleDecay(this, toCopy.colorScaleDecay);
        this.colorScaleHalfLifeContinuous = new DecayPathColorScaleHalfLifeContinuous(this, toCopy.colorScaleHalfLifeContinuous);
        this.colorScaleHalfLifeDiscrete = new DecayPathColorScaleHalfLifeDiscrete(this, toCopy.colorScaleHalfLifeDiscrete);
    }

    /**
     * The prefix must end with '.'; each part then gets the prefix plus its own segment. For
     * example, prefix "decaypathviewer.main.scheme." gives the layout zoom key
     * "decaypathviewer.main.scheme.layout.zoom".
     */
    @Override
    public void initializeFromSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should ends with '.'");
        }
        pageBox.initializeFromSettings(settings, prefix + "pageBox.");
        titleBox.initializeFromSettings(settings, prefix + "titleBox.");
        layout.initializeFromSettings(settings, prefix + "layout.");
        cells.initializeFromSettings(settings, prefix + "cells.");
        arrows.initializeFromSettings(settings, prefix + "arrows.");
        // The four color scales share the "colors." branch. For example, the first discrete
        // half-life color becomes "<prefix>colors.halfLifeDiscrete.color.0".
        colorScaleBranching.initializeFromSettings(settings, prefix + "colors.branching.");
        colorScaleDecay.initializeFromSettings(settings, prefix + "colors.decay.");
        colorScaleHalfLifeContinuous.initializeFromSettings(settings, prefix + "colors.halfLifeContinuous.");
        colorScaleHalfLifeDiscrete.initializeFromSettings(settings, prefix + "colors.halfLifeDiscrete.");
    }

    /**
     * Uses the same sub-prefixes as initializeFromSettings. A segment changed in one method must
     * be changed in the other, or stored schemes will no longer load.
     */
    @Override
    public void storeSettings(Settings settings, String prefix) {
        if (!prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix should ends with '.'");
        }
        pageBox.storeSettings(settings, prefix + "pageBox.");
        titleBox.storeSettings(settings, prefix + "titleBox.");
        layout.storeSettings(settings, prefix + "layout.");
        cells.storeSettings(settings, prefix + "cells.");
        arrows.storeSettings(settings, prefix + "arrows.");
        colorScaleBranching.storeSettings(settings, prefix + "colors.branching.");
        colorScaleDecay.storeSettings(settings, prefix + "colors.decay.");
        colorScaleHalfLifeContinuous.storeSettings(settings, prefix + "colors.halfLifeContinuous.");
        colorScaleHalfLifeDiscrete.storeSettings(settings, prefix + "colors.halfLifeDiscrete.");
    }

    public BoxSettings getPageBox() {
        return pageBox;
    }

    /**
     * Replaces the whole part; this method does not re-parent the new object, which keeps whatever
     * parent it was built with.
     */
    public void setPageBox(BoxSettings pageBox) {
        this.pageBox = pageBox;
        firePropertyChange("pageBox", pageBox);
    }

    public DecayPathTitleBoxSettings getTitleBox() {
        return titleBox;
    }

    public void setTitleBox(DecayPathTitleBoxSettings titleBox) {
        this.titleBox = titleBox;
        firePropertyChange("titleBox", titleBox);
    }

    public DecayPathLayoutSettings getLayout() {
        return layout;
    }

    public void setLayout(DecayPathLayoutSettings layout) {
        this.layout = layout;
        firePropertyChange("layout", layout);
    }

    public DecayPathCellsSettings getCells() {
        return cells;
    }

    public void setCells(DecayPathCellsSettings cells) {
        this.cells = cells;
        firePropertyChange("cells", cells);
    }

    public DecayPathArrowsSettings getArrows() {
        return arrows;
    }

    public void setArrows(DecayPathArrowsSettings arrows) {
        this.arrows = arrows;
        firePropertyChange("arrows", arrows);
    }

    public DecayPathColorScaleBranching getColorScaleBranching() {
        return colorScaleBranching;
    }

    public void setColorScaleBranching(DecayPathColorScaleBranching colorScaleBranching) {
        this.colorScaleBranching = colorScaleBranching;
        firePropertyChange("colorScaleBranching", colorScaleBranching);
    }

    public DecayPathColorScaleDecay getColorScaleDecay() {
        return colorScaleDecay;
    }

    public void setColorScaleDecay(DecayPathColorScaleDecay colorScaleDecay) {
        this.colorScaleDecay = colorScaleDecay;
        firePropertyChange("colorScaleDecay", colorScaleDecay);
    }

    public DecayPathColorScaleHalfLifeContinuous getColorScaleHalfLifeContinuous() {
        return colorScaleHalfLifeContinuous;
    }

    public void setColorScaleHalfLifeContinuous(DecayPathColorScaleHalfLifeContinuous colorScaleHalfLifeContinuous) {
        this.colorScaleHalfLifeContinuous = colorScaleHalfLifeContinuous;
        firePropertyChange("colorScaleHalfLifeContinuous", colorScaleHalfLifeContinuous);
    }

    public DecayPathColorScaleHalfLifeDiscrete getColorScaleHalfLifeDiscrete() {
        return colorScaleHalfLifeDiscrete;
    }

    public void setColorScaleHalfLifeDiscrete(DecayPathColorScaleHalfLifeDiscrete colorScaleHalfLifeDiscrete) {
        this.colorScaleHalfLifeDiscrete = colorScaleHalfLifeDiscrete;
        firePropertyChange("colorScaleHalfLifeDiscrete", colorScaleHalfLifeDiscrete);
    }

}
