package org.brametro.janis.ui.viewer.plotter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.janis.ui.viewer.common.settings.AxisSettings;
import org.brametro.janis.ui.viewer.common.settings.BoxSettings;
import org.brametro.janis.ui.viewer.common.settings.FillSettings;
import org.brametro.janis.ui.viewer.common.settings.LineSettings;
import org.brametro.janis.ui.viewer.common.settings.MarginsSettings;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsSettings;
import org.brametro.janis.view.plot.Graduation;
import org.brametro.janis.view.plot.Scale;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.FontToolbox;

public class AbstractGraphicsPainter {


        // Members
        ////////////////////////////////////////////////////////////////////////////////////////////
        private final static Logger logger = Logger.getLogger(org.brametro.janis.ui.viewer.plotter.AbstractGraphicsPainter.class);


        // Debug options
        private final static boolean DEBUG_drawBaseline = false;
        private final static boolean DEBUG_drawBoxes = false;


        // Packing coefficient of the character height for vertically stacked text.
        public final static float ORIENTATION_VERTICAL_PACKING_COEFF = 0.8f;


        // Drawing parameters
        ////////////////////////////////////////////////////////////////////////////////////////////

        /* Position inside the text box */
        protected final static int POSITION_TOP = 1;
        protected final static int POSITION_CENTER = 2;
        protected final static int POSITION_BOTTOM = 3;

        /* Position inside the text box */
        protected final static int POSITION_LEFT = 1;
        protected final static int POSITION_RIGHT = 3;

        // Axis
        protected final static int AXIS_LEFT = 1;
        protected final static int AXIS_RIGHT = 2;
        protected final static int AXIS_BOTTOM = 3;
        protected final static int AXIS_TOP = 4;

        // Pinned to
        protected final static int PINNED_TO_TOP = 1;
        protected final static int PINNED_TO_RIGHT = 2;
        protected final static int PINNED_TO_BOTTOM = 3;
        protected final static int PINNED_TO_LEFT = 4;
        protected final static int PINNED_TO_TOP_RIGHT = 5;
        protected final static int PINNED_TO_BOTTOM_RIGHT = 6;
        protected final static int PINNED_TO_BOTTOM_LEFT = 7;
        protected final static int PINNED_TO_TOP_LEFT = 8;


        public static class BoxArea {

                private final BoxSettings settings;
                private Rectangle area; // position and dimension

                public BoxArea(BoxSettings settings) {
                        this.settings = settings;
                        this.area = new Rectangle();
                }

                @Override
                public String toString() {
                        StringBuilder sb = new StringBuilder();
                        sb.append("BoxArea : ");
                        sb.append("outer=");
                        sb.append("(l=");
                        sb.append(this.getXLeft());
                        sb.append(",r=");
                        sb.append(this.getXRight());
                        sb.append(",t=");
                        sb.append(this.getYTop());
                        sb.append(",b=");
                        sb.append(this.getYBottom());
                        sb.append(")");
                        return sb.toString();
                }

                /**
                 * Replace the outer rectangle with a copy of the given rectangle.
                 * @param r new area coordinate
                 */
                public void fill(Rectangle r){
                        // A copy is taken so that later changes to the caller's rectangle do not
                        // move this box.
                        this.area = new Rectangle(r.x, r.y, r.width, r.height);
                }

                /**
                 * Return a copy of the outer rectangle.
                 * Any change to the result will not impact the internal outer rectangle of this object.
                 * @return a copy of the outer rectangle.
                 */
                public Rectangle getOuterRectangle() {
                        return new Rectangle(area);
                }

                /**
                 * Return a copy of the inner rectangle.
                 * Any change to the result will not impact the internal outer rectangle of this object.
                 * @return a copy of the inner rectangle.
                 */
                public Rectangle getInnerRectangle() {
                        MarginsSettings margins = settings.getMargins();
                        // The top margin offsets y, as in getInnerYTop and locateInside, and both
                        // vertical margins are subtracted from the height.
                        return new Rectangle(
                                area.x+(int)margins.getLeft(),
                                area.y+(int)margins.getTop(),
                                area.width-(int)margins.getLeft()-(int)margins.getRight(),
                                area.height-(int)margins.getBottom()-(int)margins.getTop());
                }


                /**
                 * Change the width and height of the outer rectangle so as to fit to a new size.
                 * The top left corner of the outer rectangle is unchanged.
                 * @param dim the new dimension of the outer rectangle.
                 */
                public void fit(Dimension dim) {
                        // The origin is kept, so a box placed at the right or bottom has to be
                        // located again after fit.
                        this.area.width = dim.width;
                        this.area.height = dim.height;
                }

                /**
                 * Return a copy of this box area shifted by the given offsets.
                 * @param offsetX the horizontal shift.
                 * @param offsetY the vertical shift.
                 * @return a new box area with the same settings and a translated outer rectangle.
                 */
                public BoxArea translated(int offsetX, int offsetY) {
                        BoxArea result = new BoxArea(settings);
                        // A fresh rectangle is needed so that moving the copy leaves the original
                        // in place; the settings object is shared.
                        result.area = new Rectangle(this.area);
                        result.area.x += offsetX;
                        result.area.y += offsetY;
                        return result;
                }

                /**
                 * Set the xLeft, xRight, yBottom, yTop coordinate of the outer rectangle of this object.
                 * The width and height are modified consequently.
                 */
                public void locate(int xLeft, int xRight, int yBottom, int yTop) {
                        // yBottom is taken as exclusive here, so locate(0,10,10,0) gives a 10x10
                        // box while getXRight and getYBottom report 9. This differs from the
                        // inclusive getters.
                        this.area = new Rectangle(xLeft, yTop, xRight-xLeft, yBottom-yTop);
                }

                /**
                 * Locate this box inside the inner area of the outer box, at the given horizontal and vertical positions.
                 * @param outerBoxArea the box to locate this box into.
                 * @param horizontalPosition left, center or right.
                 * @param verticalPosition top, center or bottom.
                 */
                public void locateInside(BoxArea outerBoxArea, int horizontalPosition, int verticalPosition) {
                        this.locateInside(outerBoxArea, horizontalPosition, verticalPosition, 0, 0);
                }

