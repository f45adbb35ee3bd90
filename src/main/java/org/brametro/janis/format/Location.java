package org.brametro.janis.format;

/**
 * A region of the input data: where it begins (file, ZIP entry, offset, line number) and its
 * length in bytes.
 */
public class Location extends Position {

	/** Number of bytes of the region */
	private final long length;

	/**
	 * @param begin
	 *            position of the first byte of the region
	 * @param end
	 *            position just after the last byte of the region
	 */
	public Location(Position begin, Position end) {
		// Only the begin position is kept; the end is reduced to a length.
		super(begin);
		// Length is the difference of the offsets, e.g. begin at 100 and end at 160 give 60; an
		// end before the begin gives a negative length.
		this.length = end.getOffset() - begin.getOffset();
	}

	/**
	 * @param begin
	 *            position of the first byte of the region
	 * @param length
	 *            number of bytes of the region
	 */
	public Location(Position begin, long length) {
		super(begin);
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	@Override
	public String toString() {
		return super.toString() + " length=" + length;
	}

}
