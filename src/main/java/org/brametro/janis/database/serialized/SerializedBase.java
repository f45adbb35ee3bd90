/*
 * Root level of the serialized store: a directory holding base.dat, which lists the known datatype
 * ids and category ids. create makes the directory and writes an empty index, and load reads the
 * index back. Both first reset the in-memory collections, which are null until one of them has
 * run. Datatype objects are built lazily from registered ids and cached in a SoftHashMap, and are
 * rebuilt whenever the cache does not hold them. No search type is supported.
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
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.tools.SoftHashMap;

public class SerializedBase extends SerializedDatabaseLevel implements Base {

  /**
   * Logger
   */
  private static final Logger logger = Logger.getLogger(SerializedBase.class);

  
  /**
   * Name of the file used to store the base
   */
  public static final String BASE_FILE = "base.dat";
  
  /**
   * Available datatypes
   */
  private Set<DataTypeId> datatypes;

  /**
   * Cached datatypes
   */
  private SoftHashMap<DataTypeId, SerializedDatatype> datatypesMap;

  /**
   * Known categories
   */
  private Set<CategoryId> knownCategories;
  
  /**
   * Add minimaterial matrix or not
   */
  private final boolean storeMinimaterialMatrix;
  
  /** Constructor
   * @param id
   */
  public SerializedBase(SerializedBaseId id) throws BaseException {
    super(id, null, id.getFile().getAbsolutePath());
    logger.debug("..constructor (id=[" + id + "])");
    this.storeMinimaterialMatrix = id.isStoreMinimaterialMatrix();
  }
  
  @Override
  protected void create() throws BaseException {
    logger.debug("create()");
    this.datatypes = new HashSet<DataTypeId>();
    this.datatypesMap = new SoftHashMap<DataTypeId, SerializedDatatype>(0);
    this.knownCategories = new HashSet<CategoryId>();
    // mkdir creates only the last directory level, so a missing parent directory makes creation
    // fail with an exception.
    if (! location.exists()) {
      boolean ok = location.mkdir();
      if (! ok)
        throw new SerializedBaseException("Cannot create directory [" + location.getAbsolutePath() + "]");
    }
    // Writes an index with two zero counts so that a later load finds a readable base.dat.
    save();
  }

  @Override
  protected void load() throws BaseException {
    logger.debug("load()");
    this.datatypes = new HashSet<DataTypeId>();
    this.datatypesMap = new SoftHashMap<DataTypeId, SerializedDatatype>(0);
    this.knownCategories = new HashSet<CategoryId>();
    try {
      File f = new File(location, BASE_FILE);
      DataInputStream in = new DataInputStream(
          new FileInputStream(f));
      // Load datatypes
      int nbDatatypes = in.readUnsignedByte();
      for (int i = 0; i < nbDatatypes; i++) {
        datatypes.add(DataTypeId.streamLoad(in));
      }
      // Load categories
      int nbKnownCategories = in.readUnsignedByte();
      for (int i = 0; i < nbKnownCategories; i++) {
        knownCategories.add(CategoryId.streamLoad(in));
      }
      in.close();
    } catch (IOException e) {
      throw new SerializedBaseException("Cannot load SerializedBase", e);
    }
  }

  @Override
  public void save() throws BaseException {
    logger.debug("save()");
    try {
      File f = new File(location, BASE_FILE);
      DataOutputStream out = new DataOutputStream(
          new FileOutputStream(f));
      // Save datatypes
      out.writeByte(datatypes.size());
      for (DataTypeId datatypeId : datatypes) {
        datatypeId.streamSave(out);
      }
      // Save categories
      out.writeByte(knownCategories.size());
      for (CategoryId categoryId : knownCategories) {
        categoryId.streamSave(out);
      }
      out.close();
    } catch (IOException e) {
      throw new SerializedBaseException("Cannot save SerializedBase", e);
    }
  }
  
  @Override
  public BaseId getBaseId() {
    return (BaseId)id;
  }

  /**
   * @return add minimaterial matrix or not
   */
  public boolean isStoreMinimaterialMatrix() {
    return storeMinimaterialMatrix;
  }
  
  // Base implementation -----------------------------
  
  @Override
  public void shutdown() {
    // NOP
  }
  
  @Override
  public void accept(BaseVisitor visitor) {
    visitor.visitSerializedBase(this);
  }
  
  @Override
  public Set<DataTypeId> getDatatypesIds() {
    // Returns the field itself, so callers see later registrations and can change the set.
    return this.datatypes;
  }

  @Override
  public boolean isDatatypePresent(DataTypeId dataTypeId) {
    return this.datatypes.contains(dataTypeId);
  }

  @Override
  public DataType getDataType(DataTypeId dataTypeId) throws BaseException {
    logger.debug("getDataType(" + dataTypeId + ")");
    // Only registered ids are served. If the id is registered but missing from the cache, a new
    // SerializedDatatype is built and cached.
    if (! this.datatypes.contains(dataTypeId))
      throw new BaseException("Datatype [" + dataTypeId + "] not present");
    SerializedDatatype datatype = this.datatypesMap.get(dataTypeId);
    if (datatype == null) {
      this.datatypesMap.put(dataTypeId,
          datatype = new SerializedDatatype(dataTypeId, this));
    }
    return datatype;
  }
  
  public SerializedDatatype getOrCreateDataType(DataTypeId dataTypeId) throws BaseException {
    logger.debug("getOrCreateDataType(" + dataTypeId + ")");
    SerializedDatatype datatype;
    // add returns true only for a new id, which is cached and written to base.dat at once. An
    // existing id reuses or rebuilds its cached object without saving.
    if (this.datatypes.add(dataTypeId)) {
      this.datatypesMap.put(dataTypeId,
          datatype = new SerializedDatatype(dataTypeId, this));
      this.save();
    } else {
      datatype = this.datatypesMap.get(dataTypeId);
      if (datatype == null) {
        this.datatypesMap.put(dataTypeId,
            datatype = new SerializedDatatype(dataTypeId, this));
      }
    }
    return datatype;
  }
  
  /**
   * Register a category for the base
   * @param categoryId
   */
  public void registerCategoryId(CategoryId categoryId) {
    // The category is not written to disk here. It is persisted at the next save, for example when
    // getOrCreateDataType registers a new datatype.
    this.knownCategories.add(categoryId);
  }
  
  @Override
  public Set<CategoryId> getKnownCategoryIds() throws BaseException {
    return knownCategories;
  }

  @Override
  public boolean isSearchPresent(SearchType searchType) {
    return false;
  }

  @Override
  public Search<?> getSearch(SearchType searchType) throws BaseException {
    throw new BaseException("Unsupported search : " + searchType);
  }
  
}
