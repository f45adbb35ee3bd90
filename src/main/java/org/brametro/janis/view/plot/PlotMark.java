/*
 * Defines plot markers: a mark pairs one shape object with a float size and draws that shape
 * centred on a point, through int Graphics calls or float and double Graphics2D calls. Each nested
 * shape class implements all three draw overloads, and several take arguments (fill pattern,
 * orientation, filled flag) that encodeArgs turns into text. A static block fills one sorted
 * registry of shape instances. Name lookup scans that registry by each shape's toString form, so
 * marks built from names or decoded text reuse those instances. code and decode turn a mark into
 * and out of text of the form name(args)|size, and a few bare names fall back to default shapes.
 */
package org.brametro.janis.view.plot;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds a shape and a size in final fields and compares by value; instances come from the
 * constructors or from decode.
 */
public class PlotMark implements Serializable {

	/***********************************************************************
	 * PlotMarkShapes
	 ***********************************************************************/
	public abstract static class PlotMarkShape implements Comparable<PlotMarkShape>, Serializable {
		public static final long serialVersionUID = 5350643909130537284L;
		
		/**
		 * Base name without arguments; toString and code both build their text from it, so it is
		 * part of every lookup key.
		 */
		private final String  name;
		/**
		 * Position in the registry, used by compareTo and hashCode; every registered shape needs a
		 * distinct order, because the TreeSet treats two shapes whose orders compare equal as one
		 * and drops the second.
		 */
		private final int     order;
		
		/**
		 * Only subclasses construct shapes; each passes its fixed base name and the order the
		 * static block assigns.
		 */
		protected PlotMarkShape (String name, int order) {
			this.name = name;
			this.order = order;
		}
		
		/**
		 * Returns the base name of this shape (without arguments)
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Draws centred on (x, y); size acts as a half-extent, so most shapes reach size away from
		 * the centre, while Diamond and Home scale it by 1.2 and 1.4 and Point ignores it.
		 */
		public abstract void draw(Graphics g, int x, int y, int size);
		
		public abstract void draw(Graphics2D g2d, float x, float y, float size);
		
		public abstract void draw(Graphics2D g2d, double x, double y, double size);
		
