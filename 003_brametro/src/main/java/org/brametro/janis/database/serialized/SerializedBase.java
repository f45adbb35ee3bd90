/*
 * Represents the root of a file-system database as a directory holding base.dat, which lists the
 * datatype ids and the registered category ids. create makes the directory if absent and writes
 * base.dat with both sets empty; load rebuilds both sets from the file. The sets decide which
 * datatypes exist, while SerializedDatatype objects sit in a SoftHashMap and are rebuilt whenever
 * a lookup misses. getOrCreateDataType writes base.dat as soon as a new id is added;
 * registerCategoryId only changes memory until the next save. Searches are not supported.
 */
package org.brametro.janis.database.serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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

/**
 * As {@link Base} handler of Database serialization, using file system.
 * The base itself (on root path) is a Directory containing:
 * - base.dat (list of datatypeIds and known categoryIds registered)
 */
public class SerializedBase extends SerializedDatabaseLevel implements Base {

	private final static Logger logger = Logger.getLogger(SerializedBase.class);
	public static final String BASE_FILE = "base.dat";
	/**
	 * Set of {@link DataTypeId} keys, synchronized with DISK.
	 */
	private Set<DataTypeId> datatypes;
	/**
	 * Lookups treat a missing entry as a miss and build a new SerializedDatatype for an id that is
	 * already in the datatypes set.
	 */
	private SoftHashMap<DataTypeId, SerializedDatatype> datatypesMap;

	/**
	 * Set of {@link CategoryId} keys, synchronized with DISK.
	 */
	private Set<CategoryId> knownCategories;

	/**
	 * Copied from the base id at construction and never changed.
	 */
	private final boolean storeMinimaterialMatrix;

	public SerializedBase(SerializedBaseId id) throws BaseException {
		super(id, null, id.getFile().getAbsolutePath());
		SerializedBase.logger.debug("..constructor (id=[" + id + "])");
		this.storeMinimaterialMatrix = id.isStoreMinimaterialMatrix();
	}

	@Override
	protected void create() throws BaseException {
		SerializedBase.logger.debug("create()");
		this.datatypes = new HashSet<>();
		this.datatypesMap = new SoftHashMap<>(0);
		this.knownCategories = new HashSet<>();
		// Files.createDirectory makes only the last path element, so the parent must already exist
		// or the IOException is wrapped.
		if (!Files.exists(this.location)) {
			try {
				Files.createDirectory(this.location);
			} catch (IOException e) {
				throw new SerializedBaseException("Cannot create directory ["
						+ this.location.toAbsolutePath() + "]", e);
			}
		}
		// Writes base.dat with two zero counts, so a later load finds a valid file.
		save();
	}

	@Override
	protected void load() throws BaseException {
		SerializedBase.logger.debug("load()");
		this.datatypes = new HashSet<>();
		this.datatypesMap = new SoftHashMap<>(0);
		this.knownCategories = new HashSet<>();

		Path path = this.location.resolve(BASE_FILE);
		try (DataInputStream in = new DataInputStream(Files.newInputStream(path))) {
			// Each count is stored as one unsigned byte. save must write the same layout, in the
			// same order.
			int nbDatatypes = in.readUnsignedByte();
			for (int i = 0; i < nbDatatypes; ++i) {
				// Ids are read with streamLoad in the order save wrote them with streamSave. A
				// missing base.dat raises an IOException, which is wrapped.
				this.datatypes.add(DataTypeId.streamLoad(in));
			}
			int nbKnownCategories = in.readUnsignedByte();
			for (int i = 0; i < nbKnownCategories; ++i) {
				this.knownCategories.add(CategoryId.streamLoad(in));
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedBase", e);
		}
	}

	@Override
	public void save() throws BaseException {
		SerializedBase.logger.debug("save()");
		Path path = this.location.resolve(BASE_FILE);
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(path))) {
			// writeByte keeps only the low 8 bits, and load reads the value back as unsigned. Any
			// count above 255 therefore does not load back correctly.
			out.writeByte(this.datatypes.size());
			for (DataTypeId datatypeId : this.datatypes) {
				datatypeId.streamSave(out);
			}
			// All datatype ids are written before the category count, the order load expects.
			out.writeByte(this.knownCategories.size());
			for (CategoryId categoryId : this.knownCategories) {
				categoryId.streamSave(out);
			}
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedBase", e);
		}
	}

	@Override
	public BaseId getBaseId() {
		return (BaseId) this.id;
	}

	public boolean isStoreMinimaterialMatrix() {
		return this.storeMinimaterialMatrix;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void accept(BaseVisitor visitor) {
		visitor.visitSerializedBase(this);
	}

	@Override
	public Set<DataTypeId> getDatatypesIds() {
		// The live set is returned, so changes by callers become part of the base and are written
		// on the next save.
		return this.datatypes;
	}

	@Override
	public boolean isDatatypePresent(DataTypeId dataTypeId) {
		return this.datatypes.contains(dataTypeId);
	}

	@Override
	public DataType getDataType(DataTypeId dataTypeId) throws BaseException {
		SerializedBase.logger.debug("getDataType(" + dataTypeId + ")");
		// Only ids already in the set are served, and a cache miss builds the datatype without
		// saving base.dat.
		if (!this.datatypes.contains(dataTypeId))
			throw new BaseException("Datatype [" + dataTypeId + "] not present");
		SerializedDatatype r = this.datatypesMap.get(dataTypeId);
		if (r == null) {
			this.datatypesMap.put(dataTypeId, r = new SerializedDatatype(
					dataTypeId, this));
		}
		return (DataType) r;
	}

	public SerializedDatatype getOrCreateDataType(DataTypeId dataTypeId)
			throws BaseException {
		SerializedBase.logger.debug("getOrCreateDataType(" + dataTypeId + ")");
		SerializedDatatype r;
		// Set.add returns true only for a new id; in that case base.dat is rewritten at once. A
		// known id is fetched from the cache or rebuilt.
		if (this.datatypes.add(dataTypeId)) {
			this.datatypesMap.put(dataTypeId, r = new SerializedDatatype(
					dataTypeId, this));
			save();
		} else {
			r = this.datatypesMap.get(dataTypeId);
			if (r == null)
				this.datatypesMap.put(dataTypeId, r = new SerializedDatatype(
						dataTypeId, this));
		}
		return r;
	}

	public void registerCategoryId(CategoryId categoryId) {
		// Not saved here; the category reaches base.dat on the next save.
		this.knownCategories.add(categoryId);
	}

	@Override
	public Set<CategoryId> getKnownCategoryIds() throws BaseException {
		return this.knownCategories;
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
