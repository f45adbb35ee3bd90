/*
 * Captures drawing code's Graphics2D calls as a list of signature strings with argument arrays,
 * then replays them by reflection onto another Graphics2D. Each overridden method appends one
 * entry in call order, and setters and transforms also forward to the source. replay walks the
 * list, turns each signature into a Graphics2D Method through getMethod and its per-buffer cache,
 * and invokes it on the target. Along the way it rebases absolute transforms and recurses into
 * child buffers made by create. After dispose the source reference is null, so no forwarding
 * method may be called again.
 */
package org.brametro.janis.book.pdf;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Records Graphics2D calls made against a source context so they can be replayed later on another
 * Graphics2D. State setters both record the call and forward it to the source, so getters such as
 * getTransform, getClip and getFontMetrics reflect the state the caller has built up. Pure drawing
 * calls are only recorded, so nothing is drawn on the source for them. A Graphics made by create is
 * a buffer too, replayed onto the one the target's create gives.
 */
public class Graphics2DBuffer extends Graphics2D {
	/**
	 * One recorded call. The signature has the form name(Type,Type) with no spaces, and is both
	 * the cache key and the input getMethod parses.
	 */
	private static final class Call {

		/**
		 * Exact spelling of each type token matters: getMethod only maps the names it lists, so a
		 * new override must use one of them or extend that mapping.
		 */
		private final String methodSignature;
		/**
		 * Holds boxed primitives in parameter order; Method.invoke unboxes them during replay. The
		 * reference is final but the contents are not: replay overwrites setTransform entries with
		 * rebased copies.
		 */
		private final Object[] args;

		public Call(String methodSignature, Object[] args) {
			this.methodSignature = methodSignature;
			this.args = args;
		}

		public String getMethodSignature() {
			return methodSignature;
		}

		/**
		 * @return Returns the args.
		 */
		public Object[] getArgs() {
			return args;
		}

		/**
		 * Shows only the signature, not the arguments.
		 */
		@Override
		public String toString() {
			return methodSignature;
		}

	}

	/**
	 * Filled lazily on first use of each signature. Each buffer, child buffers included, keeps its
	 * own cache.
	 */
	private final Map<String, Method> methodsCache;

	/**
	 * Not final because dispose clears it to null; every forwarding override and getter
	 * dereferences it.
	 */
	private Graphics2D sourceG2D;
	/**
	 * Taken before any recorded call, so replay can express recorded absolute transforms relative
	 * to the origin this buffer started from.
	 */
	private final AffineTransform sourceInitialTransform;
	/**
	 * The capacity of 1000 only presizes the list and is not a limit.
	 */
	private final List<Call> calls;

	/**
	 * The source must be non-null here, since its transform is read at once.
	 */
	public Graphics2DBuffer(Graphics2D sourceG2D) {
		this.sourceG2D = sourceG2D;
		sourceInitialTransform = sourceG2D.getTransform();
		methodsCache = new HashMap<>();
		calls = new ArrayList<>(1000);
	}

	/**
	 * Calls run in recorded order, so each draw sees the state set by the setters before it, as it
	 * did on the source. A failing call stops the loop, leaving later calls unplayed.
	 * createInverse throws if the source's initial transform cannot be inverted, for example after
	 * a scale of 0, and then nothing is replayed.
	 */
	public void replay(Graphics2D targetG2D) throws Throwable {
		// Read once before the loop, so it is the target's transform before any replayed call
		// changes it.
		AffineTransform targetInitialTransform = targetG2D.getTransform();
		AffineTransform invSourceInitialTransform = sourceInitialTransform.createInverse();

		for (Call call : calls) {
			Object[] args = call.getArgs();
			String methodSignature = call.getMethodSignature();
			try {
				// absolute transforms are rebased from the source's initial transform onto the target's
				if ("setTransform(AffineTransform)".equals(methodSignature)) {
					for (int i = 0; i < args.length; i++) {
						if (!(args[i] instanceof AffineTransform))
							continue;
						AffineTransform at = new AffineTransform((AffineTransform) args[i]);
						// The new value is targetInitial x sourceInitial^-1 x at. With pure
						// translations: source initial (10,0), target initial (50,0) and a
						// recorded translate(10,5) give translate(50,5). The offset (0,5) from the
						// source origin lands at (0,5) from the target origin.
						at.preConcatenate(invSourceInitialTransform);
						at.preConcatenate(targetInitialTransform);
						// A copy is rebased, so a transform object recorded twice (or kept by the
						// caller) is not rebased twice. The copy is written back into the stored
						// args: after replay, the log holds the rebased value.
						args[i] = at;
					}
				}
				// A create entry's last argument is the child buffer. Arrays.copyOf drops it to
				// get the real arguments: create(int,int,int,int) stores five values and invokes
				// with the four ints. The Graphics returned by the target is cast to Graphics2D,
				// and the child replays its own log there using its own initial transforms.
				if (methodSignature.startsWith("create("))
					((Graphics2DBuffer) args[args.length - 1]).replay((Graphics2D) getMethod(methodSignature)
							.invoke(targetG2D, Arrays.copyOf(args, args.length - 1)));
				else
					getMethod(call.getMethodSignature()).invoke(targetG2D, args);
			}
			catch (InvocationTargetException e) {
				// Method.invoke wraps exceptions thrown by the target method; unwrapping rethrows
				// the original exception to the caller of replay.
				throw e.getTargetException();
			}
		}
	}

