package org.brametro.janis.database.serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.tools.SoftHashMap;

/**
 * A dataset level: a directory holding dataset.dat, which stores the DataSetId and the list of
 * CategoryIds; categories are built on demand and held in a soft cache.
 */
public class SerializedDataset extends SerializedDatabaseLevel implements DataSet {
	
	// Attributes //////////////////////////////////////////////////////////////////////////////
	private static final Logger logger = Logger.getLogger(SerializedDataset.class);
	private static final String DATASET_FILE = "dataset.dat";
	
	// List of the CategoryIds of the categories inside the Dataset
	private Set<CategoryId> categories;
	// Cached categories
	private SoftHashMap<CategoryId, SerializedCategory> categoriesMap;
	
	
	// Constructors ////////////////////////////////////////////////////////////////////////////
	
	public SerializedDataset(DataSetId id, SerializedDatatype datatype) throws BaseException {
		// The directory name comes from the id through OSNamesFactory, so the same id always maps
		// to the same directory.
		super(id, datatype, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (id=["+id+"], datatype=["+datatype+"])");
	}
	
	
	// Implement methods from abstract superclass SerializedDatabaseLevel //////////////////////
	
	/**
	 * Create the Dataset
	 * @throws BaseException
	 */
	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		// Create the list of categoryIds
		categories = new HashSet<>();
		// Create the map of cached categories
		categoriesMap = new SoftHashMap<>(0);
		
		// Create the directory
		if (Files.exists(location))
			throw new BaseException("Directory ["+location.toAbsolutePath()+"] already exist");
		// Fails if the parent directory is missing; createDirectory does not create intermediate
		// directories.
		try {
			Files.createDirectory(location);
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot create directory ["+location.toAbsolutePath()+"]", e);
		}
	}

	/**
	 * Load the Dataset
	 * @throws BaseException
	 */
	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		// Create the list of categoryIds
		categories = new HashSet<>();
		// Create the map of cached categories
		categoriesMap = new SoftHashMap<>(0);
		
		// Load the file with the list of CategoryIds
		Path p = location.resolve(DATASET_FILE);
		// Reading order must match save(): id, then a one-byte count, then that many CategoryIds.
		try (DataInputStream in = new DataInputStream(Files.newInputStream(p))) {
			// First the DatasetId
			id = DataSetId.streamLoad(in);
			// Then the number of CategoryIds
			int nbCategories = in.readUnsignedByte();
			// Then each CategoryId
			for (int i=0; i<nbCategories; i++) {
				// The count is a single unsigned byte: 256 or more categories wrap around.
				categories.add(CategoryId.streamLoad(in));
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedDataset", e);
		}
	}

	/**
	 * Save the Dataset
	 * @throws BaseException
	 */
	@Override
	public void save() throws BaseException {
		logger.debug("save()");
		
		// Save the file with the list of CategoryIds
		Path p = location.resolve(DATASET_FILE);
		// Newly created datasets have no dataset.dat until the first save(); Files.newOutputStream
		// truncates any existing file, so a failure mid-write leaves it partial.
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(p))) {
			// First the DatasetId
			((DataSetId)id).streamSave(out);
			// Then the number of CategoryIds
			out.writeByte(categories.size());
			// Then each CategoryId
			for (CategoryId categoryId : categories) {
				// The HashSet order is not fixed, so the file order of CategoryIds can change
				// between saves; load() does not depend on it.
				categoryId.streamSave(out);
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedDataset", e);
		}
	}

	
	// Methods from DataSet interface //////////////////////////////////////////////////////////
	
	/**
	 * Get the DatasetId of this Dataset
	 * @return DatasetId
	 */
	@Override
	public DataSetId getDatasetId() {
		return (DataSetId) id;
	}


	/**
	 * Get a Set containing the CategoryIds of all categories in this DataSet
	 * @return Set<CategoryId>
	 */
	@Override
	public Set<CategoryId> getCategoriesIds() {
		// Returns the live set, so changes by the caller alter what save() writes.
		return categories;
	}


	/**
	 * Check if a CategoryId is present in this DataSet
	 * @param categoryId
	 * @return boolean
	 */
	@Override
	public boolean isCategoryPresent(CategoryId categoryId) {
		return categories.contains(categoryId);
	}


	/**
	 * Get a Category given its ID
	 * @param categoryId
	 * @return Category
	 * @throws BaseException
	 */
	@Override
	public Category getCategory(CategoryId categoryId) throws BaseException {
		logger.debug("getCategory("+categoryId+")");
		// Make sure the CategoryId is valid
		if (!categories.contains(categoryId))
			throw new BaseException("Category ["+categoryId+"] not present");
		// Get the Object from the cache map
		SerializedCategory r = categoriesMap.get(categoryId);
		// If it wasn't in the cache map...
		if (r == null) {
			// Create the Object and add it to the cache Map
			categoriesMap.put(categoryId, r = new SerializedCategory(categoryId, this));
		}
		// The soft cache may drop entries under memory pressure; a new SerializedCategory is then
		// built for the same id, so callers may get different instances over time.
		return r;
	}
	
	/**
	 * Get a category given its ID, create it if it's not already there.
	 * @param categoryId
	 * @return SerializedCategory
	 * @throws BaseException
	 */
	public SerializedCategory getOrCreateCategory(CategoryId categoryId) throws BaseException {
		logger.debug("getOrCreateCategory("+categoryId+")");
		
		// Set.add returning true is the only signal that the id is new; the create branch runs
		// once per id.
		SerializedCategory r;
		
		// If the id was added to the list...
		if (categories.add(categoryId)) {
			// Then it means that the category is a new one. Create it and add it to the cache map
			categoriesMap.put(categoryId, r = new SerializedCategory(categoryId, this));
			// Then save the new list of categories
			save();
			// Add the new category to the list of categories in the SerializedBase
			// First of all get the datatype
			SerializedDatatype parentDatatype = (SerializedDatatype)parent;
			// then get the base
			SerializedBase parentBase = (SerializedBase)parentDatatype.parent;
			// Then add the category
			parentBase.registerCategoryId(categoryId);
		} else {
			// The id was already in the list...
			// Get the Object from the cache map
			r = categoriesMap.get(categoryId);
			// If it wasn't in the cache map...
			if (r == null) {
				// Create the Object and add it to the cache map
				categoriesMap.put(categoryId, r = new SerializedCategory(categoryId, this));
			}
		}
		return r;
		
	}

}
