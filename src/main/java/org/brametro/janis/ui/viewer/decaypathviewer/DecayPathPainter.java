/*
 * Lays out a decay path as drawable shapes and texts, then paints them scaled into a drawing area.
 * layout() is the entry point. It places each cell on an integer grid derived from the axis
 * settings and spreads cells that share a grid point along a direction chosen by scoring eight
 * candidate angles. It then scales the points by the zoom and adds cell shapes and labels, arrow
 * shapes and labels, the title box, margins and page background to a Layout. The Layout
 * accumulates bounds and answers collision tests, which arrow labels and the title use to find
 * free space. draw() fits and centers a finished Layout and renders it under a temporary
 * transform.
 */
package org.brametro.janis.ui.viewer.decaypathviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.MarginsSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsTextSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathArrowsWidthMode;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathCellsSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathCellsStyle;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathColorMode;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathLayoutSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathScheme;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathSettings;
import org.brametro.janis.ui.viewer.decaypathviewer.settings.DecayPathTitleBoxSettings;
import org.brametro.janis.ui.viewer.plotter.AbstractGraphicsPainter;
import org.brametro.janis.view.decaypath.DecayPath;
import org.brametro.janis.view.decaypath.DecayPathArrow;
import org.brametro.janis.view.decaypath.DecayPathCell;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Paints and lays out the decay path
 *
 */
public class DecayPathPainter extends AbstractGraphicsPainter {
    private static final Logger logger = Logger.getLogger(DecayPathPainter.class);
    /**
     * Source of the wrapped title lines; only buildTitleText uses it.
     */
    private final DecayPathViewerStringManager stringsManager;

    /**
     * A shape with an optional fill and an optional outline. Either colour may be null, and then
     * that part is not painted.
     */
    public static class LayoutShape {
        private final Shape shape;
        private final Stroke outlineStroke;
        private final Color outlineColor;
        private final Color fillColor;

        public LayoutShape(Shape shape, Stroke outlineStroke, Color outlineColor, Color fillColor) {
            this.shape = shape;
            this.outlineStroke = outlineStroke;
            this.outlineColor = outlineColor;
            this.fillColor = fillColor;
        }

        /**
         * Fills before drawing the outline so the outline stays on top. A null stroke leaves the
         * Graphics2D stroke unchanged, so the outline then uses whatever stroke the previously
         * rendered item set.
         */
        public void render(Graphics2D g) {
            if (fillColor != null) {
                g.setColor(fillColor);
                g.fill(shape);
            }
            if (outlineColor != null) {
                if (outlineStroke != null) {
                    g.setStroke(outlineStroke);
                }
                g.setColor(outlineColor);
                g.draw(shape);
            }
        }

        public Shape getShape() {
            return shape;
        }

        public Stroke getOutlineStroke() {
            return outlineStroke;
        }

        public Color getOutlineColor() {
            return outlineColor;
        }

        public Color getFillColor() {
            return fillColor;
        }

    }

    /**
     * One line of text positioned by the start of its baseline, as Graphics2D.drawString expects,
     * not by its top-left corner. bounds is optional. Layout uses it only to grow its bounds and
     * for collision tests.
     */
    public static class LayoutText {
        private final String text;
        private final Point2D baselineBegin;
        private final Font font;
        private final Color textColor;
        private final Rectangle2D bounds;

        public LayoutText(String text, Point2D baselineBegin, Font font, Color textColor) {
            this(text, baselineBegin, font, textColor, null);
        }

        /**
         * Arrow labels pass the rectangle of the whole text block, and every line of the block
         * shares it. Collision tests therefore treat a multi-line label as one rectangle.
         */
        public LayoutText(String text, Point2D baselineBegin, Font font, Color textColor, Rectangle2D bounds) {
            this.text = text;
            this.baselineBegin = baselineBegin;
            this.font = font;
            this.textColor = textColor;
            this.bounds = bounds;
        }

        public Rectangle2D getBounds() {
            return bounds;
        }

        public void render(Graphics2D g) {
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(text, (float) baselineBegin.getX(), (float) baselineBegin.getY());
        }
    }

    /**
     * Not static because rendering goes through the painter's inherited drawTextBox. It holds
     * lines that are already wrapped and the rectangle that layoutTitle chose for them.
     */
    public class LayoutTextBox {
        private final Rectangle2D bounds;
        private final TextBoxSettings settings;
        private final String[] lines;

        public LayoutTextBox(Rectangle2D bounds, TextBoxSettings settings, String[] lines) {
            this.bounds = bounds;
            this.settings = settings;
            this.lines = lines;
        }

        public Rectangle2D getBounds() {
            return bounds;
        }

        public void render(Graphics2D g) {
            BoxArea textBoxArea = new BoxArea(settings);
            // Coordinates are truncated to int, so fractional positions lose their fraction. The
            // values are passed as minX, maxX, maxY, then minY.
            textBoxArea.locate((int) bounds.getMinX(), (int) bounds.getMaxX(), (int) bounds.getMaxY(), (int) bounds.getMinY());
            drawTextBox(g, textBoxArea, settings, lines);
        }
    }

    /**
     * Accumulates everything to paint, grouped by kind so render can paint in a fixed stacking
     * order, and tracks the union of all added bounds. bounds stays null until the first element
     * with bounds is added. getBounds, addMargins and the fitting computations therefore need at
     * least one such element.
     */
    public static class Layout {
        private LayoutShape pageShape;
        private final List<LayoutShape> cells = new ArrayList<>();
        private final List<LayoutShape> arrows = new ArrayList<>();
        private final List<LayoutTextBox> textBoxes = new ArrayList<>();
        private final List<LayoutText> cellsText = new ArrayList<>();
        private final List<LayoutText> arrowsText = new ArrayList<>();
        /**
         * Links each cell to its shape for hit testing in getCellAt. A cell added twice keeps only
         * its latest shape.
         */
        private final Map<DecayPathCell, LayoutShape> cellsToShapesMap = new HashMap<>();
        private Rectangle2D bounds = null;
        /**
         * Set only by addMargins and null before that. getSize, computeScaleFactorToFit,
         * setBackground and draw all read it.
         */
        private Rectangle2D boundsWithMargins = null;

        // Bounds

        private void updateBounds(Rectangle2D rect2D) {
            // The first rectangle received becomes the accumulator itself, and each later union is
            // written into that same object in place.
            if (bounds == null) {
                bounds = rect2D;
            } else {
                Rectangle2D.union(bounds, rect2D, bounds);
            }
        }

        public Rectangle2D getBounds() {
            return bounds;
        }

        public Rectangle2D getBoundsWithMargins() {
            return boundsWithMargins;
        }

        /**
         * Rounded size of the area including margins, e.g. 240.4 by 180.6 gives 240 by 181.
         */
        public Dimension getSize() {
            return new Dimension((int) Math.round(boundsWithMargins.getWidth()), (int) Math.round(boundsWithMargins.getHeight()));
        }

        /**
         * Only the content is scaled; the margins keep their absolute size. For a target 1000
         * wide, content 800 wide and 100 of horizontal margins in total, hFactor = (1000 - 100) /
         * 800 = 1.125. With both flags the smaller factor is returned so the content fits both
         * ways. With neither flag an IllegalArgumentException is thrown.
         */
        public double computeScaleFactorToFit(Dimension dim, boolean fitHoriz, boolean fitVertic) {
            double hMargin = boundsWithMargins.getWidth() - bounds.getWidth();
            double vMargin = boundsWithMargins.getHeight() - bounds.getHeight();
            double hFactor = (dim.getWidth() - hMargin) / bounds.getWidth();
            double vFactor = (dim.getHeight() - vMargin) / bounds.getHeight();
            if (fitHoriz && fitVertic) {
                return Math.min(hFactor, vFactor);
            } else if (fitHoriz) {
                return hFactor;
            } else if (fitVertic) {
                return vFactor;
            } else {
                throw new IllegalArgumentException("fitHoriz=fitVertic=false");
            }
        }

        // Adding elements to layout

        public void addMargins(MarginsSettings marginsSettings) {
            // Takes a snapshot of the current bounds, so it must run after all content has been
            // added; anything added later lies outside boundsWithMargins. Left and top margins
            // move the origin, e.g. bounds starting at (10,20) with left 5 and top 8 start at
            // (5,12).
            double xmin = bounds.getMinX();
            double ymin = bounds.getMinY();
            double width = bounds.getWidth();
            double height = bounds.getHeight();
            boundsWithMargins = new Rectangle2D.Double(xmin - marginsSettings.getLeft(),
                    ymin - marginsSettings.getTop(),
                    width + marginsSettings.getLeft() + marginsSettings.getRight(),
                    height + marginsSettings.getTop() + marginsSettings.getBottom());
        }

