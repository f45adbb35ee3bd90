package org.brametro.tools.io;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects that are not Serializable themselves.
 */
public final class SerializationHelper {

	private SerializationHelper() {
	}

	/**
	 * Writes a stroke (which may be null) into the stream; {@link #deserializeBasicStroke} reads it
	 * back.
	 */
	public static void serializeBasicStroke(ObjectOutputStream out, BasicStroke stroke) throws IOException {
		// A leading flag marks null, so a null stroke costs one boolean and reads back as null.
		out.writeBoolean(stroke != null);
		if (stroke == null) {
			return;
		}
		// The fields go in the order deserializeBasicStroke reads them; changing one side means
		// changing both.
		out.writeFloat(stroke.getLineWidth());
		out.writeInt(stroke.getEndCap());
		out.writeInt(stroke.getLineJoin());
		out.writeFloat(stroke.getMiterLimit());
		// Written as an object, so a null dash array (a solid line) survives.
		out.writeObject(stroke.getDashArray());
		out.writeFloat(stroke.getDashPhase());
	}

	/** Reads a stroke written by {@link #serializeBasicStroke}. */
	public static BasicStroke deserializeBasicStroke(ObjectInputStream in) throws IOException, ClassNotFoundException {
		if (!in.readBoolean()) {
			return null;
		}
		float width = in.readFloat();
		int cap = in.readInt();
		int join = in.readInt();
		float miterLimit = in.readFloat();
		float[] dash = (float[]) in.readObject();
		float phase = in.readFloat();
		return new BasicStroke(width, cap, join, miterLimit, dash, phase);
	}
}