	/**
	 * Parses a signature into a name and parameter classes and looks it up among the public
	 * methods of Graphics2D. For example, drawString(String,float,float) gives name drawString and
	 * argsStr String,float,float, which resolves to String.class, float.class and float.class. The
	 * result is cached, so parsing happens once per signature per buffer.
	 */
	private Method getMethod(String methodeSignature) {
		Method m = methodsCache.get(methodeSignature);
		if (m == null) {
			try {
				int iParenthesis = methodeSignature.indexOf('(');
				String methodName = methodeSignature.substring(0, iParenthesis);

				// Drops the closing parenthesis, so the signature must end with it.
				String argsStr = methodeSignature.substring(iParenthesis + 1, methodeSignature.length() - 1);

				Class<?>[] argsClasses;
				// A no-argument signature such as dispose() leaves an empty argsStr and yields an
				// empty class array.
				if (argsStr.length() <= 0) {
					argsClasses = new Class[0];
				}
				else {
					// Splits on commas only, so a token with a space, such as " int", matches none
					// of the names and ends in the unsupported-type exception.
					StringTokenizer st = new StringTokenizer(argsStr, ",");
					int nbArgs = st.countTokens();
					argsClasses = new Class[nbArgs];
					int iArg = 0;
					while (st.hasMoreTokens()) {
						String argStr = st.nextToken();

						Class<?> cl;
						// Primitive tokens map to the primitive TYPE classes because getMethod
						// matches declared parameter types exactly, and the declarations use int,
						// float, double and boolean, not their wrappers.
						if ("int".equals(argStr)) {
							cl = Integer.TYPE;
						}
						else if ("float".equals(argStr)) {
							cl = Float.TYPE;
						}
						else if ("double".equals(argStr)) {
							cl = Double.TYPE;
						}
						else if ("boolean".equals(argStr)) {
							cl = Boolean.TYPE;
						}
						else if ("Object".equals(argStr)) {
							cl = Object.class;
						}
						else if ("String".equals(argStr)) {
							cl = String.class;
						}
						else if ("Map".equals(argStr)) {
							cl = Map.class;
						}
						else if ("Shape".equals(argStr)) {
							cl = Shape.class;
						}
						else if ("GlyphVector".equals(argStr)) {
							cl = GlyphVector.class;
						}
						else if ("BufferedImage".equals(argStr)) {
							cl = BufferedImage.class;
						}
						else if ("BufferedImageOp".equals(argStr)) {
							cl = BufferedImageOp.class;
						}
						else if ("ImageObserver".equals(argStr)) {
							cl = ImageObserver.class;
						}
						else if ("AffineTransform".equals(argStr)) {
							cl = AffineTransform.class;
						}
						else if ("RenderableImage".equals(argStr)) {
							cl = RenderableImage.class;
						}
						else if ("RenderedImage".equals(argStr)) {
							cl = RenderedImage.class;
						}
						else if ("AttributedCharacterIterator".equals(argStr)) {
							cl = AttributedCharacterIterator.class;
						}
						else if ("Key".equals(argStr)) {
							cl = RenderingHints.Key.class;
						}
						else if ("Rectangle".equals(argStr)) {
							cl = Rectangle.class;
						}
						else if ("Color".equals(argStr)) {
							cl = Color.class;
						}
						else if ("Composite".equals(argStr)) {
							cl = Composite.class;
						}
						else if ("Paint".equals(argStr)) {
							cl = Paint.class;
						}
						else if ("Stroke".equals(argStr)) {
							cl = Stroke.class;
						}
						else if ("byte[]".equals(argStr)) {
							// Array tokens resolve to the array class of an instance, giving
							// byte[].class; char[] and int[] below do the same.
							cl = (new byte[1]).getClass();
						}
						else if ("char[]".equals(argStr)) {
							cl = (new char[1]).getClass();
						}
						else if ("Image".equals(argStr)) {
							cl = Image.class;
						}
						else if ("int[]".equals(argStr)) {
							cl = (new int[1]).getClass();
						}
						else if ("Polygon".equals(argStr)) {
							cl = Polygon.class;
						}
						else if ("Font".equals(argStr)) {
							cl = Font.class;
						}
						else {
							// Thrown as an unchecked exception from inside replay; the message
							// shows the whole argument list rather than the one unknown token.
							throw new RuntimeException("Unsupported argument class : " + argsStr);
						}
						argsClasses[iArg++] = cl;
					}
				}

				// Looks only on Graphics2D and its supertypes, so every signature must name a
				// public method reachable from Graphics2D with exactly these parameter types.
				// Otherwise the NoSuchMethodException below is rethrown unchecked.
				m = Graphics2D.class.getMethod(methodName, argsClasses);

			}
			catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}

			methodsCache.put(methodeSignature, m);
		}