        public void setBackground(BoxSettings pageBoxSettings) {
            // Frames boundsWithMargins, so addMargins has to be called first.
            Color fillColor = pageBoxSettings.getBackground().getFill();
            BasicStroke stroke = pageBoxSettings.getBorder().getStroke();
            if (stroke != null) {
                // If a background stroke is set we remove half line-width so that it is entirely shown
                Rectangle2D frame = boundsWithMargins.getFrame();
                double sw = stroke.getLineWidth();
                // Insetting by half the line width on each side keeps the stroke inside the page.
                // A 2-unit border on a frame 100 wide becomes a rectangle 98 wide starting at x+1,
                // and its stroke spans exactly the original 100.
                Rectangle2D strokeMidFrame = new Rectangle2D.Double(frame.getX() + sw / 2,
                        frame.getY() + sw / 2,
                        frame.getWidth() - sw,
                        frame.getHeight() - sw);
                pageShape = new LayoutShape(strokeMidFrame, stroke, pageBoxSettings.getBorder().getColor(), fillColor);
            } else {
                // Without a border stroke only the fill is painted, because a null outline colour
                // skips drawing the outline.
                pageShape = new LayoutShape(boundsWithMargins.getFrame(), null, null, fillColor);
            }

        }

        /**
         * The shape's bounding box grows the layout bounds, and the cell is registered for
         * getCellAt.
         */
        public void addCell(LayoutShape cellShape, DecayPathCell cell) {
            cells.add(cellShape);
            updateBounds(cellShape.shape.getBounds2D());
            cellsToShapesMap.put(cell, cellShape);
        }

        public void addArrow(LayoutShape arrowShape) {
            arrows.add(arrowShape);
            updateBounds(arrowShape.shape.getBounds2D());
        }

        public void addTextBox(LayoutTextBox textBox) {
            textBoxes.add(textBox);
            updateBounds(textBox.getBounds());
        }

        /**
         * Overload for cell labels. The labels built by buildCellText carry no bounds, so they are
         * rendered but never grow the layout bounds or block other texts.
         */
        public void addCell(LayoutText cellText) {
            cellsText.add(cellText);
            if (cellText.bounds != null) {
                updateBounds(cellText.bounds);
            }
        }

        /**
         * Overload for arrow labels. Their block bounds grow the layout and later keep other
         * labels away through intersectArrowText.
         */
        public void addArrow(LayoutText arrowText) {
            arrowsText.add(arrowText);
            if (arrowText.bounds != null) {
                updateBounds(arrowText.bounds);
            }
        }

        // Rendering

        public void render(Graphics2D g) {
            // Paint order sets the stacking: page first, then arrows before cells so cells cover
            // any arrow part overlapping them, then arrow labels, cell labels, and the title box
            // last. pageShape comes from setBackground, which must have run before this.
            pageShape.render(g);
            for (LayoutShape arrow : arrows) {
                arrow.render(g);
            }
            for (LayoutShape cell : cells) {
                cell.render(g);
            }
            for (LayoutText arrowText : arrowsText) {
                arrowText.render(g);
            }
            for (LayoutText cellText : cellsText) {
                cellText.render(g);
            }
            for (LayoutTextBox textBox : textBoxes) {
                textBox.render(g);
            }
        }

        // Collision detection

        public boolean intersectShape(Rectangle2D r) {
            // Uses Shape.intersects on each cell and arrow shape rather than only their bounding
            // boxes. Cell labels and text boxes are not tested here.
            for (LayoutShape cell : cells) {
                if (cell.shape.intersects(r)) {
                    return true;
                }
            }
            for (LayoutShape arrow : arrows) {
                if (arrow.shape.intersects(r)) {
                    return true;
                }
            }
            return false;
        }