                /**
                 * Locate this box inside the inner area of the outer box, at the given horizontal and vertical positions,
                 * keeping the given space from the inner sides when not centered.
                 * @param outerBoxArea the box to locate this box into.
                 * @param horizontalPosition left, center or right.
                 * @param verticalPosition top, center or bottom.
                 * @param horizontalSpace space kept from the left or right inner side.
                 * @param verticalSpace space kept from the top or bottom inner side.
                 */
                public void locateInside(BoxArea outerBoxArea, int horizontalPosition, int verticalPosition, int horizontalSpace, int verticalSpace) {

                        /* Locate horizontally into the outerBoxArea */
                        int xLeft = outerBoxArea.area.x+(int)outerBoxArea.settings.getMargins().getLeft();
                        // This uses exclusive bounds (x+width), unlike the inclusive
                        // getInnerXRight, so a box placed at the right touches the inner edge
                        // without overlapping it.
                        int xRight = outerBoxArea.area.x+outerBoxArea.area.width-(int)outerBoxArea.settings.getMargins().getRight();
                        int xCenter = (xLeft+xRight)/2;
                        switch(horizontalPosition) {
                                case AbstractGraphicsPainter.POSITION_LEFT:
                                        area.x = xLeft+horizontalSpace;
                                        break;
                                case AbstractGraphicsPainter.POSITION_CENTER:
                                        // Centering divides by 2 with integer truncation, so an
                                        // odd difference leaves the box one pixel toward the left
                                        // or top.
                                        area.x = xCenter-area.width/2;
                                        break;
                                case AbstractGraphicsPainter.POSITION_RIGHT:
                                        area.x = xRight-area.width-horizontalSpace;
                                        break;
                                default:
                                        throw new IllegalArgumentException("Unexpected horizontalPosition : "+horizontalPosition);
                        }

                        /* Locate vertically into the outerBoxArea */
                        int yBottom = outerBoxArea.area.y+outerBoxArea.area.height-(int)outerBoxArea.settings.getMargins().getBottom();
                        int yTop = outerBoxArea.area.y+(int)outerBoxArea.settings.getMargins().getTop();
                        int yCenter = (yBottom+yTop)/2;
                        switch(verticalPosition) {
                                case AbstractGraphicsPainter.POSITION_BOTTOM:
                                        // Bottom placement uses the exclusive inner bottom, so the
                                        // box ends right above the bottom margin.
                                        area.y = yBottom-area.height-verticalSpace;
                                        break;
                                case AbstractGraphicsPainter.POSITION_CENTER:
                                        area.y = yCenter-area.height/2;
                                        break;
                                case AbstractGraphicsPainter.POSITION_TOP:
                                        area.y = yTop+verticalSpace;
                                        break;
                                default:
                                        throw new IllegalArgumentException("Unexpected verticalPosition : "+verticalPosition);
                        }
                }

                /* Outer rectangle accessors */

                public BoxSettings getSettings() {return this.settings;}

                public int getXLeft() {return this.area.x;}
                /**
                 * Right and bottom are inclusive pixel indices, so they are width-1 and height-1
                 * past the origin. A 0-size box gives right = left-1.
                 */
                public int getXRight() {return this.area.x+this.area.width-1;}
                public int getYBottom() {return this.area.y+this.area.height-1;}
                public int getYTop() {return this.area.y;}
                public int getWidth() {return this.area.width;}
                public int getHeight() {return this.area.height;}

                /* Inner rectangle accessors */

                /**
                 * @return the left bound of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerXLeft()   {return this.area.x+(int)settings.getMargins().getLeft();}

                /**
                 * @return the center along the X axis of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerXCenter() {return (this.getInnerXLeft()+this.getInnerXRight())/2;}

                /**
                 * @return the right bound of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerXRight()  {return this.area.x+this.area.width-1-(int)settings.getMargins().getRight();}

                /**
                 * @return the bottom bound of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerYBottom() {return this.area.y+this.area.height-1-(int)settings.getMargins().getBottom();}

                /**
                 * @return the center along the Y axis of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerYCenter() {return (this.getInnerYBottom()+this.getInnerYTop())/2;}

                /**
                 * @return the top bound of the inner rectangle inside the rectangle of this PositionBox.
                 */
                public int getInnerYTop()    {return this.area.y+(int)settings.getMargins().getTop();}

                /**
                 * @return the width of the inner rectangle inside the rectangle of this PositionBox, can be negative if insufficient space.
                 */
                public int getInnerWidth()   {return this.area.width-(int)settings.getMargins().getLeft()-(int)settings.getMargins().getRight();}

                /**
                 * @return the height of the inner rectangle of this PositionBox, can be negative if insufficient space.
                 */
                public int getInnerHeight()  {return this.area.height-(int)settings.getMargins().getBottom()-(int)settings.getMargins().getTop();}

        }


        // Adjacent ranges

        public static class IntRange{

                private final int min;
                private final int max;

                public IntRange(int min, int max) {
                        this.min = min;
                        this.max = max;
                }

                public boolean isInRange(int i) {
                        // Both bounds are inclusive, so ranges that only touch count as
                        // intersecting; drawn labels therefore need at least one pixel beyond the
                        // spacing margin.
                        return min<=i && i<=max;
                }

                public boolean intersect(IntRange r) {
                        // Inclusive overlap test: [0,5] and [5,9] intersect, while [0,5] and [6,9]
                        // do not.
                        return r.min<=max && r.max>=min;
                }
        }

        public static class IntRanges {

                private final List<IntRange> ranges;

                public IntRanges() {
                        this.ranges = new ArrayList<IntRange>();
                }

                public void add(IntRange r) {
                        this.ranges.add(r);
                }

                /**
                 * Linear scan with no merging; the number of labels per axis keeps the list short.
                 */
                public boolean isInRange(int i) {
                        for(IntRange r:ranges) {
                                if(r.isInRange(i)){
                                        return true;
                                }
                        }
                        return false;
                }

                public boolean intersect(IntRange intRange) {
                        for(IntRange r:ranges) {
                                if(r.intersect(intRange)) {
                                        return true;
                                }
                        }
                        return false;
                }
        }


        // Fields

        protected Rectangle clipBounds = new Rectangle();





        // Functions
        /////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Test if a range is valid to display a scale with a specific scale type.
         * @param range the range of values.
         * @param scaleType the scale type.
         * @return <code>true</code> if the range of values can be displayed with this scale.
         * <code>false</code> if the range of value cannot be displayed with this scale.
         */
        protected boolean rangeIsValid(ValueRange range, ScaleType scaleType) {

                // If the range of value is null.
                if(range == null) {
                        return false;
                }

                // If the range of value is empty.
                if(range.isEmpty()) {
                        return false;
                }

                // If the scale is logarithmic and the range of value contains 0 or negative values.
                if(ScaleType.LOG_SCALE.equals(scaleType)) {
                        // A log scale cannot show a minimum that is zero or negative. Checking
                        // only the minimum assumes it is not greater than the maximum.
                        if(range.getMin().getSign() <= 0) {
                                return false;
                        }
                }

                return true;
        }

        /**
         * @param g the graduation.
         * @param compatibleWithLevelIndex restrict the value to be found on lesser graduation levels than this.
         * @return find the most detailed graduation detail level with at most <code>nbMaxValues</code>
         * that is compatible with the major graduation level (<code>compatibleWithLevelIndex</code> found previously.
         */
        protected int chooseGraduationLevel(Graduation g, int nbMaxValues, int compatibleWithLevelIndex) {

                // Compute the number of detail levels.
                int levelsCount = g.getDetailLevelsCount();

                // Special cases
                if(levelsCount < 1) {
                        // -1 means no graduation; the tic and label drawers ignore any level
                        // outside the valid range.
                        return -1;
                }
                else if(levelsCount == 1) {
                        return 0;
                }

                SortedSet<Integer> matchingLevels = new TreeSet<>();

                Set<Value> compatibleValue;
                if(compatibleWithLevelIndex<0) {
                        compatibleValue = Collections.emptySet();
                }
                else {
                        compatibleValue = g.getDetailLevelValues(compatibleWithLevelIndex);
                }


                // Iterate iLevel while there is still a detail level iLevel and the number of value at that level is under the max.
                int iLevel = 0;
                while(iLevel<g.getDetailLevelsCount() && g.getValuesCount(iLevel)<=nbMaxValues) {

                        // get the list of values to get one at each sub-level
                        SortedSet<Value> levelValues = g.getDetailLevelValues(iLevel);

                        // if this level is compatible with major graduation
                        if(compatibleValue.isEmpty() || compatibleValue.containsAll(levelValues)) {
                                // record this level in the list of match
                                matchingLevels.add(iLevel);
                        }

                        iLevel += 1;
                }

                if(matchingLevels.isEmpty()) {
                        // Minimum level forced
                        logger.warn("No matching graduation detail level (compatible with level "+compatibleWithLevelIndex+")");
                        // Even when no level fits, level 0 is returned so that something is drawn;
                        // it can hold more than nbMaxValues values.
                        return 0;
                }

                // The finest level that passes is picked. With limit 10 and levels of 3, 6 and 30
                // values, level 1 is returned.
                return matchingLevels.last().intValue();
        }

