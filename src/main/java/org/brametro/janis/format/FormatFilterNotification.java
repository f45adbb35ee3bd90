package org.brametro.janis.format;

import org.brametro.janis.database.MaterialId;

/**
 * Told by a format filter how far it is in its input, to show the progress of an import.
 */
public interface FormatFilterNotification {

	/**
	 * @param bytesRead
	 *            the number of bytes read so far in the current input (a running count)
	 */
	public void bytesRead(long bytesRead);

	/**
	 * Paired with endMaterial; newMaterialZAUnknown starts a material whose id comes later.
	 */
	public void newMaterial(MaterialId materialId);

	/**
	 * A new material begins, whose id is not known yet.
	 */
	public void newMaterialZAUnknown();

	public void endMaterial();

	/**
	 * Labels shown in the progress; a subpart belongs to the last part.
	 */
	public void newPart(String label);

	public void newSubpart(String label);

}