        public boolean intersectArrowText(Rectangle2D r) {
            // Reads the bounds of every stored arrow text, so each of them needs non-null bounds,
            // as the ones built by buildArrowText have.
            for (LayoutText arrowText : arrowsText) {
                if (arrowText.bounds.intersects(r)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Combined test used by layoutTitle: true when the rectangle touches a cell, an arrow or
         * an arrow label.
         */
        public boolean intersect(Rectangle2D r) {
            return intersectShape(r) || intersectArrowText(r);
        }

        // Query layout

        public DecayPathCell getCellAt(Point2D p) {
            // The point is in layout coordinates, so a device point must first be mapped through
            // the inverse of the transform returned by draw. The search runs over a HashMap, so
            // when shapes overlap, which of the overlapping cells is returned is not fixed.
            // Returns null when no cell contains the point.
            Point2D translatedP = new Point2D.Double(p.getX(), p.getY());
            for (Map.Entry<DecayPathCell, LayoutShape> en : cellsToShapesMap.entrySet()) {
                DecayPathCell cell = en.getKey();
                LayoutShape ls = en.getValue();
                if (ls.shape.contains(translatedP)) {
                    return cell;
                }
            }
            return null;
        }

    }

    /**
     * Keeps the strings manager that supplies the wrapped title lines.
     */
    public DecayPathPainter(DecayPathViewerStringManager stringsManager) {
        this.stringsManager = stringsManager;
    }

    /**
     * Returns the transform it applied, which maps layout coordinates onto g's previous coordinate
     * space; callers can invert it for getCellAt. With a null layout only a message is drawn and
     * an identity transform is returned.
     */
    public AffineTransform draw(Graphics2D g, Rectangle drawingArea, Color drawingAreaBackground, boolean scaleToFit, Layout layout) {
        // Stores the current clip in the inherited clipBounds field before painting starts.
        clipBounds = g.getClipBounds();

        // Rendering hints
        // Antialiasing for curves
        boolean aaCurves = JanisSettings.getInstance().getBoolean("antialiasing.viewers.curves");
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                aaCurves ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

        // Antialiasing for text
        boolean aaText = JanisSettings.getInstance().getBoolean("antialiasing.viewers.text");
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                aaText ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // Stroke normalization
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_NORMALIZE);
        // Rendering quality
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        if (layout == null) {
            drawErrorMessage(g, drawingArea, "Nothing to display", Color.black);
            return new AffineTransform();
        }

        // Clear drawing area
        if (drawingAreaBackground != null) {
            g.setColor(drawingAreaBackground);
            g.fill(drawingArea);
        }

        // Drawing area might be larger than (bounds + margins) so we might want to fit in
        Rectangle2D bounds = layout.getBoundsWithMargins();
        // Without scaleToFit the layout keeps its own size and is only centered. With it, a 600 by
        // 400 area and a 300 by 100 layout give sx = 2, sy = 4 and s = 2, so the width fills the
        // area and the height is padded.
        double s = 1;  // Scale factor
        if (scaleToFit) {
            double sx = drawingArea.getWidth() / bounds.getWidth();
            double sy = drawingArea.getHeight() / bounds.getHeight();
            s = Math.min(sx, sy);
        }

        // Center area within drawing area
        double tlx = drawingArea.getMinX() + (drawingArea.getWidth() - bounds.getWidth() * s) / 2;
        double tly = drawingArea.getMinY() + (drawingArea.getHeight() - bounds.getHeight() * s) / 2;

        // Build affine transform
        double tx = tlx / s - bounds.getMinX();
        double ty = tly / s - bounds.getMinY();
        AffineTransform at = AffineTransform.getScaleInstance(s, s);
        at.translate(tx, ty);

        // Apply affine transform and render
        AffineTransform oldAt = g.getTransform();
        g.transform(at);
        layout.render(g);
        g.setTransform(oldAt);
        return at;
    }

    // Layout

    public Layout layout(Graphics2D g, DecayPath decayPath, DecayPathSettings settings) {
        // The order of steps matters. Cells come before arrows so arrow labels can avoid cells,
        // and arrows come before the title so its collision test sees them. Margins and background
        // come last because they read the final bounds.
        logger.debug("layout");
        DecayPathScheme scheme = settings.getScheme();
        Layout result = new Layout();
        Map<IsotopeMaterialId, Point2D> cellsCentersUnscaled = cellsLayout(decayPath, settings);
        // Unscaled centers are in grid units, one unit per step on the chosen axis; multiplying by
        // the zoom turns them into drawing units.
        Map<IsotopeMaterialId, Point2D> cellsCenters = scaleCellsCenters(cellsCentersUnscaled, scheme.getLayout().getZoom());
        layoutCells(g, result, cellsCenters, decayPath, settings);
        layoutArrows(g, result, cellsCenters, decayPath, settings);
        layoutTitle(g, result, settings);

        // Add margins to show an empty frame
        result.addMargins(scheme.getPageBox().getMargins());
        result.setBackground(scheme.getPageBox());
        return result;
    }


    /**
     * Groups cells by grid point first. Only when some grid point holds two or more cells are the
     * candidate spreading angles tried and scored. Otherwise angle 0 is used directly, since every
     * cell then has index 0 and no offset.
     */
    private Map<IsotopeMaterialId, Point2D> cellsLayout(DecayPath decayPath, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();

        // Count the number of cells per location
        int nbCellsSharingLocationMax = 1;
        Map<Point, List<DecayPathCell>> planeCellsLocationsMap = new HashMap<>();
        // Only cells passing the threshold are laid out. Later passes iterate with the same
        // threshold, so they find the same cells.
        Iterator<DecayPathCell> it = decayPath.cellsIterator(settings.getThreshold());
        while (it.hasNext()) {
            DecayPathCell cell = it.next();
            Point pt = cellsLayoutCenterSharingLocation(cell, scheme.getLayout());
            List<DecayPathCell> lst = planeCellsLocationsMap.get(pt);
            if (lst == null) {
                planeCellsLocationsMap.put(pt, lst = new ArrayList<>());
            }
            lst.add(cell);
            // Sorting keeps each list in the cells' natural order. This fixes each cell's index,
            // and therefore its offset in cellLayoutCenter, whatever order the iterator produces.
            Collections.sort(lst);
            nbCellsSharingLocationMax = Math.max(nbCellsSharingLocationMax, lst.size());
        }
        logger.debug("cellsLayout : nbCellsSharingLocationMax=" + nbCellsSharingLocationMax);

        // For every angles between states we compute the layout, and we choose the ones minimizing
        // arrows intersections and overlapping
        Map<IsotopeMaterialId, Point2D> result = null;
        if (nbCellsSharingLocationMax > 1) {
            // Tries eight angles 45 degrees apart: 0, 45, 90 up to 315 degrees. Because the
            // comparison is strict, a tie keeps the earlier angle.
            int nbTriedAngles = 8;
            double bestStatesAngle = 0;
            double bestLayoutMetric = Double.POSITIVE_INFINITY;
            double statesDeltaAngle = Math.PI * 2 / nbTriedAngles;
            for (int i = 0; i < nbTriedAngles; i++) {
                double statesAngle = i * statesDeltaAngle;
                // Each candidate builds a complete layout, which is scored by cellsLayoutMetric;
                // the layout with the lowest score is kept as the result.
                Map<IsotopeMaterialId, Point2D> layout = cellsLayout(decayPath, planeCellsLocationsMap, settings, statesAngle);
                double metric = cellsLayoutMetric(decayPath, settings, layout, statesAngle);
                if (metric < bestLayoutMetric) {
                    bestStatesAngle = statesAngle;
                    bestLayoutMetric = metric;
                    result = layout;
                }
            }
            logger.debug("cellsLayout : bestStatesAngle=" + Double.toString(Math.toDegrees(bestStatesAngle)) + "° -> " +
                    "metric=" + bestLayoutMetric);
        } else {
            // With at most one cell per grid point the angle has no effect, so a single layout is
            // built.
            result = cellsLayout(decayPath, planeCellsLocationsMap, settings, 0);
        }
        return result;
    }

    /**
     * Maps a cell to integer grid coordinates from its Z, N and A according to the axis settings.
     * E.g. X = N_INC and Y = Z_DEC put Z = 26, N = 30 at (30, -26). Cells with equal Z, N and A,
     * such as several states of one nuclide, always map to the same point.
     */
    private Point cellsLayoutCenterSharingLocation(DecayPathCell cell, DecayPathLayoutSettings layoutSettings) {
        int z = cell.getZ();
        int n = cell.getN();
        int a = cell.getA();

        int x;
        switch (layoutSettings.getXAxis()) {
            case Z_INC:
                x = z;
                break;
            case Z_DEC:
                x = -z;
                break;
            case N_INC:
                x = n;
                break;
            case N_DEC:
                x = -n;
                break;
            case A_INC:
                x = a;
                break;
            case A_DEC:
                x = -a;
                break;
            case N_MINUS_Z_INC:
                x = n - z;
                break;
            case N_MINUS_Z_DEC:
                x = -(n - z);
                break;
            default:
                throw new IllegalStateException("Unexpected X axis : " + layoutSettings.getXAxis());
        }

        int y;
        switch (layoutSettings.getYAxis()) {
            case Z_INC:
                y = z;
                break;
            case Z_DEC:
                y = -z;
                break;
            case N_INC:
                y = n;
                break;
            case N_DEC:
                y = -n;
                break;
            case A_INC:
                y = a;
                break;
            case A_DEC:
                y = -a;
                break;
            case N_MINUS_Z_INC:
                y = n - z;
                break;
            case N_MINUS_Z_DEC:
                y = -(n - z);
                break;
            default:
                throw new IllegalStateException("Unexpected X axis : " + layoutSettings.getXAxis());
        }

        return new Point(x, y);
    }

    /**
     * Builds one candidate layout for a given spreading angle. Keys are isotope ids, so there is
     * one entry per distinct id.
     */
    private Map<IsotopeMaterialId, Point2D> cellsLayout(DecayPath decayPath,
                                                        Map<Point, List<DecayPathCell>> planeCellsLocationsMap,
                                                        DecayPathSettings settings,
                                                        double statesAngle) {
        Map<IsotopeMaterialId, Point2D> result = new HashMap<>();
        Iterator<DecayPathCell> it = decayPath.cellsIterator(settings.getThreshold());
        while (it.hasNext()) {
            DecayPathCell cell = it.next();
            Point2D cellCenter = cellLayoutCenter(planeCellsLocationsMap, cell, statesAngle, settings);
            result.put(cell.getIsotopeId(), cellCenter);
        }
        return result;
    }

    private Point2D cellLayoutCenter(Map<Point, List<DecayPathCell>> planeCellsLocationsMap, DecayPathCell cell,
                                     double statesAngle, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();

        // Get original location
        Point pt = cellsLayoutCenterSharingLocation(cell, scheme.getLayout());
        double x = pt.x;
        double y = pt.y;

        // Cells sharing this location
        List<DecayPathCell> cellsAtThisLocation = planeCellsLocationsMap.get(pt);

        // Compute shift for multiple cells sharing a location
        double sax = Math.cos(statesAngle);
        double say = Math.sin(statesAngle);
        double relCellSize = 1 - scheme.getLayout().getCellSpacing();
        double statesSpacing = relCellSize * 1.5;
        double sx = sax * statesSpacing;
        double sy = say * statesSpacing;
        double statesOrig = 0;
        // The index comes from the sorted list built in the first pass with the same threshold and
        // axes; indexOf finds the cell by equals.
        int iState = cellsAtThisLocation.indexOf(cell);
        x += statesOrig * sx + iState * sx;
        y += statesOrig * sy + iState * sy;

        return new Point2D.Double(x, y);
    }

    // Layout metric (minimize => better)
    private double cellsLayoutMetric(DecayPath decayPath,
                                     DecayPathSettings settings,
                                     Map<IsotopeMaterialId, Point2D> layout,
                                     double statesAngle) {

        // Extract all arrows to a list
        List<Line2D> segments = new ArrayList<>();
        // Each outgoing arrow becomes a segment between the candidate centers of its parent and
        // product, ignoring cell size and gaps. Both ends therefore need a center in the layout.
        Iterator<DecayPathCell> it = decayPath.cellsIterator(settings.getThreshold());
        while (it.hasNext()) {
            DecayPathCell cell = it.next();
            List<DecayPathArrow> arrowsToDraw = decayPath.getOutgoingArrows(cell.getIsotopeId(),
                    settings.getThreshold());
            for (DecayPathArrow arrow : arrowsToDraw) {
                Point2D a = layout.get(arrow.getParentId());
                Point2D b = layout.get(arrow.getProductId());
                segments.add(new Line2D.Double(a, b));
            }
        }
        Line2D[] segs = segments.toArray(new Line2D[0]);

        // Count number of arrows overlapping partially, and crossing
        int nbArrowsOverlapping = 0;
        int nbArrowsIntersecting = 0;
        double totalArrowsLength = 0;
        // Each pair of segments is visited once (j > i). totalArrowsLength sums the
        // center-to-center distances, so more compact layouts score lower.
        for (int i = 0; i < segs.length; i++) {
            Line2D ab = segs[i];
            Point2D a = ab.getP1();
            Point2D b = ab.getP2();
            totalArrowsLength += a.distance(b);
            for (int j = i + 1; j < segs.length; j++) {
                Line2D cd = segs[j];
                Point2D c = cd.getP1();
                Point2D d = cd.getP2();
                double ac = a.distance(c);
                double ad = a.distance(d);
                double bc = b.distance(c);
                double bd = b.distance(d);
                // Arrows joined at one end overlap if their other ends are colinear, otherwise they are skipped
                double epsJoin = 0;
                double epsColinear = 0.01;
                if (ac <= epsJoin) {
                    if (ab.ptSegDist(d) <= epsColinear) {
                        nbArrowsOverlapping++;
                    } else {
                        continue;
                    }
                } else if (ad <= epsJoin) {
                    if (ab.ptSegDist(c) <= epsColinear) {
                        nbArrowsOverlapping++;
                    } else {
                        continue;
                    }
                } else if (bc <= epsJoin) {
                    if (ab.ptSegDist(d) <= epsColinear) {
                        nbArrowsOverlapping++;
                    } else {
                        continue;
                    }
                } else if (bd <= epsJoin) {
                    if (ab.ptSegDist(c) <= epsColinear) {
                        nbArrowsOverlapping++;
                    } else {
                        continue;
                    }
                }

                // Only pairs without a shared endpoint get here, and any intersection of them,
                // including merely touching, counts as a crossing.
                if (ab.intersectsLine(cd)) {
                    nbArrowsIntersecting++;
                }
            }
        }

        // Count sum of angles between arrows sharing an end point
        double sumAngleBetween = 0;
        // For pairs sharing an endpoint, adds an angle term, so wider fans lower the final score.
        // Directions are shifted by pi into 0 to 2pi. For two starts or two ends the absolute
        // difference is added; when one segment's start meets the other's end, pi minus that
        // difference is added.
        for (int i = 0; i < segs.length; i++) {
            Line2D seg1 = segs[i];
            double ang1 = Math.PI + Math.atan2(seg1.getY2() - seg1.getY1(), seg1.getX2() - seg1.getX1());
            for (int j = i + 1; j < segs.length; j++) {
                Line2D seg2 = segs[j];
                double ang2 = Math.PI + Math.atan2(seg2.getY2() - seg2.getY1(), seg2.getX2() - seg2.getX1());
                if (seg1.getP1().equals(seg2.getP1())) {
                    double angBetween = Math.abs(ang1 - ang2);
                    sumAngleBetween += angBetween;
                } else if (seg1.getP1().equals(seg2.getP2())) {
                    double angBetween = Math.PI - Math.abs(ang1 - ang2);
                    sumAngleBetween += angBetween;
                } else if (seg1.getP2().equals(seg2.getP1())) {
                    double angBetween = Math.PI - Math.abs(ang1 - ang2);
                    sumAngleBetween += angBetween;
                } else if (seg1.getP2().equals(seg2.getP2())) {
                    double angBetween = Math.abs(ang1 - ang2);
                    sumAngleBetween += angBetween;
                }
            }
        }

        double result;
        // Crossings, and overlaps ten times as strongly, multiply the total length. E.g. length 10
        // with 1 crossing and 1 overlap gives 10 * (1 + 1 + 10) = 120, and an angle sum of 3 then
        // gives 40. With no shared endpoints the angle sum is 0 and no division is done.
        result = totalArrowsLength * (1 + nbArrowsIntersecting + 10 * nbArrowsOverlapping);
        if (sumAngleBetween > 0) {
            result /= sumAngleBetween;
        }

        // Debug print
        if (logger.isDebugEnabled()) {
            DecimalFormat df = new DecimalFormat("#.0000");
            StringBuilder sb = new StringBuilder();
            sb.append("cellsLayoutMetric : statesAngle=");
            sb.append(StringToolbox.rightJustisfy(Double.toString(Math.toDegrees(statesAngle)) + "°", 5));
            sb.append(" -> over=").append(StringToolbox.rightJustisfy(nbArrowsOverlapping, 2));
            sb.append(" inter=").append(StringToolbox.rightJustisfy(nbArrowsIntersecting, 2));
            sb.append(" length=").append(df.format(totalArrowsLength));
            sb.append(" angle=").append(df.format(sumAngleBetween));
            sb.append(" -> ").append(df.format(result));
            logger.debug(sb.toString());
        }

        return result;
    }

    /**
     * Returns new points and leaves the input map unchanged, e.g. zoom 40 turns (3, -2) into (120,
     * -80). Cell sizes elsewhere are derived from the same zoom, so spacing and size stay in
     * proportion.
     */
    private Map<IsotopeMaterialId, Point2D> scaleCellsCenters(Map<IsotopeMaterialId, Point2D> cellsCentersUnscaled, double sz) {
        Map<IsotopeMaterialId, Point2D> result = new HashMap<>();
        for (Map.Entry<IsotopeMaterialId, Point2D> en : cellsCentersUnscaled.entrySet()) {
            IsotopeMaterialId isoId = en.getKey();
            Point2D pt = en.getValue();
            result.put(isoId, new Point2D.Double(pt.getX() * sz, pt.getY() * sz));
        }
        return result;
    }

    private void layoutCells(Graphics2D g, Layout layout,
                             Map<IsotopeMaterialId, Point2D> cellsCenters,
                             DecayPath decayPath,
                             DecayPathSettings settings) {
        // Cells as vectors, and keep the correspondance { DecayPathCell -> graphic Shape }
        Iterator<DecayPathCell> it = decayPath.cellsIterator(settings.getThreshold());
        // Uses the same threshold as cellsLayout, so each cell here has a center. The shape is
        // added before its labels.
        while (it.hasNext()) {
            DecayPathCell cell = it.next();
            Point2D cellCenter = cellsCenters.get(cell.getIsotopeId());
            LayoutShape ls = buildCellShape(cellCenter, cell, settings);
            layout.addCell(ls, cell);

            // Text color is chosen depending on the fill color of the cell
            Color fillColor = ls.getFillColor();
            Color textColor;
            // An unfilled cell uses its outline colour for its text. A filled cell gets a colour
            // from ColorToolbox chosen to contrast with the fill, so labels stay readable.
            if (fillColor == null) {
                textColor = ls.getOutlineColor();
            } else {
                textColor = ColorToolbox.getContrastColor(fillColor);
            }
            // Text inside nuclide
            List<LayoutText> lts = buildCellText(g, cellCenter, cell, textColor, settings);
            for (LayoutText lt : lts) {
                layout.addCell(lt);
            }
        }
    }

    private LayoutShape buildCellShape(Point2D cellCenter, DecayPathCell cell, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        double cx = cellCenter.getX();
        double cy = cellCenter.getY();
        // Cell size is the zoom reduced by the spacing fraction: zoom 40 and spacing 0.2 give 32,
        // leaving 8 units between neighbours one grid step apart.
        double cellSize = scheme.getLayout().getZoom() * (1 - scheme.getLayout().getCellSpacing());

        Shape nuclideShape;
        switch (scheme.getCells().getStyle()) {
            case SQUARE: {
                nuclideShape = new Rectangle2D.Double(cx - cellSize / 2, cy - cellSize / 2, cellSize, cellSize);
                break;
            }
            case CIRCLE: {
                nuclideShape = new Ellipse2D.Double(cx - cellSize / 2, cy - cellSize / 2, cellSize, cellSize);
                break;
            }
            case OCTAGON: {
                // Vertices at 22.5 + k * 45 degrees give flat sides facing the axes and diagonals.
                // The vertex radius, half the size divided by cos 22.5 degrees, puts those sides
                // exactly half the cell size from the center. The octagon therefore fits the same
                // square as the other styles; size 32 gives a radius of about 17.3.
                GeneralPath path = new GeneralPath();
                double pi8 = Math.PI / 8;
                double pi4 = Math.PI / 4;
                double d = cellSize / 2 / Math.cos(pi8);
                path.moveTo((float) (cx + d * Math.cos(pi8)), (float) (cy + d * Math.sin(pi8)));
                for (int i = 1; i < 8; i++) {
                    path.lineTo((float) (cx + d * Math.cos(pi8 + i * pi4)), (float) (cy + d * Math.sin(pi8 + i * pi4)));
                }
                path.closePath();
                nuclideShape = path;
                break;
            }
            default: {
                throw new IllegalStateException("Unexpected cellStyle : " + scheme.getCells().getStyle());
            }
        }

        // Stroke and colors
        Stroke outlineStroke = new BasicStroke(1f);
        // The outline contrasts with the page background rather than with the fill, so every cell
        // stands out from the page.
        Color outlineColor = ColorToolbox.getContrastColor(scheme.getPageBox().getBackground().getFill());
        Color fillColor = DecayPathColorMode.getCellColor(scheme, cell);
        return new LayoutShape(nuclideShape, outlineStroke, outlineColor, fillColor);
    }

    private List<LayoutText> buildCellText(Graphics2D g, Point2D cellCenter, DecayPathCell cell, Color textColor, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        List<LayoutText> result = new ArrayList<>();
        DecayPathCellsSettings cellSettings = scheme.getCells();

        double cx = cellCenter.getX();
        double cy = cellCenter.getY();
        // d is half the diagonal of the cell square, about 0.707 of its side, and serves as both
        // the width and the height budget for the label; a 32-unit cell gives about 22.6.
        double d = Math.sqrt(2) / 2 * scheme.getLayout().getZoom() * (1 - scheme.getLayout().getCellSpacing());
        String symbol = MaterialId.getSymbolFromZ(cell.getZ());
        // Any excited state shows as a single asterisk after the symbol in the SYM_OVER_A style.
        // The other styles append the state symbol from IsotopeMaterialId to the mass number
        // instead.
        String stateAndSymbol = symbol + (cell.getState() > 0 ? "*" : "");
        String strA = Integer.toString(cell.getA());
        String strStateAndA = strA + (cell.getState() > 0 ? IsotopeMaterialId.getStateSymbol(cell.getState()) : "");
        String strZ = Integer.toString(cell.getZ());
        String strN = Integer.toString(cell.getN());

        // The label is built whether or not half-life display is on.
        {
            // Only one line output
            double width = d;
            double nuclideHeight = width;
            Font nuclideFont = cellSettings.getNuclideFont();
            // We want to find a size for font so that text occupies half the nuclide
            // We do this by scaling an unscaled size, as there is no utility in AWT to do this (apparently)
            Rectangle2D symbolUnscaledBounds = nuclideFont.getStringBounds("WW", g.getFontRenderContext());
            Rectangle2D numberUnscaledBounds = nuclideFont.getStringBounds("888", g.getFontRenderContext());// we need least 3 digits
            switch (cellSettings.getLabel()) {
                case SYM_OVER_A: {
                    // Find a size that fits both width and height
                    double scx = width / symbolUnscaledBounds.getWidth();
                    double scy = nuclideHeight / (2 * symbolUnscaledBounds.getHeight());
                    float sc = (float) Math.min(scx, scy) * 1.2f;
                    Font drawFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc);
                    Rectangle2D symbolBounds = drawFont.getStringBounds(stateAndSymbol, g.getFontRenderContext());
                    LineMetrics symbolLM = drawFont.getLineMetrics(stateAndSymbol, g.getFontRenderContext());
                    Rectangle2D aNumberBounds = drawFont.getStringBounds(strA, g.getFontRenderContext());
                    LineMetrics aNumberLM = drawFont.getLineMetrics(strA, g.getFontRenderContext());
                    // The symbol's baseline sits one descent above the center, so its descenders
                    // end on the center line. The mass number's baseline sits one ascent below, so
                    // its top starts there. Both are centered horizontally.
                    double xSymbol = cx - symbolBounds.getWidth() / 2;
                    double ySymbol = cy - symbolLM.getDescent();
                    Point2D ptSymbol = new Point2D.Double(xSymbol, ySymbol);
                    result.add(new LayoutText(stateAndSymbol, ptSymbol, drawFont, textColor));
                    double xA = cx - aNumberBounds.getWidth() / 2;
                    double yA = cy + aNumberLM.getAscent();
                    Point2D ptA = new Point2D.Double(xA, yA);
                    result.add(new LayoutText(strA, ptA, drawFont, textColor));
                }
                break;
                case A_SYM: {
                    // Find a size that fits both width and height
                    double scx = width / (symbolUnscaledBounds.getWidth() + numberUnscaledBounds.getWidth() / 2);  // NUMBER is not full size
                    double scy = nuclideHeight / (symbolUnscaledBounds.getHeight());
                    float sc = (float) Math.min(scx, scy) * 1.3f;
                    Font drawSymbolFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc);
                    Font drawNumberFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc * 0.5f);  // NUMBER is not full size

                    Rectangle2D symbolBounds = drawSymbolFont.getStringBounds(symbol, g.getFontRenderContext());
                    LineMetrics symbolLM = drawSymbolFont.getLineMetrics(symbol, g.getFontRenderContext());

                    Rectangle2D aNumberBounds = drawNumberFont.getStringBounds(strStateAndA, g.getFontRenderContext());
                    LineMetrics aNumberLM = drawNumberFont.getLineMetrics(strStateAndA, g.getFontRenderContext());

                    // Left aligned text
                    double wholeWidth = aNumberBounds.getWidth() + symbolBounds.getWidth();
                    // The symbol's full line height is centered vertically on the cell. The small
                    // mass number shares the same top line, so it reads as a superscript.
                    double yTopLine = cy - (symbolLM.getAscent() + symbolLM.getDescent()) / 2;  // columns are centered
                    // Number and symbol are centered as one block: the number starts at the
                    // block's left edge and the symbol follows it directly.
                    double xSymbol = cx - wholeWidth / 2 + aNumberBounds.getWidth();
                    double ySymbol = yTopLine + symbolLM.getAscent();
                    Point2D ptSymbol = new Point2D.Double(xSymbol, ySymbol);
                    result.add(new LayoutText(symbol, ptSymbol, drawSymbolFont, textColor));
                    double xA = cx - wholeWidth / 2;
                    double yA = yTopLine + aNumberLM.getAscent();
                    Point2D ptA = new Point2D.Double(xA, yA);
                    result.add(new LayoutText(strStateAndA, ptA, drawNumberFont, textColor));
                }
                break;
                case AZ_SYM: {
                    // Find a size that fits both width and height
                    double scx = width / (symbolUnscaledBounds.getWidth() + numberUnscaledBounds.getWidth() / 2);  // NUMBER is not full size
                    double scy = nuclideHeight / (symbolUnscaledBounds.getHeight());
                    float sc = (float) Math.min(scx, scy) * 1.3f;
                    Font drawSymbolFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc);
                    Font drawNumberFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc * 0.5f);  // NUMBER is not full size