		/**
		 * Encodes the arguments declared by this shape or an empty String if it has none.
		 */
		public String encodeArgs() {
			return "";
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof PlotMarkShape))
				return false;
			final PlotMarkShape other = (PlotMarkShape) o;
			// Equality depends on name and encoded arguments only, not on order, so two Circle
			// objects with the same fill pattern are equal even if they were given different
			// orders.
			return name.equals(other.name) && encodeArgs().equals(other.encodeArgs());
		}

		@Override
		public int hashCode() {
			// Uses the registry order as the hash.
			return order;
		}

		public int compareTo(PlotMarkShape other) {
			// Numeric comparison of orders; equal orders yield 0, which the TreeSet registry reads
			// as a duplicate.
			return (order > other.order ? 1 : (order < other.order ? -1 : 0));
		}
		
		/**
		 * Returns the name plus the arguments encoded in the parentheses.
		 * Example : "Circle(0)"
		 */
		@Override
		public String toString() {
			// This text is the lookup key in getShapeFromName, so changing its format also changes
			// which names and coded strings can be resolved.
			return name + "(" + encodeArgs() + ")";
		}
	}
	
	/**
	 * Marks a single point; every overload ignores size.
	 */
	public static class Point extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected Point(int order) {
			super ("Point", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// Both endpoints are the centre, so the line has zero length and only the centre is
			// marked.
			g.drawLine(x, y, x, y);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			g2d.draw(new Line2D.Float(x, y, x, y));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			g2d.draw(new Line2D.Double(x, y, x, y));
		}
	}
	
	/**
	 * Plus sign whose arms reach size from the centre in each axis direction.
	 */
	public static class Cross extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected Cross(int order) {
			super ("Cross", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// For size 3 at (10, 10) the vertical arm runs from (10, 7) to (10, 13), so the int
			// version spans 2*size+1 pixels.
			g.drawLine(x, y - size, x, y + size);
			g.drawLine(x - size, y, x + size, y);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			g2d.draw(new Line2D.Float(x, y - size, x, y + size));
			g2d.draw(new Line2D.Float(x - size, y, x + size, y));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			g2d.draw(new Line2D.Double(x, y - size, x, y + size));
			g2d.draw(new Line2D.Double(x - size, y, x + size, y));
		}
	}
	
	/**
	 * Diagonal cross whose four ends lie on the circle of radius size around the centre.
	 */
	public static class CrossDiag extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected CrossDiag(int order) {
			super ("CrossDiag", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// size times sqrt(2)/2 is the offset on each axis that puts a 45-degree end at
			// distance size; size 10 gives 7.07, rounded to 7, so the lines run from (x-7, y-7) to
			// (x+7, y+7).
			final int off = (int) Math.round(size * Math.sqrt(2) / 2);
			g.drawLine(x - off, y - off, x + off, y + off);
			g.drawLine(x - off, y + off, x + off, y - off);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			// The factor is computed in double and cast once, so the float overload keeps the
			// exact offset without rounding to whole pixels.
			final float off = size * (float) (Math.sqrt(2) / 2);
			g2d.draw(new Line2D.Float(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Float(x - off, y + off, x + off, y - off));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			final double off = size * Math.sqrt(2) / 2;
			g2d.draw(new Line2D.Double(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Double(x - off, y + off, x + off, y - off));
		}
	}
	
	/**
	 * Combines Cross and CrossDiag: four lines whose eight ends all sit at distance size from the
	 * centre, with the diagonal ends rounded in the int overload.
	 */
	public static class Asterisk extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected Asterisk(int order) {
			super ("Asterisk", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// Same diagonal offset as CrossDiag; the two straight lines below add the vertical and
			// horizontal arms.
			final int off = (int) Math.round(size * Math.sqrt(2) / 2);
			g.drawLine(x - off, y - off, x + off, y + off);
			g.drawLine(x - off, y + off, x + off, y - off);
			g.drawLine(x, y + size, x, y - size);
			g.drawLine(x - size, y, x + size, y);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			final float off = size * (float) (Math.sqrt(2) / 2);
			g2d.draw(new Line2D.Float(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Float(x - off, y + off, x + off, y - off));
			g2d.draw(new Line2D.Float(x, y + size, x, y - size));
			g2d.draw(new Line2D.Float(x - size, y, x + size, y));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			final double off = size * Math.sqrt(2) / 2;
			g2d.draw(new Line2D.Double(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Double(x - off, y + off, x + off, y - off));
			g2d.draw(new Line2D.Double(x, y + size, x, y - size));
			g2d.draw(new Line2D.Double(x - size, y, x + size, y));
		}
	}
	
	/**
	 * Circle consists of 16 fill patterns, from empty (0) to full (15).
	 */
	public static class Circle extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;
		/**
		 * Fill pattern, 0 to 15, checked by the constructor; encodeArgs writes it out, so it is
		 * part of equality and lookup.
		 */
		int quadrants;

		/**
		 * Values outside 0..15, such as 16 or -1, throw IllegalArgumentException before the field
		 * is set.
		 */
		protected Circle(int order, int quadrants) {
			super("Circle", order);
			if (quadrants < 0 || quadrants > 15)
				throw new IllegalArgumentException("Invalid quadrants " + quadrants);
			this.quadrants = quadrants;
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// Arc angles are degrees counterclockwise from three o'clock; for 1..4 one quarter
			// starts at 90*(q-1), so 1 is upper right, 2 upper left, 3 lower left and 4 lower
			// right.
			if (quadrants > 0 && quadrants < 5) {
				g.fillArc(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 90);
			}
			else if (quadrants > 4 && quadrants < 9) {
				// For 5..8 the start 90*(q-1) is 360 plus 90*(q-5), and a 180 sweep gives the top
				// half for 5, left half for 6, bottom half for 7 and right half for 8.
				g.fillArc(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 180);
			}
			else if (quadrants == 9) {
				// Two opposite quarters: 0 to 90 is upper right and 180 to 270 is lower left.
				g.fillArc(x-size, y-size, 2*size, 2*size, 0, 90);
				g.fillArc(x-size, y-size, 2*size, 2*size, 180, 90);
			}
			else if (quadrants == 10) {
				// A negative extent sweeps clockwise, so 0 to -90 fills lower right and 180 to 90
				// fills upper left.
				g.fillArc(x-size, y-size, 2*size, 2*size, 0, -90);
				g.fillArc(x-size, y-size, 2*size, 2*size, 180, -90);
			}
			else if (quadrants > 10 && quadrants < 15) {
				// For 11..14 a 270 sweep leaves one quarter empty; 11 starts at 900, which is 180,
				// and ends at 90, leaving the upper left empty, while 12 leaves lower left, 13
				// lower right and 14 upper right empty.
				g.fillArc(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 270);
			}
			else if (quadrants == 15) {
				// 15 fills the whole disc; 0 matches no branch, so only the outline below is
				// drawn.
				g.fillOval(x-size, y-size, 2*size, 2*size);
			}
			// The outline is drawn after any fill and for every pattern, so the rim stays visible
			// on top of the filled part.
			g.drawOval(x-size, y-size, 2*size, 2*size);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			
			// Same branches as the int overload, but with Arc2D.PIE so each arc is closed to the
			// centre as a wedge and positions stay fractional.
			if (quadrants > 0 && quadrants < 5) {
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 90, Arc2D.PIE));
			}
			else if (quadrants > 4 && quadrants < 9) {
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 180, Arc2D.PIE));
			}
			else if (quadrants == 9) {
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, 0, 90, Arc2D.PIE));
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, 180, 90, Arc2D.PIE));
			}
			else if (quadrants == 10) {
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, 0, -90, Arc2D.PIE));
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, 180, -90, Arc2D.PIE));
			}
			else if (quadrants > 10 && quadrants < 15) {
				g2d.fill(new Arc2D.Float(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 270, Arc2D.PIE));
			}
			else if (quadrants == 15 ) {
				g2d.fill(new Ellipse2D.Float(x-size, y-size, 2*size, 2*size));
			}
			g2d.draw(new Ellipse2D.Float(x-size, y-size, 2*size, 2*size));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			
			// In this overload, 9 and 10 draw the two-quarter patterns, as in the float and int
			// overloads.
			if (quadrants == 9) {
				g2d.fill(new Arc2D.Double(x-size, y-size, 2*size, 2*size, 0, 90, Arc2D.PIE));
				g2d.fill(new Arc2D.Double(x-size, y-size, 2*size, 2*size, 180, 90, Arc2D.PIE));
			}
			else if (quadrants == 10) {
				g2d.fill(new Arc2D.Double(x-size, y-size, 2*size, 2*size, 0, -90, Arc2D.PIE));
				g2d.fill(new Arc2D.Double(x-size, y-size, 2*size, 2*size, 180, -90, Arc2D.PIE));
			}
			else if (quadrants == 15 ) {
				g2d.fill(new Ellipse2D.Double(x-size, y-size, 2*size, 2*size));
			}
			else if (quadrants > 0) {
				// This one arc stands for the three ranges of the other overloads. (3+q)/4, capped
				// at 3, gives 1 quarter for q 1..4, 2 for 5..8 and 3 for 11..14, and the start angle
				// steps by 90 for each q. Values 9 and 10 are handled above with two opposite quarters.
				g2d.fill(new Arc2D.Double(x-size, y-size, 2*size, 2*size, (90 * (quadrants-1)), 90 * Math.min(3, (3+quadrants)/4), Arc2D.PIE));
			}
			g2d.draw(new Ellipse2D.Double(x-size, y-size, 2*size, 2*size));
		}
		
		@Override
		public String encodeArgs() {
			// Gives the text inside the parentheses, so pattern 7 prints and is looked up as
			// "Circle(7)".
			return String.valueOf(quadrants);
		}
	}
	
	/**
	 * Diagonal cross inside a circle of radius size; the diagonal offset matches CrossDiag, so the
	 * line ends touch the circle exactly in the float and double overloads and to the nearest
	 * pixel in the int one.
	 */
	public static class CrossDiagCircle extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected CrossDiagCircle(int order) {
			super ("CrossDiagCircle", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			final int off = (int) Math.round(size * Math.sqrt(2) / 2);
			g.drawLine(x - off, y - off, x + off, y + off);
			g.drawLine(x - off, y + off, x + off, y - off);
			g.drawOval(x - size, y - size, 2 * size,2 * size);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			final float off = size * (float) (Math.sqrt(2) / 2);
			g2d.draw(new Line2D.Float(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Float(x - off, y + off, x + off, y - off));
			g2d.draw(new Ellipse2D.Float(x - size, y - size, 2*size,2*size));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			final double off = size * Math.sqrt(2) / 2;
			g2d.draw(new Line2D.Double(x - off, y - off, x + off, y + off));
			g2d.draw(new Line2D.Double(x - off, y + off, x + off, y - off));
			g2d.draw(new Ellipse2D.Double(x - size, y - size, 2*size,2*size));
		}
	}
	
	/**
	 * Equilateral triangle whose vertices lie on the circle of radius size, with one vertex
	 * pointing in the chosen direction.
	 */
	public static class Triangle extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		/**
		 * 0 points up, 1 right, 2 down and 3 left in screen coordinates, where y grows downward;
		 * the constructor keeps it within 0..3.
		 */
		private final int orientation;
		private final boolean filled;

		/**
		 * @param orientation UP, RIGHT, DOWN or LEFT
		 * @param filled IF set to true, the triangle will be filled
		 */
		protected Triangle(int order, int orientation, boolean filled) {
			super ("Triangle", order);
			if (orientation < 0 || orientation > 3)
				throw new IllegalArgumentException("Invalid orientation " + orientation);
			this.orientation = orientation;
			this.filled = filled;
		}

		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// sqrt(3)/2 is the sine of 60 degrees, which places the two other vertices 120 degrees
			// from the apex; for size 10 and orientation 0 the points are (x, y-10), (x+9, y+5)
			// and (x-9, y+5) after rounding 8.66 and 5.0.
			final double r = Math.sqrt(3) / 2;
			final java.awt.Polygon p  = new Polygon();
			switch (orientation) {

			case 0:
				p.addPoint(x, y - size);
				p.addPoint((int) Math.round(x + size * r), (int) Math.round(y + size / 2.0));
				p.addPoint((int) Math.round(x - size * r), (int) Math.round(y + size / 2.0));
				break;
			// The apex is at x+size, and the base sits half a size behind the centre.
			case 1:
				p.addPoint(x + size, y);
				p.addPoint((int) Math.round(x - size / 2.0), (int) Math.round(y - size * r));
				p.addPoint((int) Math.round(x - size / 2.0), (int) Math.round(y + size * r));
				break;
			case 2:
				p.addPoint(x, y + size);
				p.addPoint((int) Math.round(x - size * r), (int) Math.round(y - size / 2.0));
				p.addPoint((int) Math.round(x + size * r), (int) Math.round(y - size / 2.0));
				break;
			case 3:
				p.addPoint(x - size, y);
				p.addPoint((int) Math.round(x + size / 2.0), (int) Math.round(y - size * r));
				p.addPoint((int) Math.round(x + size / 2.0), (int) Math.round(y + size * r));
				break;
			default:
				throw new IllegalStateException("Unexpected orientation : " + orientation);
			}
			// Filling first and drawing the outline afterwards keeps the edge visible on filled
			// triangles; unfilled ones get only the outline.
			if (filled)
				g.fillPolygon(p);
			g.drawPolygon(p);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			final float r = (float) (Math.sqrt(3) / 2);
			// Even-odd winding with room for three points; for a simple triangle the winding rule
			// does not change the filled area.
			final GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			switch (orientation) {

			case 0:
				p.moveTo(x, y - size);
				p.lineTo(x + size * r, y + size / 2);
				p.lineTo(x - size * r, y + size / 2);
				break;
			case 1:
				p.moveTo(x + size, y);
				p.lineTo(x - size / 2, y - size * r);
				p.lineTo(x - size / 2, y + size * r);
				break;
			case 2:
				p.moveTo(x, y + size);
				p.lineTo(x - size * r, y - size / 2);
				p.lineTo(x + size * r, y - size / 2);
				break;
			case 3:
				p.moveTo(x - size, y);
				p.lineTo(x + size / 2, y - size * r);
				p.lineTo(x + size / 2, y + size * r);
				break;
			default:
				throw new IllegalStateException("Unexpected orientation : " + orientation);
			}
			// Closing adds the third edge back to the apex before filling and stroking.
			p.closePath();
			if (filled)
				g2d.fill(p);
			g2d.draw(p);
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			// Narrows the double arguments to float and reuses the float path, so double precision
			// beyond float is lost.
			draw(g2d, (float)x, (float)y, (float)size);
		}
		
		@Override
		public String encodeArgs() {
			// Produces "orientation,filled", with the flag written lowercase as true or false; for
			// example "2,true", which gives "Triangle(2,true)", and the Triangle fallback names in
			// getShapeFromName use that same form.
			StringBuilder sbResult = new StringBuilder();
			sbResult.append(String.valueOf(orientation));
			sbResult.append(',');
			sbResult.append(String.valueOf(filled));
			return sbResult.toString();
		}
	}
	
	/**
	 * Five-point house outline whose roof point faces the chosen orientation, optionally filled.
	 */
	public static class Home extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		private final int orientation;
		private final boolean filled;

		/**
		 * @param orientation UP, RIGHT, DOWN or LEFT
		 * @param filled IF set to true, the home will be filled
		 */
		protected Home(int order, int orientation, boolean filled) {
			super ("Home", order);
			if (orientation < 0 || orientation > 3)
				throw new IllegalArgumentException("Invalid orientation " + orientation);
			this.orientation = orientation;
			this.filled = filled;
		}

		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// s is size times 1.4 rounded, and the products are taken before the integer
			// divisions; for size 10, s is 14, s*3/4 is 10, s/2 is 7 and s/4 is 3, giving an apex
			// at (x, y-10), eaves at y-3 and a base at y+10.
			final int s = (int)Math.round(size * 1.4);
			final java.awt.Polygon p  = new Polygon();
			switch (orientation) {

			case 0:
				p.addPoint(x, y - s * 3/4);
				p.addPoint(x + s/2, y - s/4);
				p.addPoint(x + s/2, y + s*3/4);
				p.addPoint(x - s/2, y + s*3/4);
				p.addPoint(x - s/2, y - s/4);
				break;
			// The point is at x+s*3/4, and the body extends s/2 above and below the centre.
			case 1:
				p.addPoint(x - s * 3/4, y - s/2);
				p.addPoint(x + s/4, y - s/2);
				p.addPoint(x + s*3/4, y);
				p.addPoint(x + s/4, y + s/2);
				p.addPoint(x - s * 3/4, y + s/2);
				break;
			// Mirror of orientation 0: the point is at the bottom, at y+s*3/4.
			case 2:
				p.addPoint(x - s/2, y - s * 3/4);
				p.addPoint(x + s/2, y - s * 3/4);
				p.addPoint(x + s/2, y + s/4);
				p.addPoint(x, y + s*3/4);
				p.addPoint(x - s/2, y + s/4);
				break;
			// The point is at x-s*3/4, on the left.
			case 3:
				p.addPoint(x - s/4, y - s / 2);
				p.addPoint(x + s*3/4, y - s / 2);
				p.addPoint(x + s*3/4, y + s / 2);
				p.addPoint(x - s/4, y + s / 2);
				p.addPoint(x - s*3/4, y);
				break;
			default:
				throw new IllegalStateException("Unexpected orientation : " + orientation);
			}
			if (filled)
				g.fillPolygon(p);
			g.drawPolygon(p);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			// Same layout as the int overload but without rounding; for size 10, s is 14 and the
			// apex is 10.5 above the centre.
			final float s = size * 1.4f;
			final GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 5);
			switch (orientation) {

			case 0:
				p.moveTo(x, y - s * 3/4);
				p.lineTo(x + s/2, y - s/4);
				p.lineTo(x + s/2, y + s*3/4);
				p.lineTo(x - s/2, y + s*3/4);
				p.lineTo(x - s/2, y - s/4);
				break;
			case 1:
				p.moveTo(x - s * 3/4, y - s/2);
				p.lineTo(x + s/4, y - s/2);
				p.lineTo(x + s*3/4, y);
				p.lineTo(x + s/4, y + s/2);
				p.lineTo(x - s * 3/4, y + s/2);
				break;
			case 2:
				p.moveTo(x - s/2, y - s * 3/4);
				p.lineTo(x + s/2, y - s * 3/4);
				p.lineTo(x + s/2, y + s/4);
				p.lineTo(x, y + s*3/4);
				p.lineTo(x - s/2, y + s/4);
				break;
			case 3:
				p.moveTo(x - s/4, y - s / 2);
				p.lineTo(x + s*3/4, y - s / 2);
				p.lineTo(x + s*3/4, y + s / 2);
				p.lineTo(x - s/4, y + s / 2);
				p.lineTo(x - s*3/4, y);
				break;
			default:
				throw new IllegalStateException("Unexpected orientation : " + orientation);
			}
			p.closePath();
			if (filled)
				g2d.fill(p);
			g2d.draw(p);
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			// Narrows to float and reuses the float path.
			draw(g2d, (float)x, (float)y, (float)size);
		}
		
		@Override
		public String encodeArgs() {
			StringBuilder sbResult = new StringBuilder();
			sbResult.append(String.valueOf(orientation));
			sbResult.append(',');
			sbResult.append(String.valueOf(filled));
			return sbResult.toString();
		}
	}
	
	/**
	 * Square consists of 16 fill patterns, from empty (0) to full (15).
	 */
	public static class Square extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;
		/**
		 * Fill pattern 0..15, validated by the constructor and encoded into the shape's name text.
		 */
		int quadrants;

		protected Square(int order, int quadrants) {
			super("Square", order);
			if (quadrants < 0 || quadrants > 15)
				throw new IllegalArgumentException("Invalid quadrants " + quadrants);
			this.quadrants = quadrants;
		}

		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// lx and ty are the top-left corner of the 2*size box; the centre is the shared corner
			// of four size-by-size cells.
			final int lx = x - size;
			final int ty = y - size;
			boolean outline = true;
			switch (quadrants) {
			case 0: // Vide
				break;
			case 1: // NE
				g.fillRect(x, ty, size, size);
				break;
			case 2: // NW
				g.fillRect(lx, ty, size, size);
				break;				
			case 3: // SW
				g.fillRect(lx, y, size, size);
				break;
			case 4: // SE
				g.fillRect(x, y, size, size);
				break;
			// Right half: starts at the centre column and spans the full height.
			case 5:
				g.fillRect(x, ty, size, size*2);
				break;
			case 6: // W
				g.fillRect(lx, ty, size, size*2);
				break;
			// Top half, full width.
			case 7:
				g.fillRect(lx, ty, size*2, size);
				break;
			case 8:
				// Bottom half, full width.
				g.fillRect(lx, y, size*2, size);
				break;
			case 9: // SW + NE
				g.fillRect(x, ty, size, size);
				g.fillRect(lx, y, size, size);
				break;
			case 10: // NW + SE
				g.fillRect(lx, ty, size, size);
				g.fillRect(x, y, size, size);
				break;
			// Bottom half plus the upper-left cell, leaving the upper-right cell empty.
			case 11:
				g.fillRect(lx, y, size*2, size);
				g.fillRect(lx, ty, size, size);
				break;
			// Lower-left cell plus the right half, leaving the upper-left cell empty.
			case 12:
				g.fillRect(lx, y, size, size);
				g.fillRect(x, ty, size, size*2);
				break;
			// Lower-right cell plus the top half, leaving the lower-left cell empty.
			case 13:
				g.fillRect(x, y, size, size);
				g.fillRect(lx, ty, size*2, size);
				break;
			// Lower-left cell plus the top half, leaving the lower-right cell empty.
			case 14:
				g.fillRect(lx, y, size, size);
				g.fillRect(lx, ty, size*2, size);
				break;
			case 15: // plein
				g.fillRect(lx, ty, size*2, size*2);
				// Only the full pattern skips the outline, since the fill already covers the box.
				outline = false;
				break;
			default:
				throw new IllegalStateException("Unexpected quadrants : " + quadrants);
			}
			if (outline)
				g.drawRect(lx, ty, size*2, size*2);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			// Antialiasing is turned off only when the hint is exactly on, and the restore at the
			// end runs under the same test, so any other hint value is left untouched.
			Object antiAliasingOn = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			if (antiAliasingOn == RenderingHints.VALUE_ANTIALIAS_ON)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			final float lx = x - size;
			final float ty = y - size;
			// r stays null for pattern 0, which is why the fill after the switch is guarded by
			// quadrants != 0.
			Rectangle2D.Float r = null;
			switch (quadrants) {
			case 0: // Vide
				break;
			case 1: // NE
				r = new Rectangle2D.Float(x, ty, size, size);
				break;
			case 2: // NW
				r = new Rectangle2D.Float(lx, ty, size, size);
				break;				
			case 3: // SW
				r = new Rectangle2D.Float(lx, y, size, size);
				break;
			case 4: // SE
				r = new Rectangle2D.Float(x, y, size, size);
				break;
			case 5:
				r = new Rectangle2D.Float(x, ty, size, size*2);
				break;
			case 6: // W
				r = new Rectangle2D.Float(lx, ty, size, size*2);
				break;
			case 7:
				r = new Rectangle2D.Float(lx, ty, size*2, size);
				break;
			case 8:
				r = new Rectangle2D.Float(lx, y, size*2, size);
				break;
			// Two-piece patterns fill their first rectangle at once and leave the second in r for
			// the common fill after the switch.
			case 9: // SW + NE
				r = new Rectangle2D.Float(x, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(lx, y, size, size);
				break;
			case 10: // NW + SE
				r = new Rectangle2D.Float(lx, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(x, y, size, size);
				break;
			case 11:
				r = new Rectangle2D.Float(lx, y, size*2, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(lx, ty, size, size);
				break;
			case 12:
				r = new Rectangle2D.Float(x, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(lx, y, size*2, size);
				break;
			case 13:
				r = new Rectangle2D.Float(x, y, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(lx, ty, size*2, size);
				break;
			case 14:
				r = new Rectangle2D.Float(lx, y, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Float(lx, ty, size*2, size);
				break;
			case 15: // plein
				r = new Rectangle2D.Float(lx, ty, size*2, size*2);
				break;
			default:
				throw new IllegalStateException("Unexpected quadrants : " + quadrants);
			}
			if (quadrants != 0)
				g2d.fill(r);
			
			// Unlike the int overload, the outline is drawn for every pattern, including the full
			// one.
			r = new Rectangle2D.Float(lx, ty, size*2, size*2);
			g2d.draw(r);
			if (antiAliasingOn == RenderingHints.VALUE_ANTIALIAS_ON)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			// Same save-and-restore of the antialiasing hint as the float overload.
			Object antiAliasingOn = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			if (antiAliasingOn == RenderingHints.VALUE_ANTIALIAS_ON)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			final double lx = x - size;
			final double ty = y - size;
			Rectangle2D.Double r = null;
			switch (quadrants) {
			case 0: // Vide
				break;
			case 1: // NE
				r = new Rectangle2D.Double(x, ty, size, size);
				break;
			case 2: // NW
				r = new Rectangle2D.Double(lx, ty, size, size);
				break;				
			case 3: // SW
				r = new Rectangle2D.Double(lx, y, size, size);
				break;
			case 4: // SE
				r = new Rectangle2D.Double(x, y, size, size);
				break;
			case 5:
				r = new Rectangle2D.Double(x, ty, size, size*2);
				break;
			case 6: // W
				r = new Rectangle2D.Double(lx, ty, size, size*2);
				break;
			case 7:
				r = new Rectangle2D.Double(lx, ty, size*2, size);
				break;
			case 8:
				r = new Rectangle2D.Double(lx, y, size*2, size);
				break;
			case 9: // SW + NE
				r = new Rectangle2D.Double(x, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(lx, y, size, size);
				break;
			case 10: // NW + SE
				r = new Rectangle2D.Double(lx, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(x, y, size, size);
				break;
			case 11:
				r = new Rectangle2D.Double(lx, y, size*2, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(lx, ty, size, size);
				break;
			case 12:
				r = new Rectangle2D.Double(x, ty, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(lx, y, size*2, size);
				break;
			case 13:
				r = new Rectangle2D.Double(x, y, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(lx, ty, size*2, size);
				g2d.fill(r);
				break;
			case 14:
				r = new Rectangle2D.Double(lx, y, size, size);
				g2d.fill(r);
				r = new Rectangle2D.Double(lx, ty, size*2, size);
				break;
			case 15: // plein
				r = new Rectangle2D.Double(lx, ty, size*2, size*2);
				break;
			default:
				throw new IllegalStateException("Unexpected quadrants : " + quadrants);
			}
			if (quadrants != 0)
				g2d.fill(r);
			
			r = new Rectangle2D.Double(lx, ty, size*2, size*2);
			g2d.draw(r);
			if (antiAliasingOn == RenderingHints.VALUE_ANTIALIAS_ON)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		@Override
		public String encodeArgs() {
			// Gives the pattern number, so pattern 15 prints as "Square(15)".
			return String.valueOf(quadrants);
		}
	}
	
	/**
	 * Square of half-width size with both diagonals drawn from corner to corner.
	 */
	public static class CrossDiagSquare extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;

		protected CrossDiagSquare(int order) {
			super ("CrossDiagSquare", order);
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// The diagonals use the full size rather than CrossDiag's sqrt(2)/2 offset, so they
			// end on the square's corners.
			g.drawLine(x - size, y - size, x + size, y + size);
			g.drawLine(x - size, y + size, x + size, y - size);
			g.drawRect(x - size, y - size, 2 * size, 2 * size);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			g2d.draw(new Line2D.Float(x - size, y - size, x + size, y + size));
			g2d.draw(new Line2D.Float(x - size, y + size, x + size, y - size));
			g2d.draw(new Rectangle2D.Float(x - size, y - size, 2*size, 2*size));
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			g2d.draw(new Line2D.Double(x - size, y - size, x + size, y + size));
			g2d.draw(new Line2D.Double(x - size, y + size, x + size, y - size));
			g2d.draw(new Rectangle2D.Double(x - size, y - size, 2*size, 2*size));
		}
	}
	
	/**
	 * Diamond consists of 16 fill patterns, from empty (0) to full (15).
	 */
	public static class Diamond extends PlotMarkShape {
		public static final long serialVersionUID = 5350643909130537284L;
		/**
		 * Fill pattern 0..15, validated by the constructor and encoded into the shape's name text.
		 */
		int quadrants;

		protected Diamond(int order, int quadrants) {
			super("Diamond", order);
			if (quadrants < 0 || quadrants > 15)
				throw new IllegalArgumentException("Invalid quadrants " + quadrants);
			this.quadrants = quadrants;
		}
		
		@Override
		public void draw(Graphics g, int x, int y, int size) {
			// The diamond is 1.2 times the size, rounded; for size 10, s is 12, and the vertices
			// are left (x-12, y), top (x, y-12), right (x+12, y) and bottom (x, y+12).
			int s = Math.round(size*1.2f);
			final int lx = x - s;
			final int ty = y - s;
			final int rx = x + s;
			final int by = y + s;
			
			// Pattern 0 skips the fill, leaving only the outline drawn below.
			if (quadrants != 0) {
				Polygon p = new Polygon();
				// Every fill polygon starts at the centre, so each piece is a wedge from the
				// centre to two or more vertices.
				p.addPoint(x, y);
				switch (quadrants) {
				// Centre, top and left give the upper-left quarter.
				case 1:
					p.addPoint(x, ty);
					p.addPoint(lx, y);
					break;
				case 2:
					p.addPoint(lx, y);
					p.addPoint(x, by);
					break;				
				case 3:
					p.addPoint(rx, y);
					p.addPoint(x, by);
					break;
				case 4:
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					break;
				// Centre, top, left and bottom give the left half.
				case 5:
					p.addPoint(x, ty);
					p.addPoint(lx, y);
					p.addPoint(x, by);
					break;
				case 6:
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					p.addPoint(x, by);
					break;
				case 7:
					p.addPoint(lx, y);
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					break;
				case 8:
					p.addPoint(lx, y);
					p.addPoint(x, by);
					p.addPoint(rx, y);
					break;
				// The path goes from the top vertex to the right, then to the left through the
				// centre; fillPolygon uses the even-odd rule, so only the upper-right and
				// lower-left triangles are filled.
				case 9: // SW + NE
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					p.addPoint(lx, y);
					p.addPoint(x, by);
					break;
				// Same crossing trick in the other direction: top to left, then left to right
				// through the centre, filling the upper-left and lower-right triangles.
				case 10: // NW + SE
					p.addPoint(x, ty);
					p.addPoint(lx, y);
					p.addPoint(rx, y);
					p.addPoint(x, by);
					break;
				// Centre, top, left, bottom and right enclose everything except the upper-right
				// quarter.
				case 11:
					p.addPoint(x, ty);
					p.addPoint(lx, y);
					p.addPoint(x, by);
					p.addPoint(rx, y);
					break;
				case 12:
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					p.addPoint(x, by);
					p.addPoint(lx, y);
					break;
				case 13:
					p.addPoint(lx, y);
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					p.addPoint(x, by);
					break;
				case 14:
					p.addPoint(rx, y);
					p.addPoint(x, ty);
					p.addPoint(lx, y);
					p.addPoint(x, by);
					break;
				// The centre and the left vertex are both in the point list, so the polygon covers
				// the whole diamond and retraces the centre-to-left segment.
				case 15: // plein
					p.addPoint(lx, y);
					p.addPoint(x, ty);
					p.addPoint(rx, y);
					p.addPoint(x, by);
					p.addPoint(lx, y);
					break;
				default:
					throw new IllegalStateException("Unexpected quadrants : " + quadrants);
				}
				g.fillPolygon(p);
			}
			
			// The outline always uses the four outer vertices, drawn after any fill.
			Polygon p = new Polygon();
			p.addPoint(lx, y);
			p.addPoint(x, ty);
			p.addPoint(rx, y);
			p.addPoint(x, by);
			g.drawPolygon(p);
		}
		
		@Override
		public void draw(Graphics2D g2d, float x, float y, float size) {
			
			// Same 1.2 scale as the int overload, but unrounded.
			final float s = size * 1.2f;
			final float lx = x - s;
			final float ty = y - s;
			final float rx = x + s;
			final float by = y + s;
			
			if (quadrants != 0) {
				
				// Even-odd path starting at the centre, with room for five points.
				GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 5);
				gp.moveTo(x, y);
				switch (quadrants) {
				case 1:
					gp.lineTo(x, ty);
					gp.lineTo(lx, y);
					break;
				case 2:
					gp.lineTo(lx, y);
					gp.lineTo(x, by);
					break;				
				case 3:
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					break;
				case 4:
					gp.lineTo(x, ty);
					gp.lineTo(rx, y);
					break;
				case 5:
					gp.moveTo(x, ty);
					gp.lineTo(lx, y);
					gp.lineTo(x, by);
					break;
				case 6:
					gp.moveTo(x, ty);
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					break;
				case 7:
					gp.moveTo(lx, y);
					gp.lineTo(x, ty);
					gp.lineTo(rx, y);
					break;
				case 8:
					gp.moveTo(lx, y);
					gp.lineTo(x, by);
					gp.lineTo(rx, y);
					break;
				case 9:
					gp.moveTo(x, ty);
					gp.lineTo(rx, y);
					gp.lineTo(lx, y);
					gp.lineTo(x, by);
					break;
				case 10:
					gp.moveTo(x, ty);
					gp.lineTo(lx, y);
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					break;
				case 11:
					gp.lineTo(x, ty);
					gp.lineTo(lx, y);
					gp.lineTo(x, by);
					gp.lineTo(rx, y);
					break;
				case 12:
					gp.lineTo(x, ty);
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					gp.lineTo(lx, y);
					break;
				case 13:
					gp.lineTo(lx, y);
					gp.lineTo(x, ty);
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					break;
				case 14:
					gp.lineTo(rx, y);
					gp.lineTo(x, ty);
					gp.lineTo(lx, y);
					gp.lineTo(x, by);
					break;
				case 15: // plein
					gp.moveTo(lx, y);
					gp.lineTo(x, ty);
					gp.lineTo(rx, y);
					gp.lineTo(x, by);
					break;
				default:
					throw new IllegalStateException("Unexpected quadrants : " + quadrants);
				}
				// Closing joins the last point back to the start of the current subpath before
				// filling.
				gp.closePath();
				g2d.fill(gp);
			}
			
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);
			gp.moveTo(lx, y);
			gp.lineTo(x, ty);
			gp.lineTo(rx, y);
			gp.lineTo(x, by);
			gp.closePath();
			g2d.draw(gp);
		}
		
		@Override
		public void draw(Graphics2D g2d, double x, double y, double size) {
			
			// Narrows to float and reuses the float path.
			draw(g2d, (float)x, (float)y, (float)size);
		}
		
		@Override
		public String encodeArgs() {
			return String.valueOf(quadrants);
		}
	}
	
	/***********************************************************************
	 * Constants
	 ***********************************************************************/
	
	// List of available shapes
	private static SortedSet<PlotMarkShape> AVAILABLE_SHAPES = new TreeSet<PlotMarkShape>();
	
	// Shapes names
	public static final String ASTERISK = "Asterisk";
	/**
	 * These match the getName values of the registered shapes, except the FILLED names.
	 */
	public static final String CIRCLE = "Circle";
    public static final String POINT = "Point";
	public static final String CROSS = "Cross";
	public static final String CROSS_DIAG = "CrossDiag";
	public static final String CROSS_DIAG_CIRCLE = "CrossDiagCircle";
	public static final String CROSS_DIAG_SQUARE = "CrossDiagSquare";
	public static final String DIAMOND = "Diamond";
	/**
	 * The FILLED names belong to no shape; getShapeFromName only accepts them as aliases for
	 * Circle(15), Square(15) and Triangle(0,true).
	 */
	public static final String FILLED_CIRCLE = "FilledCircle";
    public static final String FILLED_SQUARE = "FilledSquare";
	public static final String FILLED_TRIANGLE = "FilledTriangle";
	public static final String HOME = "Home";
	public static final String SQUARE = "Square";
	public static final String TRIANGLE = "Triangle";

	/***********************************************************************
	 * Static functions to manage available shapes and sizes.
	 ***********************************************************************/
	
	static {
		// The registry field is declared above this block, so it already exists when the block
		// runs; orders count up from 0 in insertion order, giving 70 shapes numbered 0 to 69 that
		// the set iterates in this sequence.
		int order = 0;
		AVAILABLE_SHAPES.add(new Point(order++));
		AVAILABLE_SHAPES.add(new Cross(order++));
		AVAILABLE_SHAPES.add(new CrossDiag(order++));
		AVAILABLE_SHAPES.add(new CrossDiagSquare(order++));
		AVAILABLE_SHAPES.add(new CrossDiagCircle(order++));
		AVAILABLE_SHAPES.add(new Asterisk(order++));
		
		// Unfilled triangles take orders 6 to 9 with orientations 0 to 3; filled ones follow at 10
		// to 13, then Home at 14 to 21.
		for (int i=0; i<4; i++) AVAILABLE_SHAPES.add(new Triangle(order++, i, false));
		for (int i=0; i<4; i++) AVAILABLE_SHAPES.add(new Triangle(order++, i, true));
		for (int i=0; i<4; i++) AVAILABLE_SHAPES.add(new Home(order++, i, false));
		for (int i=0; i<4; i++) AVAILABLE_SHAPES.add(new Home(order++, i, true));
		// The 16 patterns of each kind follow on: Square at 22 to 37, Diamond at 38 to 53 and
		// Circle at 54 to 69.
		for (int i=0; i<16; i++) AVAILABLE_SHAPES.add(new Square(order++, i));
		for (int i=0; i<16; i++) AVAILABLE_SHAPES.add(new Diamond(order++, i));
		for (int i=0; i<16; i++) AVAILABLE_SHAPES.add(new Circle(order++, i));
		
	}
	/**
	 * Returns a new array in registry order on each call; its elements are the shared registry
	 * instances themselves.
	 */
	public static PlotMarkShape[] getAvailablesShapes() {
		return AVAILABLE_SHAPES.toArray(new PlotMarkShape[0]);
	}

	/**
	 * Builds a new array on every call, so callers may change it without affecting later calls.
	 */
	public static Float[] getAvailablesSizes() {
		return new Float[] { 0.1F, 0.3F, 0.5F, 0.8F, 1.0F, 2F, 3F, 4F, 6F, 8F, 10F, 12F };
	}
		
	/***********************************************************************
	 ***********************************************************************
	 * Class PlotMark
	 ***********************************************************************
	 ***********************************************************************/

	// serialization identifier
	public static final long serialVersionUID = 5350643909130537284L;

	// The size specified for this mark
	private final float size;

	// The shape corresponding to this mark
	private final PlotMarkShape shape;

	/***********************************************************************
	 * Constructors.
	 ***********************************************************************/

	
	public PlotMark(PlotMarkShape shape, float size) {
		super();
		// The shape is stored as given, without a registry lookup.
		this.shape = shape;
		this.size = size;
	}

	public PlotMark(String shapeName, float size) {
		super();
		// Resolved through getShapeFromName, which throws IllegalArgumentException for unknown
		// names and maps bare names such as "Circle" to their default pattern.
		this.shape = getShapeFromName(shapeName);
		this.size = size;
	}

	public PlotMark(PlotMark toCopy) {
		super();
		// The copy shares the same shape instance rather than creating a new one.
		this.shape = toCopy.shape;
		this.size = toCopy.size;
	}

	
	/***********************************************************************
	 * Equals and hashcode methods
	 ***********************************************************************/

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PlotMark))
			return false;
		PlotMark other = (PlotMark) obj;
		// Comparing bit patterns makes NaN sizes equal to each other and treats 0.0f and -0.0f as
		// different; shapes compare by name and encoded arguments.
		return shape.equals(other.shape) && Float.floatToIntBits(size) == Float.floatToIntBits(other.size);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the shape's order with the size bits using int arithmetic that wraps on
		// overflow; for order 2 and size 1.0f, the result is 62 plus the bit pattern of 1.0f.
		return prime * shape.hashCode() + Float.floatToIntBits(size);
	}

	/***********************************************************************
	 * Static methods to work with shapes objects
	 ***********************************************************************/
	
	// Retrieves a shape based on its name (possibly with values for the args in the parentheses.
	private static PlotMarkShape getShapeFromName(String shapeNameWithArgs) {
		// A null name fails here with NullPointerException; appending "()" turns a bare "Cross"
		// into "Cross()", the toString form of a shape without arguments.
		if (shapeNameWithArgs.indexOf('(') < 0)
			shapeNameWithArgs += "()";
		// Linear scan comparing the exact toString text, so matching is case-sensitive and spaces
		// are not ignored, as in "Circle( 3)".
		for (PlotMarkShape shape : AVAILABLE_SHAPES) {
			if (shape.toString().equals(shapeNameWithArgs))
				return shape;
		}
		// Takes the part before the first parenthesis to try the fallback names.
		String shapeNameNoArgs = (shapeNameWithArgs.indexOf('(') >= 0 ? shapeNameWithArgs.substring(0, shapeNameWithArgs.indexOf('(')) : shapeNameWithArgs);
		// Circle, Square and Triangle names with missing or unmatched arguments fall back to a
		// default, so "Circle(99)" returns Circle(0) instead of throwing; each recursive call
		// targets a registered string, so it ends after one more scan.
		if (CIRCLE.equals(shapeNameNoArgs))
			return getShapeFromName(CIRCLE + "(0)");
		else if (FILLED_CIRCLE.equals(shapeNameNoArgs))
			return getShapeFromName(CIRCLE + "(15)");
		else if (FILLED_SQUARE.equals(shapeNameNoArgs))
			return getShapeFromName(SQUARE + "(15)");
		else if (FILLED_TRIANGLE.equals(shapeNameNoArgs))
			return getShapeFromName(TRIANGLE + "(0,true)");
		else if (SQUARE.equals(shapeNameNoArgs))
			return getShapeFromName(SQUARE + "(0)");
		else if (TRIANGLE.equals(shapeNameNoArgs))
			return getShapeFromName(TRIANGLE + "(0,false)");
		// Anything else, such as a bare "Diamond" or "Home(4,true)", is rejected with the
		// normalised name in the message.
		throw new IllegalArgumentException("Unknown shape : [" + shapeNameWithArgs + "]");
	}

	/***********************************************************************
	 * Functions to draw the mark.
	 ***********************************************************************/
	
	/**
	 * Draw the mark centered on the given location with default size.
	 */
	public void draw(Graphics g, int x, int y) {
		// The stored size is truncated toward zero: 3.7 draws at 3, and any size below 1 draws at
		// 0.
		shape.draw(g, x, y, (int)size);
	}
	
	/**
	 * Draw the mark centered on the given location with default size.
	 * Use the Graphics2D rendering context to draw more complex shapes
	 */
	public void draw(Graphics2D g2d, float x, float y) {
		// Uses the stored size with fractional coordinates, without truncation.
		draw(g2d, x, y, size);
	}
	
	/**
	 * Draw the mark centered on the given location with the given size.
	 */
	public void draw(Graphics g, int x, int y, int size) {
		// The given size replaces the stored one for this call only.
		shape.draw(g, x, y, size);
	}
	
	/**
	 * Draw the mark centered on the given location with the given size.
	 * Use the Graphics2D rendering context to draw more complex shapes
	 */
	public void draw(Graphics2D g2d, float x, float y, float size) {
		shape.draw(g2d, x, y, size);
	}
	
	/**
	 * Draw the mark centered on the given location with default size.
	 * Use the Graphics2D rendering context to draw more complex shapes
	 */
	public void draw(Graphics2D g2d, double x, double y) {
		// The stored float size is widened to double and passed to the double overload.
		draw(g2d, x, y, size);
	}
	
	/**
	 * Draw the mark centered on the given location with the given size.
	 * Use the Graphics2D rendering context to draw more complex shapes
	 */
	public void draw(Graphics2D g2d, double x, double y, double size) {
		shape.draw(g2d, x, y, size);
	}
	
	public PlotMarkShape getShape() {
		return shape;
	}

	public float getSize() {
		return size;
	}
	
	@Override
	public String toString() {
		// For example "PlotMark[Triangle(0,true), 3.0]", using the shape's toString.
		return "PlotMark[" + shape + ", " + size + "]";
	}
	
	/***********************************************************************
	 * Serialization and Un-serialization methods
	 ***********************************************************************/

	public static String code(PlotMark pm) {
		// Writes name(args) in the same layout as toString, so decode can look it up, followed by
		// "|" and the size in Float's string form, for example "Square(15)|2.0".
		StringBuilder sb = new StringBuilder();
		sb.append(pm.getShape().getName());
		sb.append('(');
		sb.append(pm.getShape().encodeArgs());
		sb.append(")|");
		sb.append(pm.size);
		return sb.toString();
	}
	
	public static PlotMark decode(String str) {
		// StringTokenizer skips empty tokens, so exactly two non-empty parts are needed; text
		// without "|" or with a third part such as "Square(15)|2.0|x" is rejected.
		StringTokenizer st = new StringTokenizer(str, "|");
		if (st.countTokens() != 2)
			throw new IllegalArgumentException("Can't decode PlotMark string [" + str + "]");
		String pmShapeNameWithArgs = st.nextToken();
		String pmSizeStr = st.nextToken();
		
		PlotMarkShape pmShape = null;
		// The starting value of 3 is always replaced by the parsed size or left behind by an
		// exception.
		float pmSize = 3f;
		// Lookup failures are rethrown with the whole input in the message and the original
		// exception as cause.
		try { pmShape = getShapeFromName(pmShapeNameWithArgs); }
		catch(IllegalArgumentException e) { throw new IllegalArgumentException("Can't decode PlotMark string [" + str + "]", e); }
		// parseFloat trims surrounding whitespace and accepts forms such as "NaN" and "Infinity";
		// no range check follows, so zero or negative sizes are accepted.
		try { pmSize = Float.parseFloat(pmSizeStr); }
		catch (NumberFormatException e) { throw new IllegalArgumentException("Can't decode PlotMark string [" + str + "]", e); }
		
		// Built on the resolved registry instance, so a string from code decodes back to a mark
		// equal to the original when its shape is registered.
		return new PlotMark(pmShape, pmSize);
	}

}