        /**
         * Choose the axis unit according to the axis range and the unit prefix setting.
         * @param axisRange the axis range.
         * @param settings the axis settings.
         * @return the unit used to draw the axis.
         */
        protected Unit chooseAxisUnit(ValueRange axisRange, TicsLabelsSettings settings) {
                ValueFormat.UnitChooser unitChooser = new ValueFormat.UnitChooser();
                unitChooser.consider(axisRange.getMin());
                unitChooser.consider(axisRange.getMax());
                Unit unitNoPrefix = unitChooser.getUnitNoPrefix();
                Unit unitSmallestPrefix = unitChooser.getUnitSmallestPrefix();
                Unit unitGreatestPrefix = unitChooser.getUnitGreatestPrefix();

                Unit axisUnit;
                // Only settings 1 to 4 are accepted; settings 3 and 4 both select the greatest
                // prefix.
                switch(settings.getUnitPrefix()) {
                        case TicsLabelsSettings.UNIT_NO_PREFIX:
                                axisUnit = unitNoPrefix;
                                break;
                        case TicsLabelsSettings.UNIT_SMALLEST_PREFIX:
                                axisUnit = unitSmallestPrefix;
                                break;
                        case TicsLabelsSettings.UNIT_GREATEST_PREFIX:
                        case TicsLabelsSettings.UNIT_BEST_PREFIX:
                                axisUnit = unitGreatestPrefix;
                                break;
                        default:
                                throw new IllegalStateException("Unexpected unitPrefix value : "+settings.getUnitPrefix());
                }

                return axisUnit;
        }


        /**
         * Compute the box size required to display a text.
         * Implementation note: The box width is computed taking the length of the longest line.
         * The box height is computed multiplying the number of lines by the font height.
         * @param g2 the graphics of the drawing container.
         * @param settings settings of the text box including font, color, margins width...
         * @param lines text to be displayed.
         */
        protected Dimension getTextBoxDimension(Graphics g2, TextBoxSettings settings, String[] lines) {
                // Special case empty string lines mean no text to display thus void area.
                if(lines.length<=0) {
                        return new Dimension(0,0);
                }


                // Height and width are swap if the orientation is vertical.
                int height;
                int width;
                // The orientations are: 0 horizontal, 1 and 2 rotated by a quarter turn in
                // opposite directions (the line stack then runs across the width), and 3 stacked
                // characters one below the other. The cases must match drawTextBox.
                switch(settings.getOrientation()) {

                        case TextBoxSettings.ORIENTATION_0DEG:
                                FontMetrics fm = g2.getFontMetrics(settings.getFont());
                                int a = fm.getAscent();
                                int d = fm.getDescent();
                                int h = a+d;
                                height = lines.length*h;
                                width = 0;
                                for (int i = 0; i < lines.length; i++) {
                                        int w = fm.stringWidth(lines[i]);
                                        width = Math.max(width, w);
                                }
                                break;

                        case TextBoxSettings.ORIENTATION_90DEG_CW:
                                fm = g2.getFontMetrics(settings.getFont());
                                width = lines.length*(fm.getAscent()+fm.getDescent());
                                height = 0;
                                // Lines are printed in reverse order, i.e. last rotated line prints first on left.
                                for (int i = lines.length-1; i >= 0; i--) {
                                        int w = fm.stringWidth(lines[i]);
                                        height = Math.max(height, w);
                                }
                                break;

                        case TextBoxSettings.ORIENTATION_90DEG_CCW:
                                fm = g2.getFontMetrics(settings.getFont());
                                width = lines.length*(fm.getAscent()+fm.getDescent());
                                height = 0;
                                for (int i=0; i<lines.length; i++) {
                                        int w = fm.stringWidth(lines[i]);
                                        height = Math.max(height, w);
                                }
                                break;

                        case TextBoxSettings.ORIENTATION_VERTICAL:
                                fm = g2.getFontMetrics(settings.getFont());
                                width = 0;
                                int charHeight = fm.getAscent()+fm.getDescent();

                                // Packing coefficient
                                charHeight = Math.round(charHeight*ORIENTATION_VERTICAL_PACKING_COEFF);

                                height = 0;
                                for (int i=0; i<lines.length; i++) {
                                        // Get the width and height of this string displayed on vertical.
                                        String line = lines[i];
                                        int strHeight = charHeight*line.length();
                                        height = Math.max(height, strHeight);
                                        // Get the width of the largest character of every displayed string of characters.
                                        int maxCharWidth = 0;
                                        for(int j=0; j<line.length(); j++) {
                                                char ch = line.charAt(j);
                                                maxCharWidth = Math.max(maxCharWidth,fm.charWidth(ch));
                                        }
                                        // Each stacked column is as wide as its widest character,
                                        // and the columns add up side by side.
                                        width += maxCharWidth;
                                }
                                break;

                        default:
                                throw new IllegalArgumentException("Unexpected orientation : "+settings.getOrientation());
                }

                // Add margins size.
                MarginsSettings margins = settings.getMargins();
                width += (int)margins.getLeft();
                width += (int)margins.getRight();
                height += (int)margins.getTop();
                height += (int)margins.getBottom();

                return new Dimension(width, height);
        }