                    Rectangle2D symbolBounds = drawSymbolFont.getStringBounds(symbol, g.getFontRenderContext());
                    LineMetrics symbolLM = drawSymbolFont.getLineMetrics(symbol, g.getFontRenderContext());

                    Rectangle2D aNumberBounds = drawNumberFont.getStringBounds(strStateAndA, g.getFontRenderContext());
                    LineMetrics aNumberLM = drawNumberFont.getLineMetrics(strStateAndA, g.getFontRenderContext());

                    Rectangle2D zNumberBounds = drawNumberFont.getStringBounds(strZ, g.getFontRenderContext());

                    // Right aligned text
                    double azMaxWidth = Math.max(aNumberBounds.getWidth(), zNumberBounds.getWidth());
                    double wholeWidth = azMaxWidth + symbolBounds.getWidth();
                    double yTopLine = cy - (symbolLM.getAscent() + symbolLM.getDescent()) / 2;  // columns are centered
                    double xSymbol = cx - wholeWidth / 2 + azMaxWidth;
                    double ySymbol = yTopLine + symbolLM.getAscent();
                    Point2D ptSymbol = new Point2D.Double(xSymbol, ySymbol);
                    result.add(new LayoutText(symbol, ptSymbol, drawSymbolFont, textColor));
                    // Both numbers end at xSymbol. A sits on the top line as a superscript, and Z
                    // shares the symbol's baseline as a subscript.
                    double xA = xSymbol - aNumberBounds.getWidth();
                    double yA = yTopLine + aNumberLM.getAscent();
                    Point2D ptA = new Point2D.Double(xA, yA);
                    result.add(new LayoutText(strStateAndA, ptA, drawNumberFont, textColor));
                    double xZ = xSymbol - zNumberBounds.getWidth();
                    double yZ = ySymbol;
                    Point2D ptZ = new Point2D.Double(xZ, yZ);
                    result.add(new LayoutText(strZ, ptZ, drawNumberFont, textColor));

                }
                break;
                case AZ_SYM_N: {
                    // Find a size that fits both width and height
                    double scx = width / (symbolUnscaledBounds.getWidth() + numberUnscaledBounds.getWidth() / 2);  // NUMBER is not full size
                    double scy = nuclideHeight / (symbolUnscaledBounds.getHeight());
                    // Same arrangement as AZ_SYM with the neutron number added after the symbol.
                    // The smaller 1.1 factor leaves room for that extra column, which the width
                    // budget does not include.
                    float sc = (float) Math.min(scx, scy) * 1.1f;
                    Font drawSymbolFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc);
                    Font drawNumberFont = nuclideFont.deriveFont(nuclideFont.getSize2D() * sc * 0.5f);  // NUMBER is not full size

