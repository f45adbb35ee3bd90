/*
 * Keeps one dataset as a directory holding dataset.dat, which lists the ids of its categories. The
 * base constructor calls create for a new directory, which leaves an empty id set and writes no
 * file, or load, which reads the id and category ids back. Categories are looked up through the id
 * set and built on demand into a cache. Adding a new one rewrites dataset.dat and registers the id
 * with the base two levels up.
 */
package org.brametro.janis.database.serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.tools.SoftHashMap;

public class SerializedDataset extends SerializedDatabaseLevel implements
		DataSet {
	private static final Logger logger = Logger
			.getLogger(SerializedDataset.class);

	private static final String DATASET_FILE = "dataset.dat";

	/**
	 * Listed category ids; presence is decided here, not by the cache.
	 */
	private Set<CategoryId> categories;

	/**
	 * Cache of category objects; an entry can be missing for a listed id, which then gets rebuilt.
	 */
	private SoftHashMap<CategoryId, SerializedCategory> categoriesMap;

	public SerializedDataset(DataSetId id, SerializedDatatype datatype)
			throws BaseException {
		super(id, datatype, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (id=[" + id + "], datatype=[" + datatype
				+ "])");
	}

	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		categories = new HashSet<CategoryId>();
		categoriesMap = new SoftHashMap<CategoryId, SerializedCategory>(0);
		if (location.exists()) {
			throw new BaseException("Directory [" + location.getAbsolutePath()
					+ "] already exist");
		}
		if (!location.mkdir()) {
			throw new BaseException("Cannot create directory ["
					+ location.getAbsolutePath() + "]");
		}
	}

	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		categories = new HashSet<CategoryId>();
		categoriesMap = new SoftHashMap<CategoryId, SerializedCategory>(0);
		try {
			File f = new File(location, DATASET_FILE);
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			// Replaces the id passed to the constructor with the one stored in the file.
			id = DataSetId.streamLoad(in);
			// The count is a single unsigned byte, matching writeByte in save, so it round-trips
			// only for up to 255 categories.
			int nbCategories = in.readUnsignedByte();
			for (int i = 0; i < nbCategories; i++) {
				categories.add(CategoryId.streamLoad(in));
			}
			in.close();
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedDataset",
					e);
		}
	}

	/**
	 * Writes the id, then a one-byte category count, then each category id, the layout load reads
	 * back.
	 */
	public void save() throws BaseException {
		logger.debug("save()");
		try {
			File f = new File(location, DATASET_FILE);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
			((DataSetId) id).streamSave(out);
			out.writeByte(categories.size());
			for (CategoryId categoryId : categories) {
				categoryId.streamSave(out);
			}
			out.close();
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedDataset",
					e);
		}
	}

	public DataSetId getDatasetId() {
		return (DataSetId) id;
	}

	public Set<CategoryId> getCategoriesIds() {
		return categories;
	}

	public boolean isCategoryPresent(CategoryId categoryId) {
		return categories.contains(categoryId);
	}

	public Category getCategory(CategoryId categoryId) throws BaseException {
		logger.debug("getCategory(" + categoryId + ")");
		if (!categories.contains(categoryId)) {
			throw new BaseException("Category [" + categoryId
					+ "] not present");
		}
		// A cache miss for a listed id constructs the category again; because its directory
		// exists, that goes through load.
		SerializedCategory r = categoriesMap.get(categoryId);
		if (r == null) {
			categoriesMap.put(categoryId,
					r = new SerializedCategory(categoryId, this));
		}
		return r;
	}

	public SerializedCategory getOrCreateCategory(CategoryId categoryId)
			throws BaseException {
		logger.debug("getOrCreateCategory(" + categoryId + ")");

		SerializedCategory r;
		// For a new id, the category is built first, which creates its directory; dataset.dat is
		// then saved so the id is kept, and the base records it last.
		if (categories.add(categoryId)) {
			categoriesMap.put(categoryId,
					r = new SerializedCategory(categoryId, this));
			save();
			SerializedDatatype parentDatatype = (SerializedDatatype) parent;
			SerializedBase parentBase = (SerializedBase) parentDatatype.parent;
			parentBase.registerCategoryId(categoryId);
		} else {
			// An existing id only needs its cached object, rebuilt if it was dropped; nothing is
			// saved.
			r = categoriesMap.get(categoryId);
			if (r == null) {
				categoriesMap.put(categoryId,
						r = new SerializedCategory(categoryId, this));
			}
		}
		return r;
	}
}
