package org.brametro.janis.database;

import java.util.Set;

/**
 * A material of a category; its children are data blocks.
 */
public interface Material extends DatabaseLevel {

	public MaterialId getMaterialId();

	/**
	 * These methods declare BaseException, whose subclasses include InvalidBaseVersionException
	 * for stored data this version cannot read.
	 */
	public Set<DataBlockId> getDatablocksIds() throws BaseException;

	public boolean isDatablockPresent(DataBlockId datablockId) throws BaseException;

	public DataBlock getDatablock(DataBlockId datablockId) throws BaseException;

}