                    Rectangle2D symbolBounds = drawSymbolFont.getStringBounds(symbol, g.getFontRenderContext());
                    LineMetrics symbolLM = drawSymbolFont.getLineMetrics(symbol, g.getFontRenderContext());

                    Rectangle2D aNumberBounds = drawNumberFont.getStringBounds(strStateAndA, g.getFontRenderContext());
                    LineMetrics aNumberLM = drawNumberFont.getLineMetrics(strStateAndA, g.getFontRenderContext());

                    Rectangle2D zNumberBounds = drawNumberFont.getStringBounds(strZ, g.getFontRenderContext());
                    Rectangle2D nNumberBounds = drawNumberFont.getStringBounds(strN, g.getFontRenderContext());

                    // Right aligned text
                    double azMaxWidth = Math.max(aNumberBounds.getWidth(), zNumberBounds.getWidth());
                    double symWidth = symbolBounds.getWidth();
                    double nWidth = nNumberBounds.getWidth();
                    double wholeWidth = azMaxWidth + symWidth + nWidth;
                    double yTopLine = cy - (symbolLM.getAscent() + symbolLM.getDescent()) / 2;  // columns are centered
                    double xSymbol = cx - wholeWidth / 2 + azMaxWidth;
                    double ySymbol = yTopLine + symbolLM.getAscent();
                    Point2D ptSymbol = new Point2D.Double(xSymbol, ySymbol);
                    result.add(new LayoutText(symbol, ptSymbol, drawSymbolFont, textColor));
                    double xA = xSymbol - aNumberBounds.getWidth();
                    double yA = yTopLine + aNumberLM.getAscent();
                    Point2D ptA = new Point2D.Double(xA, yA);
                    result.add(new LayoutText(strStateAndA, ptA, drawNumberFont, textColor));
                    double xZ = xSymbol - zNumberBounds.getWidth();
                    double yZ = ySymbol;
                    Point2D ptZ = new Point2D.Double(xZ, yZ);
                    result.add(new LayoutText(strZ, ptZ, drawNumberFont, textColor));
                    // N starts right after the symbol's advance width, on the symbol's baseline,
                    // so it reads as a subscript on the right.
                    double xN = xSymbol + symWidth;
                    double yN = ySymbol;
                    Point2D ptN = new Point2D.Double(xN, yN);
                    result.add(new LayoutText(strN, ptN, drawNumberFont, textColor));
                }
                break;
                default:
                    throw new IllegalStateException("Unexpected cellText.labelType : " + cellSettings.getLabel());
            }
        }
        return result;
    }

    private void layoutArrows(Graphics2D g, Layout layout,
                              Map<IsotopeMaterialId, Point2D> cellsCenters,
                              DecayPath decayPath,
                              DecayPathSettings settings) {
        // Works in two passes. All arrow shapes are added first, so every arrow can block a label
        // while label positions are searched. The line of each arrow is stored so that the second
        // pass places its text along the same geometry.
        DecayPathScheme scheme = settings.getScheme();
        Map<DecayPathArrow, Line2D> arrowLines = new HashMap<>();

        // Arrows as graphic shapes
        Iterator<DecayPathCell> it = decayPath.cellsIterator(settings.getThreshold());
        while (it.hasNext()) {
            DecayPathCell cell = it.next();
            List<DecayPathArrow> arrowsToDraw = decayPath.getOutgoingArrows(cell.getIsotopeId(),
                    settings.getThreshold());
            for (DecayPathArrow arrow : arrowsToDraw) {
                // General arrow line
                Line2D arrowLine = buildArrowLine(cellsCenters, arrow, settings);
                arrowLines.put(arrow, arrowLine);

                // Full arrow shape
                layout.addArrow(buildArrowShape(arrow, arrowLine, settings));
            }
        }

        // Arrows text
        Font settingsFont = scheme.getArrows().getFont();
        // Arrow text size follows the zoom, e.g. zoom 40 gives 8-point text. The configured font
        // supplies only its face and style.
        float drawFontPointSize = (float) (scheme.getLayout().getZoom() / 5);
        Font textFont = settingsFont.deriveFont(drawFontPointSize);
        Color textColor = ColorToolbox.getContrastColor(scheme.getPageBox().getBackground().getFill());
        double sz = scheme.getLayout().getZoom();
        // Clearance between an arrow's edge and its label: 1/30 of the zoom.
        double arrowTextSpace = sz / 30;

        Iterator<DecayPathCell> it1 = decayPath.cellsIterator(settings.getThreshold());
        while (it1.hasNext()) {
            DecayPathCell cell = it1.next();
            List<DecayPathArrow> arrowsToDraw = decayPath.getOutgoingArrows(cell.getIsotopeId(),
                    settings.getThreshold());

            for (DecayPathArrow arrow : arrowsToDraw) {
                Line2D arrowLine = arrowLines.get(arrow);

                double arrowLineWidth = getArrowLineWidth(arrow, settings);
                // The label search also avoids labels already placed, so arrows handled earlier
                // get first choice of free space.
                List<LayoutText> lines = buildArrowText(g, layout, cell, arrow, arrowLine.getP1(), arrowLine.getP2(),
                        arrowLineWidth, // Arrow width
                        arrowTextSpace, textFont, textColor, settings);
                for (LayoutText lt : lines) {
                    layout.addArrow(lt);
                }
            }
        }
    }

    /**
     * Returns where a ray from the cell center at the given angle leaves the cell outline. For a
     * square, phi folds the angle into -45 to 45 degrees around the nearest side normal, and the
     * distance is half the side over cos phi: half the side at 0 degrees, half the diagonal at 45.
     * The octagon folds into -22.5 to 22.5 degrees around its flat sides.
     */
    private Point2D getArrowAnchorPoint(Point2D cellCenter, double arrowAngle, double cellSize, DecayPathCellsStyle cellStyle) {
        switch (cellStyle) {
            case SQUARE: {
                double phi = ((Math.abs(arrowAngle) + Math.PI / 4) % (Math.PI / 2)) - Math.PI / 4;
                double d = cellSize / 2 / Math.cos(phi);
                double dx = d * Math.cos(arrowAngle);
                double dy = d * Math.sin(arrowAngle);
                return new Point2D.Double(cellCenter.getX() + dx, cellCenter.getY() + dy);
            }
            case CIRCLE: {
                double dx = cellSize / 2 * Math.cos(arrowAngle);
                double dy = cellSize / 2 * Math.sin(arrowAngle);
                return new Point2D.Double(cellCenter.getX() + dx, cellCenter.getY() + dy);
            }
            case OCTAGON: {
                double phi = ((Math.abs(arrowAngle) + Math.PI / 8) % (Math.PI / 4)) - Math.PI / 8;
                double d = cellSize / 2 / Math.cos(phi);
                double dx = d * Math.cos(arrowAngle);
                double dy = d * Math.sin(arrowAngle);
                return new Point2D.Double(cellCenter.getX() + dx, cellCenter.getY() + dy);
            }
            default: {
                throw new IllegalStateException("Unexpected cellStyle : " + cellStyle);
            }
        }
    }

    /**
     * Create a line from point {A} to {B}, and apply gaps at both ends:
     * <code>
     * /- gapBegin -\     /- gapEnd -\
     * |            |     |          |
     * A ---------- C ==> D ---------- B
     * </code>
     */
    private Line2D buildArrowLine(Map<IsotopeMaterialId, Point2D> cellsCenters, DecayPathArrow arrow, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        DecayPathArrowsSettings arrowsSettings = scheme.getArrows();
        double sz = scheme.getLayout().getZoom();
        // The arrow runs between the points where the center-to-center line leaves each cell, then
        // each end is pulled inward by a gap proportional to the zoom. E.g. zoom 40 and gapBegin
        // 0.1 move the start 4 units toward the product.
        double cellSize = scheme.getLayout().getZoom() * (1 - scheme.getLayout().getCellSpacing());

        // Get nuclides centers from coords map
        Point2D centerOrig = cellsCenters.get(arrow.getParentId());
        Point2D centerDest = cellsCenters.get(arrow.getProductId());

        // Compute angle from origin to destination, and reversed for destination to origin
        double deltaX = centerDest.getX() - centerOrig.getX();
        double deltaY = centerDest.getY() - centerOrig.getY();
        double arrowAngleFromOrig = Math.atan2(deltaY, deltaX);
        // The reversed angle is wrapped back into -pi to pi, the range atan2 returns, e.g. 30
        // degrees reversed is -150 degrees rather than 210.
        double arrowAngleFromDest = arrowAngleFromOrig + Math.PI;
        if (arrowAngleFromDest > Math.PI) {
            arrowAngleFromDest -= 2 * Math.PI;
        }

        // Get nuclides anchor points for arrow
        Point2D anchorOrig = getArrowAnchorPoint(centerOrig, arrowAngleFromOrig, cellSize, scheme.getCells().getStyle());
        Point2D anchorDest = getArrowAnchorPoint(centerDest, arrowAngleFromDest, cellSize, scheme.getCells().getStyle());

        // Reduce line by adding container-gaps at both ends
        double ax = anchorOrig.getX();
        double ay = anchorOrig.getY();
        double bx = anchorDest.getX();
        double by = anchorDest.getY();
        // The two anchors must differ; a zero length would make the direction vector NaN.
        double length = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
        double vx = (bx - ax) / length;
        double vy = (by - ay) / length;
        double cx = ax + vx * sz * arrowsSettings.getGapBegin();
        double cy = ay + vy * sz * arrowsSettings.getGapBegin();
        double dx = bx - vx * sz * arrowsSettings.getGapEnd();
        double dy = by - vy * sz * arrowsSettings.getGapEnd();
        Point2D c = new Point2D.Double(cx, cy);
        Point2D d = new Point2D.Double(dx, dy);

        return new Line2D.Double(c, d);
    }

    /**
     * Widths come from the zoom and the multiplier: at zoom 40 and multiplier 1 the fixed width is
     * 4, the minimum 0.8 and the maximum 5. In branching modes the width is interpolated between
     * minimum and maximum by the branching fraction, so branching 0.5 gives 5 * 0.5 + 0.8 * 0.5 =
     * 2.9.
     */
    private double getArrowLineWidth(DecayPathArrow arrow, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        DecayPathArrowsSettings arrowsSettings = scheme.getArrows();
        double sz = scheme.getLayout().getZoom();
        double widthMult = arrowsSettings.getWidthMultiplier();
        double arrowMaxWidth = sz / 8 * widthMult;
        double arrowFixedWidth = sz / 10 * widthMult;
        double arrowMinWidth = sz / 50 * widthMult;

        if (arrowsSettings.getWidthMode() == DecayPathArrowsWidthMode.FIXED) {
            return arrowFixedWidth;
        }

        double branchingMinWidth = 0.01; // = 1%
        double k;
        switch (arrowsSettings.getWidthMode()) {
            case BRANCHING: {
                k = arrow.getBranching().doubleValue();
                break;
            }
            case BRANCHING_CUMULATIVE: {
                k = arrow.getCumulativeBranching();
                break;
            }
            default:
                throw new IllegalStateException("Unexpected widthMode : " + arrowsSettings.getWidthMode());
        }

        // The lower bound keeps very small branchings visible; no upper bound is applied here.
        k = Math.max(k, branchingMinWidth);
        return arrowMaxWidth * k + arrowMinWidth * (1 - k);
    }

    /**
     * Build an arrow graphic shape (e.g. with gaps and an arrow-head)
     */
    private LayoutShape buildArrowShape(DecayPathArrow arrow, Line2D arrowLine, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        DecayPathArrowsSettings arrowsSettings = scheme.getArrows();
        double sz = scheme.getLayout().getZoom();
        double width = getArrowLineWidth(arrow, settings);
        double widthMult = arrowsSettings.getWidthMultiplier();
        double arrowMinWidth = sz / 50 * widthMult;
        // The head's length and width start from the larger of six times the minimum line width
        // and twice the line width, then get their own multipliers. E.g. line width 2.9 and
        // minimum 0.8 give a base of 5.8.
        double arrowSize = Math.max(arrowMinWidth * 6, width * 2) * arrowsSettings.getArrowSizeMultiplier();
        double arrowWidth = Math.max(arrowMinWidth * 6, width * 2) * arrowsSettings.getArrowWidthMultiplier();

        // The end style becomes the sharpness passed to Arrow.buildArrowShape: 1 for two lines, 0
        // for a triangle, 0.5 for the sharp style.
        double arrowSharpness;
        switch (arrowsSettings.getArrowEndStyle()) {
            case DecayPathArrowsSettings.END_STYLE_2LINES:
                arrowSharpness = 1;
                break;
            case DecayPathArrowsSettings.END_STYLE_TRIANGLE:
                arrowSharpness = 0;
                break;
            case DecayPathArrowsSettings.END_STYLE_SHARP:
                arrowSharpness = 0.5;
                break;
            default:
                throw new IllegalStateException("Unsupported arrowEndStyle : " + arrowsSettings.getArrowEndStyle());
        }

        // Colors and stroke
        Color fillColor = DecayPathColorMode.getArrowColor(scheme, arrow);
        // The outline contrasts with the page background, matching the cell outlines, while the
        // fill colour comes from the scheme's colour mode.
        Color outlinePaint = ColorToolbox.getContrastColor(scheme.getPageBox().getBackground().getFill());
        Stroke outlineStroke = new BasicStroke(0.5f);

        // Build arrow shape
        Shape shape = Arrow.buildArrowShape(arrowLine.getP1(), arrowLine.getP2(), width, arrowSize, arrowWidth, arrowSharpness);

        return new LayoutShape(shape, outlineStroke, outlinePaint, fillColor);
    }

    /**
     * Terminology :
     * parentCell is the current cell for which we are generating arrows
     * arrow is the arrow going out of this parentCell
     * arrowLineWidth is the visible width in graphic units of this arrow (w_arrow)
     */
    private List<LayoutText> buildArrowText(Graphics2D g,
                                            Layout layout,
                                            DecayPathCell parentCell,
                                            DecayPathArrow arrow,
                                            Point2D a,
                                            Point2D b,
                                            double arrowLineWidth,
                                            double arrowTextSpace,
                                            Font font,
                                            Color color,
                                            DecayPathSettings settings) {

        // Template strings depending on arrow
        String[] lines = buildArrowTextLines(parentCell, arrow, settings);
        // A template yielding no non-empty lines leaves the arrow without a label.
        if (lines.length <= 0) {
            return Collections.emptyList();  // No text in arrow
        }

        List<LayoutText> result = new ArrayList<>();
        // Test various positions for the text block
        double ax = a.getX();
        double ay = a.getY();
        double bx = b.getX();
        double by = b.getY();
        double arrowAngleFromA = Math.atan2(by - ay, bx - ax);

        // Pin location of the text block, chosen from the arrow angle sector
        int pinPosition;
        double angleTolerance = (Math.PI / 180) * 2;  // 2 degrees
        // Choose anchor text based on available angle sectors and arrow angle
        if (arrowAngleFromA <= -Math.PI - angleTolerance) {
            pinPosition = PINNED_TO_BOTTOM;
        } else if (arrowAngleFromA <= -Math.PI / 2 - angleTolerance) {
            pinPosition = PINNED_TO_BOTTOM_LEFT;
        } else if (arrowAngleFromA <= -Math.PI / 2 + angleTolerance) {
            pinPosition = PINNED_TO_LEFT;
        } else if (arrowAngleFromA <= -0 - angleTolerance) {
            pinPosition = PINNED_TO_TOP_LEFT;
        } else if (arrowAngleFromA <= 0 + angleTolerance) {
            pinPosition = PINNED_TO_BOTTOM;
        } else if (arrowAngleFromA <= Math.PI / 2 - angleTolerance) {
            pinPosition = PINNED_TO_BOTTOM_LEFT;
        } else if (arrowAngleFromA <= Math.PI / 2 + angleTolerance) {
            pinPosition = PINNED_TO_LEFT;
        } else if (arrowAngleFromA <= Math.PI - angleTolerance) {
            pinPosition = PINNED_TO_TOP_LEFT;
        } else {
            pinPosition = PINNED_TO_BOTTOM;
        }

        // Find U2/D2 text position (U=on top of arrow-line, D=below)
        double pinDirection;  // U2/D2
        // Chooses the side of the line for the text. Arrows pointing up on screen (negative y) or
        // near-horizontally left get +1; arrows pointing down, including near-horizontally right,
        // get -1.
        if (arrowAngleFromA <= -0 - angleTolerance) {
            pinDirection = +1;  // y<0 -> U2
        } else if (arrowAngleFromA <= Math.PI - angleTolerance) {
            pinDirection = -1;  // y>0 -> D2
        } else {
            pinDirection = +1;  // y<0 -> U2
        }

        // Unit vector (ux,uy) from a -> b
        double dAB = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));  // Will be an arrow length
        // Unit direction of the arrow line, used below to step perpendicular to it.
        double ux = (bx - ax) / dAB;
        double uy = (by - ay) / dAB;

        // Precompute text bounds (from 0,0)
        Rectangle2D bounds0 = new Rectangle2D.Double();
        // Measures the block once with its pin at the origin. layoutPinnedText fills bounds0 and
        // returns one baseline start per line, and each candidate position only shifts these
        // instead of measuring again.
        Point2D[] baselineBegins0 = layoutPinnedText(g, lines, 0, 0, pinPosition, font, bounds0);  // Pin at 0,0

        // Try to find a white space to put text
        double[] barycentres = new double[]{0.5, 0.33, 0.66, 0.25, 0.75};  // M=1/2 then 1/3, 2/3, 1/4, 3/4
        for (int i = 0; i < barycentres.length; i++) {
            // Barycentre Mx,My between points A and B :
            double mx = (1 - barycentres[i]) * ax + barycentres[i] * bx;
            double my = (1 - barycentres[i]) * ay + barycentres[i] * by;

            // Compute location for C (text anchor) so that there is enough space to place text
            double dCM = arrowLineWidth / 2 + arrowTextSpace;
            double cx = mx - pinDirection * uy * dCM;
            double cy = my + pinDirection * ux * dCM;

            // Build translated bounds - move bounds0 so that its pin lies on C
            Rectangle2D bounds = new Rectangle2D.Double(
                    bounds0.getX() + cx,
                    bounds0.getY() + cy,
                    bounds0.getWidth(),
                    bounds0.getHeight()
            );

            // Fit shape (to avoid overwriting nuclides for example)
            if (layout.intersectShape(bounds)) {
                // Try to fit another location
                continue;
            }
            // No intersect => try to fit arrowTexts
            if (layout.intersectArrowText(bounds)) {
                // Try to fit another location
                continue;
            }
            // Shape went through all verifications => can be selected as a location for text
            for (int j = 0; j < baselineBegins0.length; j++) {
                // Every line of the block gets the same block bounds, so the whole block is tested
                // as one rectangle.
                Point2D p = new Point2D.Double(baselineBegins0[j].getX() + cx, baselineBegins0[j].getY() + cy);
                result.add(new LayoutText(lines[j], p, font, color, bounds));
            }
            return result;
        }

        // When every candidate collides the list is empty and the arrow is drawn without a label.
        return result;
    }

    /**
     * Convert parent cell, arrow object to String items
     */
    private String[] buildArrowTextLines(DecayPathCell parentCell, DecayPathArrow arrow, DecayPathSettings settings) {
        // Template tokens come in two forms: <name> becomes the bare value and (name) becomes the
        // value in parentheses. A null value removes the token in both forms. Lines left empty
        // after replacement and trimming are dropped, so a line made only of absent values
        // vanishes.
        DecayPathArrowsTextSettings textSettings = settings.getStrings().getArrows();

        // Create token map
        Map<String, String> tokens = new HashMap<>();
        tokens.put("dm", arrow.getDecayMode().getSymbol(true));
        // compareTo rather than equals, so 1, 1.0 and 1.00 all count as one hundred percent
        // whatever their scale.
        if (textSettings.isHideOneHundredPercent() && arrow.getBranching().compareTo(BigDecimal.ONE) == 0) {
            tokens.put("br", null);
        } else {
            // Moving the decimal point keeps the exact digits: 0.125 becomes 12.5% and 0.50
            // becomes 50%.
            tokens.put("br", arrow.getBranching().scaleByPowerOfTen(2).stripTrailingZeros().toPlainString() + "%");  // From 0.5 to 50%
        }
        // The cumulative branching is a double compared exactly with 1.0. It is shown with three
        // decimals, e.g. 0.12345 becomes 12.345%.
        if (textSettings.isHideOneHundredPercent() && arrow.getCumulativeBranching() == 1.0) {
            tokens.put("cbr", null);
        } else {
            DecimalFormat df = new DecimalFormat("0.000%");
            tokens.put("cbr", df.format(arrow.getCumulativeBranching()));  // From 0.5 to 50.000%
        }
        if (arrow.getAvgDecayEnergy() != null) {
            tokens.put("avg_e", ValueFormat.formatBestUnit(arrow.getAvgDecayEnergy().stripTrailingZeroes()));
        } else {
            tokens.put("avg_e", null);
        }
        // The Q value is taken as electronvolts, and ValueFormat formats it in the unit it judges
        // best.
        tokens.put("q", ValueFormat.formatBestUnit(new BigDecimalValue(arrow.getDecayMode().getQValue().stripTrailingZeros(), NuclearUnit.ELECTRONVOLT)));
        if (parentCell.getHalfLife() != null) {
            // The half-life belongs to the parent cell and is taken as seconds, so every arrow
            // leaving one cell shows the same half-life.
            tokens.put("hl", ValueFormat.formatBestUnitStripTrailingZeroes(new BigDecimalValue(parentCell.getHalfLife(), SIUnit.SECOND)));
        } else {
            tokens.put("hl", null);
        }

        // Parse template string
        List<String> linesList = new ArrayList<>();
        // Splitting on both CR and LF handles CRLF, CR and LF line ends alike, and StringTokenizer
        // skips the empty lines between them.
        StringTokenizer st = new StringTokenizer(textSettings.getTemplate(), "\n\r");
        while (st.hasMoreTokens()) {
            String templateLine = st.nextToken().trim();

            // Replace tokens for this line
            String line = templateLine;
            for (Map.Entry<String, String> en : tokens.entrySet()) {
                String token = en.getKey();
                String value = en.getValue();
                // Both token forms are replaced for each entry; the map's iteration order decides
                // which token is replaced first.
                line = StringToolbox.replaceRecursively(line, "<" + token + ">", value == null ? "" : value);
                line = StringToolbox.replaceRecursively(line, "(" + token + ")", value == null ? "" : "(" + value + ")");
            }

            // Add line to text block if not empty
            line = line.trim();
            if (line.length() > 0) {
                linesList.add(line);
            }
        }

        return linesList.toArray(new String[0]);
    }

    private void layoutTitle(Graphics2D g, Layout layout, DecayPathSettings settings) {
        DecayPathScheme scheme = settings.getScheme();
        DecayPathTitleBoxSettings titleBoxSettings = scheme.getTitleBox();
        MarginsSettings margins = scheme.getPageBox().getMargins();
        // The wrapping width is the width of the cells and arrows laid out so far, so this must
        // run after them.
        int maxWidth = (int) layout.getBounds().getWidth();
        String[] title = buildTitleText(g, titleBoxSettings, settings.getStrings().getTitle(), maxWidth);
        // An empty title adds nothing and leaves the bounds unchanged.
        if (title.length <= 0) {
            return;  // Empty title
        }
        Dimension titleDim = getTextBoxDimension(g, titleBoxSettings, title);
        double w = titleDim.getWidth();
        double h = titleDim.getHeight();

        // Compute title rectangle
        Rectangle2D titleRect = new Rectangle2D.Double();
        Rectangle2D titleRectWithSpacing = new Rectangle2D.Double();
        double x = Double.NaN;
        // wm widens the rectangle used for collision tests by the margin on each side the title
        // touches, keeping the title a margin away from content.
        double wm = w;

        // Search for horizontal position (0 = center, 3 = left, 4 = right, 5 = auto)
        int hPos = titleBoxSettings.getHorizontalPosition();
        boolean placedHorizontally = false;
        // POSITION_AUTO is replaced by a concrete position and the loop runs again, so AUTO takes
        // two iterations; chooseBestTitleHorizontalPosition always returns LEFT.
        while (!placedHorizontally) {
            switch (hPos) {
                case DecayPathTitleBoxSettings.POSITION_AUTO: {
                    hPos = chooseBestTitleHorizontalPosition();
                    break;
                }
                case DecayPathTitleBoxSettings.POSITION_CENTER: {
                    // Centered on the content: content from 0 to 400 and a title 100 wide give x =
                    // 150.
                    x = layout.getBounds().getCenterX() - w / 2;
                    wm = w + margins.getLeft() + margins.getRight();
                    placedHorizontally = true;
                    break;
                }
                case DecayPathTitleBoxSettings.POSITION_LEFT: {
                    x = layout.getBounds().getMinX();
                    wm = w + margins.getLeft();
                    placedHorizontally = true;
                    break;
                }
                case DecayPathTitleBoxSettings.POSITION_RIGHT: {
                    // Aligns the title's right edge with the content's right edge.
                    x = layout.getBounds().getMaxX() - w;
                    wm = w + margins.getRight();
                    placedHorizontally = true;
                    break;
                }
                default:
                    throw new IllegalStateException("Unexpected horizontalPosition : " + hPos);
            }
        }

        // Search for vertical position (0 = center, 1 = top, 2 = bottom, 5 = auto)
        int vPos = titleBoxSettings.getVerticalPosition();
        boolean placedVertically = false;
        double y;
        while (!placedVertically) {
            switch (vPos) {
                case DecayPathTitleBoxSettings.POSITION_AUTO: {
                    vPos = chooseBestTitleVerticalPosition();
                    break;
                }
                // A vertically centered title is handled only with LEFT or RIGHT horizontal
                // positions. If the spaced rectangle collides, the title moves sideways out of the
                // content, a margin away, and keeps its vertical position.
                case DecayPathTitleBoxSettings.POSITION_CENTER: {
                    y = layout.getBounds().getCenterY() - h / 2;
                    titleRect = new Rectangle2D.Double(x, y, w, h);
                    switch (hPos) {  // only for set titleRectWithSpacing
                        case DecayPathTitleBoxSettings.POSITION_LEFT: {
                            titleRectWithSpacing = new Rectangle2D.Double(x, y, wm, h);
                            break;
                        }
                        case DecayPathTitleBoxSettings.POSITION_RIGHT: {
                            titleRectWithSpacing = new Rectangle2D.Double(x, y, wm, h);
                            break;
                        }
                        default: {
                            throw new IllegalStateException("Unexpected horizontalPosition : " + hPos +
                                    " with verticalPosition : " + vPos);
                        }
                    }
                    if (layout.intersect(titleRectWithSpacing)) {
                        switch (hPos) {
                            case DecayPathTitleBoxSettings.POSITION_LEFT: {
                                x = layout.getBounds().getMinX() - w - margins.getLeft();
                                break;
                            }
                            case DecayPathTitleBoxSettings.POSITION_RIGHT: {
                                x = layout.getBounds().getMaxX() + margins.getRight();
                                break;
                            }
                            default: {
                                throw new IllegalStateException("Unexpected horizontalPosition : " + hPos +
                                        " with verticalPosition : " + vPos);
                            }
                        }
                        titleRect = new Rectangle2D.Double(x, y, w, h);
                    }
                    placedVertically = true;
                    break;
                }
                case DecayPathTitleBoxSettings.POSITION_TOP: {
                    // Tried first aligned with the top inside the content. If the title plus the
                    // top margin overlaps anything, it goes above the content with a margin gap:
                    // content top 0, title height 20 and margin 10 give y = -30.
                    y = layout.getBounds().getMinY();
                    titleRect = new Rectangle2D.Double(x, y, w, h);
                    titleRectWithSpacing = new Rectangle2D.Double(x, y, wm, h + margins.getTop());
                    if (layout.intersect(titleRectWithSpacing)) {
                        y = layout.getBounds().getMinY() - h - margins.getTop();
                        titleRect = new Rectangle2D.Double(x, y, w, h);
                    }
                    placedVertically = true;
                    break;
                }
                case DecayPathTitleBoxSettings.POSITION_BOTTOM: {
                    // Tried first aligned with the bottom inside the content. On collision it
                    // moves below, starting one margin after the content's bottom.
                    y = layout.getBounds().getMaxY() - h;
                    titleRect = new Rectangle2D.Double(x, y, w, h);
                    titleRectWithSpacing = new Rectangle2D.Double(x, y, wm, h + margins.getBottom());
                    if (layout.intersect(titleRectWithSpacing)) {
                        y = layout.getBounds().getMaxY() + margins.getBottom();
                        titleRect = new Rectangle2D.Double(x, y, w, h);
                    }
                    placedVertically = true;
                    break;
                }
                default:
                    throw new IllegalStateException("Unexpected verticalPosition : " + vPos);
            }
        }

        // Adding the box grows the layout bounds, so addMargins, called afterwards, also frames a
        // title placed outside the content.
        layout.addTextBox(new LayoutTextBox(titleRect, titleBoxSettings, title));
    }

    private String[] buildTitleText(Graphics2D g, TextBoxSettings textBoxSettings, TextSettings textSettings, int maxWidth) {
        // Wrapping to maxWidth and measuring are left to the strings manager, which gets the
        // Graphics2D for font metrics.
        return stringsManager.getTitle(g, maxWidth, textBoxSettings, textSettings);
    }

    private int chooseBestTitleHorizontalPosition() {
        // Fixed resolution of horizontal AUTO: always LEFT.
        return DecayPathTitleBoxSettings.POSITION_LEFT;  // Left
    }

    private int chooseBestTitleVerticalPosition() {
        // Fixed resolution of vertical AUTO: always TOP.
        return DecayPathTitleBoxSettings.POSITION_TOP;  // Top
    }


}