		return m;
	}

	/**
	 * Stores the given array itself, so the caller must pass a fresh array per call.
	 */
	private void logCall(String methodSignature, Object[] args) {
		calls.add(new Call(methodSignature, args));
	}

	private void logCall(String methodSignature) {
		logCall(methodSignature, new Object[] {});
	}

	/**
	 * Wraps a single argument. For create() that argument is the child buffer, which replay treats
	 * as the last element.
	 */
	private void logCall(String methodSignature, Object arg) {
		logCall(methodSignature, new Object[] { arg });
	}

	// ////////////////////////////////////////////////////
	// Graphics2D methods
	// ////////////////////////////////////////////////////

	@Override
	public Graphics create() {
		// The child records on its own buffer, kept as the last argument: replay calls create() on
		// the target and replays the whole child there, onto the Graphics it returns.
		Graphics2DBuffer child = new Graphics2DBuffer((Graphics2D) sourceG2D.create());
		logCall("create()", child);
		return child;
	}

	@Override
	public Graphics create(int x, int y, int width, int height) {
		// The child's source comes from the source's create, so queries on the child see the
		// clipped and translated state it starts with.
		Graphics2DBuffer child = new Graphics2DBuffer((Graphics2D) sourceG2D.create(x, y, width, height));
		logCall("create(int,int,int,int)", new Object[] { x, y, width, height, child });
		return child;
	}

	@Override
	public void dispose() {
		// Recorded before the source is disposed, so the target is disposed at the same point in
		// replay.
		logCall("dispose()");
		sourceG2D.dispose();
		// From here on every forwarding override, getter and toString dereferences null.
		sourceG2D = null;
	}

	@Override
	public String toString() {
		// Delegates to the source, so it too needs the source not to be disposed.
		return sourceG2D.toString();
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		logCall("addRenderingHints(Map)", hints);
		sourceG2D.addRenderingHints(hints);
	}

	@Override
	public void clip(Shape shape) {
		logCall("clip(Shape)", shape);
		sourceG2D.clip(shape);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		logCall("rotate(double,double,double)", new Object[] { theta, x, y });
		sourceG2D.rotate(theta, x, y);
	}

	@Override
	public void rotate(double theta) {
		logCall("rotate(double)", theta);
		sourceG2D.rotate(theta);
	}

	@Override
	public void scale(double sx, double sy) {
		logCall("scale(double,double)", new Object[] { sx, sy });
		sourceG2D.scale(sx, sy);
	}

	@Override
	public void setBackground(Color color) {
		logCall("setBackground(Color)", color);
		sourceG2D.setBackground(color);
	}

	@Override
	public void setComposite(Composite comp) {
		logCall("setComposite(Composite)", comp);
		sourceG2D.setComposite(comp);
	}

	@Override
	public void setPaint(Paint paint) {
		logCall("setPaint(Paint)", paint);
		sourceG2D.setPaint(paint);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		logCall("setRenderingHint(Key,Object)", new Object[] { hintKey, hintValue });
		sourceG2D.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map<?, ?> rhMap) {
		logCall("setRenderingHints(Map)", rhMap);
		sourceG2D.setRenderingHints(rhMap);
	}

	@Override
	public void setStroke(Stroke stroke) {
		logCall("setStroke(Stroke)", stroke);
		sourceG2D.setStroke(stroke);
	}

	/**
	 * The argument is stored without copying; replay rebases a copy of it.
	 */
	@Override
	public void setTransform(AffineTransform Tx) {
		logCall("setTransform(AffineTransform)", Tx);
		sourceG2D.setTransform(Tx);
	}

	@Override
	public void shear(double shx, double shy) {
		logCall("shear(double,double)", new Object[] { shx, shy });
		sourceG2D.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform Tx) {
		logCall("transform(AffineTransform)", Tx);
		sourceG2D.transform(Tx);
	}

	@Override
	public void translate(double tx, double ty) {
		logCall("translate(double,double)", new Object[] { tx, ty });
		sourceG2D.translate(tx, ty);
	}

	@Override
	public void translate(int x, int y) {
		logCall("translate(int,int)", new Object[] { x, y });
		sourceG2D.translate(x, y);
	}

	/**
	 * Unlike the shape drawing calls below it, this also forwards to the source, as copyArea does.
	 */
	@Override
	public void clearRect(int x, int y, int width, int height) {
		logCall("clearRect(int,int,int,int)", new Object[] { x, y, width, height });
		sourceG2D.clearRect(x, y, width, height);
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		logCall("clipRect(int,int,int,int)", new Object[] { x, y, width, height });
		sourceG2D.clipRect(x, y, width, height);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		logCall("copyArea(int,int,int,int,int,int)", new Object[] { x, y, width, height, dx, dy });
		sourceG2D.copyArea(x, y, width, height, dx, dy);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		logCall("setClip(int,int,int,int)", new Object[] { x, y, width, height });
		sourceG2D.setClip(x, y, width, height);
	}

	@Override
	public void setClip(Shape clip) {
		logCall("setClip(Shape)", clip);
		sourceG2D.setClip(clip);
	}

	@Override
	public void setColor(Color c) {
		logCall("setColor(Color)", c);
		sourceG2D.setColor(c);
	}

	@Override
	public void setFont(Font font) {
		logCall("setFont(Font)", font);
		sourceG2D.setFont(font);
	}

	@Override
	public void setPaintMode() {
		logCall("setPaintMode()");
		sourceG2D.setPaintMode();
	}

	@Override
	public void setXORMode(Color color) {
		logCall("setXORMode(Color)", color);
		sourceG2D.setXORMode(color);
	}

	/**
	 * Only recorded, so the call has no effect on the source.
	 */
	@Override
	public void draw(Shape shape) {
		logCall("draw(Shape)", shape);
	}

	@Override
	public void draw3DRect(int x, int y, int width, int height, boolean raised) {
		logCall("draw3DRect(int,int,int,int,boolean)", new Object[] { x, y, width, height, raised });
	}

	@Override
	public void drawGlyphVector(GlyphVector glyphVector, float x, float y) {
		logCall("drawGlyphVector(GlyphVector,float,float)", new Object[] { glyphVector, x, y });
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		logCall("drawImage(BufferedImage,BufferedImageOp,int,int)", new Object[] { img, op, x, y });
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		logCall("drawRenderableImage(RenderableImage,AffineTransform)", new Object[] { img, xform });
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		logCall("drawRenderedImage(RenderedImage,AffineTransform)", new Object[] { img, xform });
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		logCall("drawString(AttributedCharacterIterator,float,float)", new Object[] { iterator, x, y });
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		logCall("drawString(AttributedCharacterIterator,int,int)", new Object[] { iterator, x, y });
	}

	@Override
	public void drawString(String text, float x, float y) {
		logCall("drawString(String,float,float)", new Object[] { text, x, y });
	}

	@Override
	public void drawString(String text, int x, int y) {
		logCall("drawString(String,int,int)", new Object[] { text, x, y });
	}

	@Override
	public void fill(Shape shape) {
		logCall("fill(Shape)", shape);
	}

	@Override
	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
		logCall("fill3DRect(int,int,int,int,boolean)", new Object[] { x, y, width, height, raised });
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		logCall("drawArc(int,int,int,int,int,int)", new Object[] { x, y, width, height, startAngle, arcAngle });
	}

	@Override
	public void drawBytes(byte[] data, int offset, int length, int x, int y) {
		logCall("drawBytes(byte[],int,int,int,int)", new Object[] { data, offset, length, x, y });
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y) {
		logCall("drawChars(char[],int,int,int,int)", new Object[] { data, offset, length, x, y });
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		logCall("drawLine(int,int,int,int)", new Object[] { x1, y1, x2, y2 });
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		logCall("drawOval(int,int,int,int)", new Object[] { x, y, width, height });
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		logCall("drawPolygon(int[],int[],int)", new Object[] { xPoints, yPoints, nPoints });
	}

	@Override
	public void drawPolygon(Polygon polygon) {
		logCall("drawPolygon(Polygon)", polygon);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		logCall("drawPolyline(int[],int[],int)", new Object[] { xPoints, yPoints, nPoints });
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		logCall("drawRect(int,int,int,int)", new Object[] { x, y, width, height });
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		logCall("drawRoundRect(int,int,int,int,int,int)", new Object[] { x, y, width, height, arcWidth,
				arcHeight });
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		logCall("fillArc(int,int,int,int,int,int)", new Object[] { x, y, width, height, startAngle,
				arcAngle });
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		logCall("fillOval(int,int,int,int)", new Object[] { x, y, width, height });
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		logCall("fillPolygon(int[],int[],int)", new Object[] { xPoints, yPoints, nPoints });
	}

	@Override
	public void fillPolygon(Polygon polygon) {
		logCall("fillPolygon(Polygon)", polygon);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		logCall("fillRect(int,int,int,int)", new Object[] { x, y, width, height });
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		logCall("fillRoundRect(int,int,int,int,int,int)", new Object[] { x, y, width, height, arcWidth,
				arcHeight });
	}

	/**
	 * Records the call and also forwards it to the source. The returned boolean is the source's
	 * result, and the replayed call's result is discarded by replay. The other Image drawImage
	 * overloads do the same.
	 */
	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) {
		logCall("drawImage(Image,AffineTransform,ImageObserver)", new Object[] { img, xform, observer });
		return sourceG2D.drawImage(img, xform, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		logCall("drawImage(Image,int,int,Color,ImageObserver)", new Object[] { img, x, y, bgcolor,
				observer });
		return sourceG2D.drawImage(img, x, y, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		logCall("drawImage(Image,int,int,ImageObserver)", new Object[] { img, x, y, observer });
		return sourceG2D.drawImage(img, x, y, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		logCall("drawImage(Image,int,int,int,int,Color,ImageObserver)", new Object[] { img, x, y, width,
				height, bgcolor, observer });
		return sourceG2D.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		logCall("drawImage(Image,int,int,int,int,ImageObserver)", new Object[] { img, x, y, width,
				height, observer });
		return sourceG2D.drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, Color bgcolor, ImageObserver observer) {
		logCall("drawImage(Image,int,int,int,int,int,int,int,int,Color,ImageObserver)", new Object[] { img,
				dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer });
		return sourceG2D.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2, ImageObserver observer) {
		logCall("drawImage(Image,int,int,int,int,int,int,int,int,ImageObserver)", new Object[] { img, dx1,
				dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer });
		return sourceG2D.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	/**
	 * Each getter answers from the source, whose state follows the forwarded setters; nothing is
	 * read from the recorded log.
	 */
	@Override
	public Color getBackground() {
		return sourceG2D.getBackground();
	}

	@Override
	public Composite getComposite() {
		return sourceG2D.getComposite();
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return sourceG2D.getDeviceConfiguration();
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return sourceG2D.getFontRenderContext();
	}

	@Override
	public Paint getPaint() {
		return sourceG2D.getPaint();
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return sourceG2D.getRenderingHint(hintKey);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return sourceG2D.getRenderingHints();
	}

	@Override
	public Stroke getStroke() {
		return sourceG2D.getStroke();
	}

	/**
	 * Includes the source's initial transform, so a value read here and passed back to
	 * setTransform is what replay rebases onto the target.
	 */
	@Override
	public AffineTransform getTransform() {
		return sourceG2D.getTransform();
	}

	/**
	 * Hit tests use the source's current transform, clip and stroke.
	 */
	@Override
	public boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
		return sourceG2D.hit(rect, shape, onStroke);
	}

	@Override
	public Shape getClip() {
		return sourceG2D.getClip();
	}

	@Override
	public Rectangle getClipBounds() {
		return sourceG2D.getClipBounds();
	}

	@Override
	public Rectangle getClipBounds(Rectangle r) {
		return sourceG2D.getClipBounds(r);
	}

	@Override
	@Deprecated
	public Rectangle getClipRect() {
		return sourceG2D.getClipRect();
	}

	@Override
	public Color getColor() {
		return sourceG2D.getColor();
	}

	@Override
	public Font getFont() {
		return sourceG2D.getFont();
	}

	/**
	 * Metrics come from the source's current font and render context, not from the target's.
	 */
	@Override
	public FontMetrics getFontMetrics() {
		return sourceG2D.getFontMetrics();
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return sourceG2D.getFontMetrics(f);
	}

	/**
	 * Tests against the source's clip as built up by forwarded clip and setClip calls.
	 */
	@Override
	public boolean hitClip(int x, int y, int width, int height) {
		return sourceG2D.hitClip(x, y, width, height);
	}
}