        /**
         * Draw a box whose borders and background are filled with specified settings.
         * @param g
         * @param boxArea size and position of box to fill.
         * @param settings settings of the box (border lines and background fill).
         * @param drawBackground
         * @param drawBorder
         */
        protected void drawBox(Graphics2D g, BoxArea boxArea, BoxSettings settings, boolean drawBackground, boolean drawBorder) {

                // Boxes are drawn without antialiasing so that 1-pixel borders and fills stay on
                // whole pixels; the caller's setting is restored afterward.
                Object oldAntiAliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

                // Fill the background
                if(drawBackground) {
                        FillSettings background = settings.getBackground();
                        if(background.getFill()!=null) {
                                g.setColor(background.getFill());
                                g.fillRect(boxArea.getXLeft(), boxArea.getYTop(), boxArea.getWidth(), boxArea.getHeight());
                        }
                }

                // Draw the border lines.
                if(drawBorder) {
                        LineSettings line = settings.getBorder();
                        if(line.getStroke()!=null) {
                                g.setStroke(line.getStroke());
                                g.setColor(line.getColor());
                                // drawRect covers width+1 pixels, so 1 is taken off to keep the
                                // border inside the box bounds.
                                g.drawRect(boxArea.getXLeft(), boxArea.getYTop(), boxArea.getWidth()-1, boxArea.getHeight()-1);
                        }
                }


                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasing);
        }

        /**
         * Draw a text box whose borders are filled with specified line settings and inner area is specified with the text font and color.
         * @param g
         * @param textBoxArea size and position of box to fill.
         * @param settings settings of the text box.
         * @param lines text to display.
         */
        protected void drawTextBox(Graphics2D g, BoxArea textBoxArea, TextBoxSettings settings, String lines[]) {

                // Fill the box.
                drawBox(g, textBoxArea, settings, true, true);


                // Layout
                ///////////////////////////////////////////////////////////////////////////////////
                // Layout according to the orientation.
                ///////////////////////////////////////////////////////////////////////////////////
                g.setColor(settings.getTextColor());
                g.setFont(settings.getFont());
                switch(settings.getOrientation()) {

                        case TextBoxSettings.ORIENTATION_0DEG:
                        {
                                FontMetrics fm = g.getFontMetrics(settings.getFont());
                                int h = fm.getAscent()+fm.getDescent();
                                // The baseline sits one ascent below the inner top, so the first
                                // line's glyphs start at the top margin.
                                int curY = textBoxArea.getInnerYTop()+fm.getAscent();
                                for (int i = 0; i < lines.length; i++) {
                                        // compute position
                                        int w = fm.stringWidth(lines[i]);
                                        int x = textBoxArea.getInnerXCenter()-w/2;
                                        // draw
                                        g.drawString(lines[i], x, curY);
                                        // next line
                                        curY += h;
                                }
                                break;
                        }

                        case TextBoxSettings.ORIENTATION_90DEG_CW:
                        {
                                FontMetrics fm = g.getFontMetrics(settings.getFont());
                                // With a +90° rotation the glyph ascent points toward decreasing
                                // x, so the first column is offset by the descent. The lines are
                                // walked in reverse to keep the reading order, and each column is
                                // ascent+descent wide.
                                int curX = textBoxArea.getInnerXLeft()+fm.getDescent();
                                // Lines are printed in reverse order, i.e. last rotated line is printed first on left.
                                for (int i = lines.length-1; i >= 0; i--) {
                                        // compute position of current line
                                        int w = fm.stringWidth(lines[i]);
                                        // After rotating by +90° the text runs downward, so it
                                        // starts half its length above the center.
                                        int y = textBoxArea.getInnerYCenter()-w/2;
                                        // define AffineTransform
                                        AffineTransform at = new AffineTransform();
                                        at.setToTranslation(curX, y);
                                        at.rotate(Math.PI/2.0);
                                        // store previous transform and apply new transform
                                        AffineTransform oldAt = g.getTransform();
                                        g.transform(at);
                                        // draw
                                        g.drawString(lines[i], 0, 0);
                                        // restore previous transform
                                        g.setTransform(oldAt);
                                        // next line
                                        curX += fm.getAscent()+fm.getDescent();
                                }
                                break;
                        }

                        case TextBoxSettings.ORIENTATION_90DEG_CCW:
                        {
                                FontMetrics fm = g.getFontMetrics(settings.getFont());
                                // With a -90° rotation the ascent points toward increasing x, so
                                // the first column is offset by the ascent.
                                int curX = textBoxArea.getInnerXLeft()+fm.getAscent();
                                for (int i = 0; i < lines.length; i++) {
                                        // compute position of current line
                                        int w = fm.stringWidth(lines[i]);
                                        // After rotating by -90° the text runs upward, so it
                                        // starts half its length below the center.
                                        int y = textBoxArea.getInnerYCenter()+w/2;
                                        // define AffineTransform
                                        AffineTransform at = new AffineTransform();
                                        at.setToTranslation(curX, y);
                                        at.rotate(-Math.PI/2.0);
                                        // store previous transform and apply new transform
                                        AffineTransform oldAt = g.getTransform();
                                        g.transform(at);
                                        // draw
                                        g.drawString(lines[i], 0, 0);
                                        // restore previous transform
                                        g.setTransform(oldAt);
                                        // next line
                                        curX += fm.getAscent()+fm.getDescent();
                                }
                                break;
                        }

                        case TextBoxSettings.ORIENTATION_VERTICAL:
                        {
                                FontMetrics fm = g.getFontMetrics(settings.getFont());
                                // The lines are stack from left to right.
                                int curX = textBoxArea.getInnerXLeft();
                                // For each line
                                for (int i=0; i<lines.length; i++) {
                                        String line = lines[i];
                                        int charHeight = fm.getAscent()+fm.getDescent();

                                        // Packing coefficient
                                        charHeight = Math.round(charHeight*ORIENTATION_VERTICAL_PACKING_COEFF);

                                        // The first baseline is lowered by the packed ascent to
                                        // line up with the packed character pitch used in
                                        // getTextBoxDimension.
                                        int y = textBoxArea.getInnerYTop()+Math.round(fm.getAscent()*ORIENTATION_VERTICAL_PACKING_COEFF);
                                        // Get the width the character of this string displayed on vertical.
                                        int[] charWidth = new int[line.length()];
                                        // Get the width of the largest character of every displayed string of characters.
                                        int maxCharWidth = 0;
                                        for(int j=0; j<line.length(); j++) {
                                                char ch = line.charAt(j);
                                                charWidth[j] = fm.charWidth(ch);
                                                if(charWidth[j]>maxCharWidth) {
                                                        maxCharWidth = charWidth[j];
                                                }
                                        }

                                        // For each character draw a line.
                                        for(int j=0; j<line.length(); j++) {
                                                char ch = line.charAt(j);
                                                int w = charWidth[j];
                                                // Each character is centered in its column; for a
                                                // column 10 pixels wide, a 6-pixel glyph is drawn 2
                                                // pixels in.
                                                g.drawString(String.valueOf(ch), curX+maxCharWidth/2-w/2, y);
                                                y += charHeight;
                                        }
                                        // Next field.
                                        curX += maxCharWidth;
                                }
                                break;
                        }

                        default:
                                throw new IllegalArgumentException("Unexpected orientation : "+settings.getOrientation());
                }

        }


        /***
         * Draw a text at a relative position according to a pin point.
         * Multi-line text is managed.
         * @param g2
         * @param text the text to draw.
         * @param x the position of the pin.
         * @param y the position of the pin.
         * @param pinPoint the side or corner of the text located at the pin.
         */
        protected void drawPinnedText(Graphics2D g2, String text, int x, int y, int pinPoint) {
                drawPinnedText(g2, new String[] {text}, x, y, pinPoint);
        }

        protected void drawPinnedText(Graphics2D g2, String[] lines, int x, int y, int pinPoint) {
                Rectangle2D bounds = new Rectangle2D.Double();
                // Uses the current font of g2, so the caller must set the label font first.
                Point2D[] baselineBegins = layoutPinnedText(g2, lines, x, y, pinPoint, g2.getFont(), bounds);
                for(int i=0; i<lines.length; i++) {
                        g2.drawString(lines[i], (float)baselineBegins[i].getX(), (float)baselineBegins[i].getY());
                }
        }

        /**
         * Returns the baseline start of each line and, when bounds is not null, fills it with the
         * block's box. Pin constants name the side or corner of the text that sits at (x,y).
         */
        protected Point2D[] layoutPinnedText(Graphics2D g2, String[] lines, double x, double y, int pinPoint, Font font, Rectangle2D bounds) {

                // One baseline begin coordinate per line.
                Point2D[] result = new Point2D[lines.length];

                // Text line dimensions.
                FontMetrics fm = g2.getFontMetrics(font);
                int a = fm.getAscent();
                int d = fm.getDescent();
                int h = a+d;

                // Text dimensions.
                int th = h*lines.length;
                int w[] = new int[lines.length];
                int tw = 0;
                for(int i=0; i<w.length; i++) {
                        w[i] = fm.stringWidth(lines[i]);
                        if(w[i]>tw) {
                                tw = w[i];
                        }
                }

                // Text upper left corner.
                double xs, ys;
                switch(pinPoint) {
                        case PINNED_TO_TOP:
                                // Pinned to top means (x,y) is the middle of the block's top edge.
                                xs = x-tw/2.0;
                                ys = y;
                                break;
                        case PINNED_TO_RIGHT:
                                xs = x-tw;
                                ys = y-th/2.0;
                                break;
                        case PINNED_TO_BOTTOM:
                                xs = x-tw/2.0;
                                ys = y-th;
                                break;
                        case PINNED_TO_LEFT:
                                xs = x;
                                ys = y-th/2.0;
                                break;
                        case PINNED_TO_TOP_RIGHT:
                                xs = x-tw;
                                ys = y;
                                break;
                        case PINNED_TO_BOTTOM_RIGHT:
                                xs = x-tw;
                                ys = y-th;
                                break;
                        case PINNED_TO_BOTTOM_LEFT:
                                xs = x;
                                ys = y-th;
                                break;
                        case PINNED_TO_TOP_LEFT:
                                xs = x;
                                ys = y;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected pinPoint : "+pinPoint);
                }

                if(bounds!=null) {
                        bounds.setRect(xs, ys, tw, th);
                }

                // Draw first line.
                double yl = ys+a;

                // Draw each line.
                for(int i=0; i<w.length; i++) {
                        // Compute line beginning.
                        double xl;
                        switch(pinPoint) {
                                case PINNED_TO_TOP:
                                case PINNED_TO_BOTTOM:
                                        // Lines are centered in the widest line for the top and
                                        // bottom pins, right-aligned for right-side pins and
                                        // left-aligned otherwise; with tw=40, a 20-pixel line
                                        // starts at xs+10.
                                        xl = xs+(tw-w[i])/2.0;
                                        break;
                                case PINNED_TO_RIGHT:
                                case PINNED_TO_TOP_RIGHT:
                                case PINNED_TO_BOTTOM_RIGHT:
                                        xl = xs+tw-w[i];
                                        break;
                                case PINNED_TO_LEFT:
                                case PINNED_TO_BOTTOM_LEFT:
                                case PINNED_TO_TOP_LEFT:
                                        xl = xs;
                                        break;
                                default:
                                        throw new IllegalArgumentException("Unexpected pinPoint : "+pinPoint);
                        }

                        result[i] = new Point2D.Double(xl,yl);

                        // Next line position.
                        yl += h;
                }

                return result;
        }


        /**
         * Draw an error message instead of the plot.
         * @param g
         * @param da the destination rectangular drawing area.
         */
        protected void drawErrorMessage(Graphics g, Rectangle da, String message, Color errorColor) {
                logger.debug("drawErrorMessage("+message+")");

                // Font and word wrapping according to plot area dimension.
                Font errorFont = new Font("serif", Font.PLAIN, 14);
                // Lines are wrapped at 80% of the area width, leaving a margin on both sides.
                String messageLines[] = FontToolbox.wrapString(g, message, errorFont, Math.round(da.width*0.8f));

                // Set font parameters
                g.setColor(errorColor);
                g.setFont(errorFont);

                // Center vertically
                int messageHeight = FontToolbox.getStringsHeight(g, messageLines, errorFont);
                // The block is centered on the area's middle. Each line's height is added before
                // drawing it, so y works like a baseline advancing by the line height.
                int y = da.y+da.height/2-messageHeight/2;

                // Draw line by line.
                for (int i = 0; i < messageLines.length; i++) {
                        // Compute position
                        Dimension bounds = FontToolbox.getStringBounds(g, messageLines[i], errorFont);
                        int w = bounds.width;
                        int h = bounds.height;
                        y += h;
                        int x = da.x+da.width/2-w/2;
                        // Draw
                        g.drawString(messageLines[i], x, y);
                }

        }

        protected int getAxisGraduationWidthOrHeight(boolean wantWidth, Graphics2D g2, AxisSettings axisSettings, AxisSettings otherAxisSettings, TicsLabelsSettings ticsLabelsSettings, Map<Value,String> graduationLabelsMap) {
                // If there are no labels, no space is needed for the graduation.
                if(graduationLabelsMap.isEmpty()) {
                        return 0;
                }

                // If axis is visible.
                int axisGraduation = 0;
                // A hidden axis, meaning one with a null stroke, takes no room. Room is the larger
                // of the major size, which includes labels, and the minor size, which covers tics
                // only.
                if(axisSettings.getLine().getStroke()!=null) {
                        // Get width or height of axis graduation labels if displayed.
                        int axisGraduationMajor = getTicsLabelsWidthOrHeight(wantWidth, g2, axisSettings.getMajorTics(), ticsLabelsSettings, graduationLabelsMap);
                        int axisGraduationMinor = getTicsWidthOrHeight(wantWidth, g2, axisSettings.getMinorTics());
                        axisGraduation = Math.max(axisGraduationMajor, axisGraduationMinor);
                }

                // If other axis is visible.
                int otherAxisGraduation = 0;
                // The other axis takes room on this side only when its tics are drawn on both
                // sides, because its two-sided major tics also bring labels here.
                if(otherAxisSettings.getLine().getStroke()!=null) {
                        // Get width or height of axis graduation labels if displayed in case of double tics.
                        int otherAxisGraduationMajor = 0;
                        int otherAxisGraduationMinor = 0;
                        if(otherAxisSettings.getMajorTics().isTwoSides()) {
                                otherAxisGraduationMajor = getTicsLabelsWidthOrHeight(wantWidth, g2, otherAxisSettings.getMajorTics(), ticsLabelsSettings, graduationLabelsMap);
                        }
                        if(otherAxisSettings.getMinorTics().isTwoSides()) {
                                otherAxisGraduationMinor = getTicsWidthOrHeight(wantWidth, g2, otherAxisSettings.getMinorTics());
                        }
                        otherAxisGraduation = Math.max(otherAxisGraduationMajor, otherAxisGraduationMinor);
                }
                return Math.max(axisGraduation, otherAxisGraduation);
        }

        protected int getTicsWidthOrHeight(boolean wantWidth, Graphics2D g2, TicsSettings settings) {
                // Initial size is 0.
                int result = 0;

                // Take into account the size of the tic line if present.
                switch(settings.getType()) {
                        case TicsSettings.TICS_TYPE_NONE:
                                result += 0;
                                break;
                        case TicsSettings.TICS_TYPE_INSIDE:
                                result += 0;
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                // Only the part of the tic outside the plot box needs room: none
                                // for types 0 and 1, the full size for types 2 and 3, and a third
                                // for type 4 (3 pixels for size 10).
                                result += settings.getSize();
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                result += settings.getSize();
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                result += settings.getSize()/3;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }
                return result;
        }

        protected int getTicsLabelsWidthOrHeight(boolean wantWidth, Graphics2D g2, TicsSettings settings, TicsLabelsSettings ticsLabelsSettings, Map<Value,String> graduationLabelsMap) {

                // If there are no labels, no space is needed for the graduation.
                if(graduationLabelsMap.isEmpty()) {
                        return 0;
                }

                // Initial size is 0.
                int result = 0;

                // Take into account the size of the tic line if present.
                switch(settings.getType()) {
                        case TicsSettings.TICS_TYPE_NONE:
                                result += 0;
                                break;
                        case TicsSettings.TICS_TYPE_INSIDE:
                                result += 0;
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                // Same outside-part rule as getTicsWidthOrHeight; this has to
                                // match the label offset used in drawXTicsLabels and
                                // drawYTicsLabels.
                                result += settings.getSize();
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                result += settings.getSize();
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                result += settings.getSize()/3;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }

                // Take into account the size of the space between tics and labels.
                result += settings.getLabelsSpacing();

                // Take into account the size of the labels if present.
                if(settings.getType()!=TicsSettings.TICS_TYPE_NONE && settings.getLabel().isVisible()) {
                        // getPinnedTextDimension reads the current font of g2, so the font has to
                        // be set first; this also changes the font of the caller's graphics.
                        g2.setFont(settings.getLabel().getFont());
                        int maxDim = 0;
                        for (String label:graduationLabelsMap.values()) {
                                Dimension dim = getPinnedTextDimension(g2, label);
                                // A left or right axis needs the widest label, while a top or
                                // bottom axis needs the tallest label. Every label uses one line
                                // height, so for height only the font matters.
                                if(wantWidth) {
                                        maxDim = Math.max(maxDim, dim.width);
                                }
                                else {
                                        maxDim = Math.max(maxDim, dim.height);
                                }
                        }
                        result += maxDim;
                }

                return result;
        }


        /**
         * Uses the current font of g2 and reports a single-line size: the string width by
         * ascent+descent.
         */
        protected Dimension getPinnedTextDimension(Graphics2D g2, String str) {
                FontMetrics fm = g2.getFontMetrics();
                int a = fm.getAscent();
                int d = fm.getDescent();
                int h = a+d;
                int w = fm.stringWidth(str);
                return new Dimension(w,h);
        }



        private void drawXTics(Graphics2D g, BoxArea pa, Scale.Transform xTransform, Graduation graduation, TicsSettings settings, LineSettings axisLineSettings, int axis, int graduationLevel)  {

                // If no tics, do nothing.
                if(settings.getType()==TicsSettings.TICS_TYPE_NONE) {
                        return;
                }

                // No tics for this level ?
                if(graduationLevel<0 || graduationLevel>=graduation.getDetailLevelsCount()) {
                        return;
                }

                // Define orientation constant.
                int y0, y1, k;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_TOP:
                                y0 = y1 = pa.getYTop();
                                // k flips the shift direction: on the top axis "outside" means
                                // smaller y, on the bottom axis larger y. y0 is the inner end and
                                // y1 the outer end of each tic.
                                k = -1;
                                break;
                        case AbstractGraphicsPainter.AXIS_BOTTOM:
                                y0 = y1 = pa.getYBottom();
                                k = 1;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }

                // Shift depending on tics style.
                switch(settings.getType()) {
                        case TicsSettings.TICS_TYPE_INSIDE:
                                y0 -= settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                y1 += settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                y0 -= settings.getSize()*k;
                                y1 += settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                // Integer arithmetic: with size 10, the outward part is 10*2/3 = 6
                                // and the inward part is 10/3 = 3, so the tic spans 9 pixels, not
                                // 10. Multiplying before dividing keeps 6 rather than the 3*2 that
                                // 10/3*2 would give.
                                y0 -= settings.getSize()*2/3*k;
                                y1 += settings.getSize()/3*k;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }

                // Check if the tics is inside the clip area.
                Rectangle bounds = new Rectangle(pa.getXLeft(), Math.min(y0, y1), pa.getWidth(), Math.abs(y1-y0));
                if(this.clipBounds!=null && !this.clipBounds.intersects(bounds)) {
                        return;
                }

                // Retrieve tics position.
                Value[] tics = graduation.getDetailLevelValuesArray(graduationLevel);
                float[] pixels = xTransform.valuesToPixels(tics);

                // Derive ticsStroke from axisStroke.
                BasicStroke axisStroke = axisLineSettings.getStroke();
                // Tics keep the axis line width but use butt caps so they end exactly at y0 and
                // y1, without rounded or square caps running past the ends.
                BasicStroke ticsStroke = new BasicStroke(
                        axisStroke.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

                // Draw tics.
                g.setColor(axisLineSettings.getColor());
                g.setStroke(ticsStroke);
                for (int i=0; i<tics.length; i++) {
                        // Pixel offsets from the transform are relative to the left edge of the
                        // box, so a value mapped to pixel 12.6 on a box starting at x=40 is drawn
                        // at column 53.
                        int x = pa.getXLeft()+Math.round(pixels[i]);
                        g.drawLine(x, y0, x, y1);
                }
        }

        private void drawXTicsLabels(Graphics2D g, BoxArea pa, Scale.Transform xTransform, Graduation graduation, Map<Value, String> graduationLabels, TicsSettings settings, TicsLabelsSettings ticsLabelsSettings, int axis, int graduationLevel) {

                // If no tics, do nothing.
                if(settings.getType()==TicsSettings.TICS_TYPE_NONE) {
                        return;
                }
                // If no labels for the tics, do nothing.
                if(!settings.getLabel().isVisible()) {
                        return;
                }
                // No tics for this level ?
                if(graduationLevel<0 || graduationLevel>=graduation.getDetailLevelsCount()) {
                        return;
                }

                // Define orientation constant.
                int y1,k, pinBorder;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_TOP:
                                y1 = pa.getYTop();
                                k = -1;
                                pinBorder = AbstractGraphicsPainter.PINNED_TO_BOTTOM;
                                break;
                        case AbstractGraphicsPainter.AXIS_BOTTOM:
                                y1 = pa.getYBottom();
                                k = 1;
                                pinBorder = AbstractGraphicsPainter.PINNED_TO_TOP;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }

                // Shift depending on tics style.
                switch(settings.getType()) {
                        // Type 1 tics lie entirely inside the box, so labels start right at the
                        // box edge.
                        case TicsSettings.TICS_TYPE_INSIDE:
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                y1 += settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                y1 += settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                // The label starts past the part of the tic that sticks out of the
                                // box, which for type 4 is size/3 (3 pixels for size 10), matching
                                // drawXTics.
                                y1 += settings.getSize()/3*k;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }

                // Shift depending on space between tics and labels.
                int y2 = y1+settings.getLabelsSpacing()*k;

                // Draw label for each intersection.
                TextBoxSettings labelSettings = settings.getLabel();
                g.setColor(labelSettings.getTextColor());
                g.setFont(labelSettings.getFont());
                FontMetrics fm = g.getFontMetrics();
                int a = fm.getAscent();
                int d = fm.getDescent();
                int h = a+d;
                // Labels closer than a third of the line height (4 pixels for a 12-pixel line) to
                // an already drawn label are treated as colliding and are skipped.
                int minimumTicsLabelsSpacing = h/3;

                IntRanges drawnRanges = new IntRanges();

                // Draw each label avoiding collision with intersections drawn at lesser level.
                Set<Value> valuesToDisplay = graduation.getDetailLevelValues(graduationLevel);
                Set<Value> valuesDisplayed = new TreeSet<>();
                // Levels are walked from the coarsest up, so a value that also belongs to a
                // coarser level claims its room first. Its label is then kept over neighbours that
                // only appear at finer levels.
                for (int iLevel=0; iLevel<=graduationLevel; iLevel++) {
                        // get the list of values to get one at each sub-level
                        Set<Value> levelValues = graduation.getDetailLevelValues(iLevel);
                        // check each value for inclusion in this level
                        for (Value dx:levelValues) {
                                // The same value can appear at several levels; valuesDisplayed
                                // keeps it from being drawn twice. A value rejected for collision
                                // at one level is tried again at the next level that contains it,
                                // and is skipped again because drawnRanges only grows.
                                if(valuesToDisplay.contains(dx) && !valuesDisplayed.contains(dx)) {
                                        // Compute horizontal position according to tic position.
                                        int x = pa.getXLeft()+Math.round(xTransform.valueToPixel(dx));
                                        // Get the label of this value.
                                        String label = graduationLabels.get(dx);
                                        // Compute label start and end position.
                                        int w = fm.stringWidth(label);
                                        // w/2 truncates, so for an odd width the reserved range is
                                        // one pixel narrower than the text; the spacing margin
                                        // absorbs this.
                                        int xLeft = x-w/2;
                                        int xRight = x+w/2;
                                        // Check if drawn area intersect with bounds of already drawn labels.
                                        IntRange range = new IntRange(xLeft-minimumTicsLabelsSpacing, xRight+minimumTicsLabelsSpacing);
                                        // If not, draws label.
                                        if(!drawnRanges.intersect(range)) {
                                                // The label's top edge is pinned on the bottom axis
                                                // and its bottom edge on the top axis, so the text
                                                // always grows away from the plot.
                                                drawPinnedText(g, label, x, y2, pinBorder);
                                                // Add the label in the list of drawn labels.
                                                drawnRanges.add(range);
                                                // Add the value in the set of displayed values
                                                valuesDisplayed.add(dx);
                                        }
                                }
                        }
                }
        }


        /**
         * Draw only the bottom and top axes.
         * Implementation note :
         * That separation of top and bottom axes allows supporting of both linear and logarithmic scales.
         */
        protected void drawXAxis(Graphics2D g, BoxArea pa, Scale.Transform xTransform, Graduation graduation, Map<Value, String> graduationLabels, AxisSettings settings, TicsLabelsSettings ticsLabelsSettings, int axis, int graduationMajorDetailLevelIndex, int graduationMinorDetailLevelIndex) {

                // A null stroke means the axis is hidden, and then neither tics nor labels are
                // drawn. drawXTics needs the stroke to derive the tic width, so this check must
                // stay first.
                LineSettings line = settings.getLine();
                if(line.getStroke()==null) {
                        return;
                }

                // Define on which axis side the 'other' side is.
                int otherAxis;
                // Any axis other than AXIS_TOP is treated as bottom here; an invalid value is only
                // rejected later by the switches.
                if(axis==AbstractGraphicsPainter.AXIS_TOP) {
                        otherAxis = AbstractGraphicsPainter.AXIS_BOTTOM;
                }
                else {
                        otherAxis = AbstractGraphicsPainter.AXIS_TOP;
                }

                // Draw the minor tics on one side.
                drawXTics(g, pa, xTransform, graduation, settings.getMinorTics(), settings.getLine(), axis, graduationMinorDetailLevelIndex);

                // Draw the minor tics on the other side if required.
                if(settings.getMinorTics().isTwoSides()) {
                        drawXTics(g, pa, xTransform, graduation, settings.getMinorTics(), settings.getLine(), otherAxis, graduationMinorDetailLevelIndex);
                }

                // Draw the major tics on one side.
                drawXTics(g, pa, xTransform, graduation, settings.getMajorTics(), settings.getLine(), axis, graduationMajorDetailLevelIndex);

                // Draw the major graduation labels.
                drawXTicsLabels(g, pa, xTransform, graduation, graduationLabels, settings.getMajorTics(), ticsLabelsSettings, axis, graduationMajorDetailLevelIndex);

                // Draw the major tics and labels on the other side if required.
                if(settings.getMajorTics().isTwoSides()) {
                        drawXTics(g, pa, xTransform, graduation, settings.getMajorTics(), settings.getLine(), otherAxis, graduationMajorDetailLevelIndex);
                        drawXTicsLabels(g, pa, xTransform, graduation, graduationLabels, settings.getMajorTics(), ticsLabelsSettings, otherAxis, graduationMajorDetailLevelIndex);
                }


                ///////////////////////////////////////////////////////////////////////////////////
                // Draw position depending on side.
                int y;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_TOP:
                                y = pa.getYTop();
                                break;
                        case AbstractGraphicsPainter.AXIS_BOTTOM:
                                y = pa.getYBottom();
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }

                // Draw axis position.
                g.setColor(line.getColor());
                g.setStroke(line.getStroke());
                g.drawLine(pa.getXLeft(), y, pa.getXRight(), y);
        }


        private void drawYTics(Graphics2D g, BoxArea pa, Scale.Transform yTransform, Graduation graduation, TicsSettings settings, LineSettings axisLineSettings, int axis, int graduationLevel)  {

                // If no tics, do nothing.
                if(settings.getType()==TicsSettings.TICS_TYPE_NONE) {
                        return;
                }

                // No tics for this level ?
                if(graduationLevel<0 || graduationLevel>=graduation.getDetailLevelsCount()) {
                        return;
                }

                // Define orientation constant.
                int x0, x1, k;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_LEFT:
                                x0 = x1 = pa.getXLeft();
                                // k flips the direction: on the left axis "inside" means larger x,
                                // on the right axis smaller x. x0 is the inner end and x1 the
                                // outer end of each tic.
                                k = 1;
                                break;
                        case AbstractGraphicsPainter.AXIS_RIGHT:
                                x0 = x1 = pa.getXRight();
                                k = -1;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }

                // Shift depending on tics style.
                switch(settings.getType()) {
                        case TicsSettings.TICS_TYPE_INSIDE:
                                x0 += settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                x1 -= settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                x0 += settings.getSize()*k;
                                x1 -= settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                // Same two-thirds / one-third split as the horizontal tics; with
                                // size 10 it moves 6 pixels one way and 3 the other, and the
                                // one-third part matches what the label layout uses for type 4.
                                x0 += settings.getSize()*2/3*k;
                                x1 -= settings.getSize()/3*k;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }

                // Check if the tics is inside the clip area.
                Rectangle bounds = new Rectangle(Math.min(x0, x1), pa.getYTop(), Math.abs(x1-x0), pa.getHeight());
                if(this.clipBounds!=null && !this.clipBounds.intersects(bounds)) {
                        return;
                }

                // Retrieve tics position.
                Value[] tics = graduation.getDetailLevelValuesArray(graduationLevel);
                float[] pixels = yTransform.valuesToPixels(tics);

                // Derive ticsStroke from axisStroke.
                BasicStroke axisStroke = axisLineSettings.getStroke();
                BasicStroke ticsStroke = new BasicStroke(
                        axisStroke.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);


                // Draw tics.
                g.setColor(axisLineSettings.getColor());
                g.setStroke(ticsStroke);
                for (int i=0; i<tics.length; i++) {
                        // Pixel offsets from the transform grow upward while screen y grows
                        // downward, so the offset is subtracted from the bottom edge; a value
                        // mapped to pixel 0 lands on the bottom row of the box.
                        int y = pa.getYBottom()-Math.round(pixels[i]); // NOTE: Don't forget to revers the y axis.
                        g.drawLine(x0, y, x1, y);
                }
        }

        private void drawYTicsLabels(Graphics2D g, BoxArea pa, Scale.Transform yTransform, Graduation graduation, Map<Value, String> graduationLabels, TicsSettings settings, TicsLabelsSettings ticsLabelsSettings, int axis, int graduationLevel) {

                // If no tics, do nothing.
                if(settings.getType()==TicsSettings.TICS_TYPE_NONE) {
                        return;
                }
                // If no labels for the tics, do nothing.
                if(!settings.getLabel().isVisible()) {
                        return;
                }
                // No tics for this level ?
                if(graduationLevel<0 || graduationLevel>=graduation.getDetailLevelsCount()) {
                        return;
                }

                // Define orientation constant.
                int x1, k, pinBorder;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_LEFT:
                                x1 = pa.getXLeft();
                                k = 1;
                                pinBorder = AbstractGraphicsPainter.PINNED_TO_RIGHT;
                                break;
                        case AbstractGraphicsPainter.AXIS_RIGHT:
                                x1 = pa.getXRight();
                                k = -1;
                                pinBorder = AbstractGraphicsPainter.PINNED_TO_LEFT;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }

                // Shift depending on tics style.
                switch(settings.getType()) {
                        // Type 1 tics lie entirely inside the box, so labels start right at the
                        // box edge.
                        case TicsSettings.TICS_TYPE_INSIDE:
                                break;
                        case TicsSettings.TICS_TYPE_OUTSIDE:
                                x1 -= settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_CROSS:
                                x1 -= settings.getSize()*k;
                                break;
                        case TicsSettings.TICS_TYPE_2_THIRD_INSIDE:
                                // Matches the outward part of a type 4 tic in drawYTics, so labels
                                // clear the tic end.
                                x1 -= settings.getSize()/3*k;
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected tics position : "+settings.getType());
                }

                // Shift depending on space between tics and labels.
                int x2 = x1-settings.getLabelsSpacing()*k;

                // Draw label for each intersection.
                TextBoxSettings labelSettings = settings.getLabel();
                g.setColor(labelSettings.getTextColor());
                g.setFont(labelSettings.getFont());
                FontMetrics fm = g.getFontMetrics();
                int a = fm.getAscent();
                int d = fm.getDescent();
                int h = a+d;
                // Vertical labels are packed tighter than horizontal ones; a quarter of the line
                // height (3 pixels for a 12-pixel line) is the minimum gap.
                int minimumTicsLabelsSpacing = h/4;

                IntRanges drawnRanges = new IntRanges();

                // Draw each label avoiding collision with intersections drawn at lesser level.
                Set<Value> valuesToDisplay = graduation.getDetailLevelValues(graduationLevel);
                Set<Value> valuesDisplayed = new TreeSet<>();
                for (int iLevel=0; iLevel<=graduationLevel; iLevel++) {
                        // get the list of values to get one at each sub-level
                        Set<Value> levelValues = graduation.getDetailLevelValues(iLevel);
                        // check each value for inclusion in this level
                        for (Value dy:levelValues) {
                                if(valuesToDisplay.contains(dy) && !valuesDisplayed.contains(dy)) {
                                        // Compute vertical position to vertically adjust the label on the intersection.
                                        int y = pa.getYBottom()-Math.round(yTransform.valueToPixel(dy)); // NOTE: Don't forget to revers the y axis.
                                        // Compute the label.
                                        String label = graduationLabels.get(dy);
                                        // Compute label start and end position.
                                        int yTop = y-h/2;
                                        int yBottom = y+h/2;
                                        // Check if drawn area intersect with bounds of already drawn labels.
                                        IntRange range = new IntRange(yTop-minimumTicsLabelsSpacing, yBottom+minimumTicsLabelsSpacing);
                                        // If not, draws label.
                                        if(!drawnRanges.intersect(range)) {
                                                // On the left axis the label's right edge sits at x2
                                                // and the text extends outward to the left; on the
                                                // right axis the label is mirrored.
                                                drawPinnedText(g, label, x2, y, pinBorder);
                                                // Add the label in the list of drawn labels.
                                                drawnRanges.add(range);
                                                // Add the value in the set of displayed values
                                                valuesDisplayed.add(dy);
                                        }
                                }
                        }
                }

        }

        /**
         * Draw only the left and righ axes.
         * Implementation note :
         * That separation of left and right axes allows supporting of both linear and logarithmic scales.
         */
        protected void drawYAxis(Graphics2D g, BoxArea pa, Scale.Transform yTransform, Graduation graduation, Map<Value, String> graduationLabels, AxisSettings settings, TicsLabelsSettings ticsLabelsSettings, int axis, int graduationMajorDetailLevelIndex, int graduationMinorDetailLevelIndex) {

                // A null stroke means the axis is hidden, and then neither tics nor labels are
                // drawn. drawYTics needs the stroke to derive the tic width, so this check must
                // stay first.
                LineSettings line = settings.getLine();
                if(line.getStroke()==null) {
                        return;
                }

                // Define on which axis side the 'other' side is.
                int otherAxis;
                // Any axis other than AXIS_LEFT is treated as right here; an invalid value is only
                // rejected later by the switches.
                if(axis==AbstractGraphicsPainter.AXIS_LEFT) {
                        otherAxis = AbstractGraphicsPainter.AXIS_RIGHT;
                }
                else {
                        otherAxis = AbstractGraphicsPainter.AXIS_LEFT;
                }

                // Draw the minor tics on one side.
                // NOTE: Minor tics never have labels.
                drawYTics(g, pa, yTransform, graduation, settings.getMinorTics(), settings.getLine(), axis, graduationMinorDetailLevelIndex);

                // Draw the minor tics on the other side if required.
                if(settings.getMinorTics().isTwoSides()) {
                        drawYTics(g, pa, yTransform, graduation, settings.getMinorTics(), settings.getLine(), otherAxis, graduationMinorDetailLevelIndex);
                }

                // Draw the major tics on one side.
                drawYTics(g, pa, yTransform, graduation, settings.getMajorTics(), settings.getLine(), axis, graduationMajorDetailLevelIndex);

                // Draw the major tics labels.
                drawYTicsLabels(g, pa, yTransform, graduation, graduationLabels, settings.getMajorTics(), ticsLabelsSettings, axis, graduationMajorDetailLevelIndex);

                // Draw the major tics and labels on the other side if required.
                if(settings.getMajorTics().isTwoSides()) {
                        drawYTics(g, pa, yTransform, graduation, settings.getMajorTics(), settings.getLine(), otherAxis, graduationMajorDetailLevelIndex);
                        drawYTicsLabels(g, pa, yTransform, graduation, graduationLabels, settings.getMajorTics(), ticsLabelsSettings, otherAxis, graduationMajorDetailLevelIndex);
                }


                ///////////////////////////////////////////////////////////////////////////////////
                // Draw position depending on side.
                int x;
                switch(axis) {
                        case AbstractGraphicsPainter.AXIS_LEFT:
                                x = pa.getXLeft();
                                break;
                        case AbstractGraphicsPainter.AXIS_RIGHT:
                                x = pa.getXRight();
                                break;
                        default:
                                throw new IllegalArgumentException("Unexpected axis : "+axis);
                }
                // Draw axis position.
                g.setColor(line.getColor());
                g.setStroke(line.getStroke());
                g.drawLine(x, pa.getYBottom(), x, pa.getYTop());

        }


}
