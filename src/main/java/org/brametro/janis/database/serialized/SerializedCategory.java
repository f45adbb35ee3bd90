/*
 * Keeps one category of the serialized database as a directory holding category.dat and, when the
 * base is set to store it, chart.dat for the mini-material matrix. The base-class constructor
 * calls create for a missing directory or load for an existing one. Both fill a set of listed
 * material ids, an alias map from MAT ids to the ids they stand for, and an empty cache of
 * material objects. Lookups resolve an alias first, check the id set, then build missing material
 * objects on demand. Adding a material or changing an alias rewrites category.dat through save.
 */
package org.brametro.janis.database.serialized;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.InvalidBaseVersionException;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.tools.SoftHashMap;

public class SerializedCategory extends SerializedDatabaseLevel implements
		Category {
	private static final Logger logger = Logger
			.getLogger(SerializedCategory.class);

	private static final String CATEGORY_FILE = "category.dat";

	private static final String CHART_FILE = "chart.dat";

	/**
	 * Listed material ids; this set, not the cache, decides whether a material exists.
	 */
	private Set<MaterialId> materials;

	/**
	 * Cache of built material objects; an id can be listed but absent here, and the lookups then
	 * rebuild the object.
	 */
	private SoftHashMap<MaterialId, SerializedMaterial> materialsMap;

	/**
	 * Maps a MAT id to the material id it stands for; it is read and written as one serialized
	 * object.
	 */
	private Map<MATMaterialId, MaterialId> matMaterialsMap;

	/**
	 * Null when the base does not store the matrix; getMiniMaterialMatrix then returns the empty
	 * matrix instead.
	 */
	private SerializedMiniMaterialMatrix miniMatMatrix;

	public SerializedCategory(CategoryId id, SerializedDatabaseLevel dataset)
			throws BaseException {
		super(id, dataset, OSNamesFactory.getOSName(id));
		logger.debug("..constructor (dataset=[" + dataset + "], id=[" + id
				+ "])");
	}

	@Override
	protected void create() throws BaseException {
		logger.debug("create()");
		materials = new HashSet<MaterialId>();
		materialsMap = new SoftHashMap<MaterialId, SerializedMaterial>(0);
		matMaterialsMap = new HashMap<MATMaterialId, MaterialId>();
		if (location.exists()) {
			throw new BaseException("Directory [" + location.getAbsolutePath()
					+ "] already exist");
		}
		// mkdir makes a single directory, so the dataset directory above must already exist, which
		// holds because the parent level is constructed first.
		if (!location.mkdir()) {
			throw new SerializedBaseException("Cannot create directory ["
					+ location.getAbsolutePath() + "]");
		}

		if (getSerializedBase().isStoreMinimaterialMatrix()) {
			miniMatMatrix = new SerializedMiniMaterialMatrix(getCategoryId(),
					new File(location, CHART_FILE));
			// Writes chart.dat straight away, so the new category directory holds it from the
			// start.
			miniMatMatrix.save();
		} else {
			miniMatMatrix = null;
		}
	}

	@Override
	protected void load() throws BaseException {
		logger.debug("load()");
		try {
			File f = new File(location, CATEGORY_FILE);
			JanisObjectInputStream in = new JanisObjectInputStream(
					new FileInputStream(f));
			// Reads in the order save writes: id, alias map, an int count, then that many material
			// ids.
			id = (CategoryId) in.readObject();
			Map<MATMaterialId, MaterialId> m = Map.class.cast(in.readObject());
			matMaterialsMap = m;
			materials = new HashSet<MaterialId>();
			materialsMap = new SoftHashMap<MaterialId, SerializedMaterial>(0);
			int nbMaterials = in.readInt();
			for (int i = 0; i < nbMaterials; i++) {
				materials.add((MaterialId) in.readObject());
			}
			in.close();

			// The flag comes from the base on each load, not from the file, so the matrix object
			// is only built while the flag is set.
			if (getSerializedBase().isStoreMinimaterialMatrix()) {
				miniMatMatrix = new SerializedMiniMaterialMatrix(
						getCategoryId(), new File(location, CHART_FILE));
			} else {
				miniMatMatrix = null;
			}
		} catch (ClassNotFoundException e) {
			// Class or stream-format mismatches are reported as an incompatible base version;
			// other I/O failures are reported as a load error.
			throw new InvalidBaseVersionException(e);
		} catch (ObjectStreamException e) {
			throw new InvalidBaseVersionException(e);
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot load SerializedCategory",
					e);
		}
	}

	public void save() throws BaseException {
		logger.debug("save()");
		try {
			File f = new File(location, CATEGORY_FILE);
			JanisObjectOutputStream out = new JanisObjectOutputStream(
					new FileOutputStream(f));
			out.writeObject(id);
			out.writeObject(matMaterialsMap);
			out.writeInt(materials.size());
			for (MaterialId matId : materials) {
				out.writeObject(matId);
			}
			out.close();
		} catch (IOException e) {
			throw new SerializedBaseException("Cannot save SerializedCategory",
					e);
		}
		// Relies on the same flag that made create or load build miniMatMatrix.
		if (getSerializedBase().isStoreMinimaterialMatrix()) {
			miniMatMatrix.save();
		}
	}

	public CategoryId getCategoryId() {
		return (CategoryId) id;
	}

	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException {
		return miniMatMatrix == null ? MiniMaterialMatrix.EMPTY_MATRIX
				: miniMatMatrix;
	}

	public Set<MaterialId> getMaterialsIds() {
		return materials;
	}

	/**
	 * True for a listed material id or for a MAT id that has an alias entry.
	 */
	public boolean isMaterialPresent(MaterialId id) {
		return materials.contains(id) || matMaterialsMap.containsKey(id);
	}

	public Material getMaterial(MaterialId materialId) throws BaseException {
		logger.debug("getMaterial(" + materialId + ")");
		// A MAT id with an alias becomes its target id, and one without an alias is looked up as
		// it is; for example, with alias M to A, a request for M is checked and cached under A.
		if (materialId instanceof MATMaterialId) {
			MaterialId convertedMatId = matMaterialsMap.get(materialId);
			if (convertedMatId != null) {
				materialId = convertedMatId;
			}
		}

		if (!materials.contains(materialId)) {
			throw new BaseException("Material [" + materialId
					+ "] not present");
		}
		SerializedMaterial r = materialsMap.get(materialId);
		if (r == null) {
			materialsMap.put(materialId,
					r = new SerializedMaterial(materialId, this));
		}
		return r;
	}

	/**
	 * Besides fetching or adding the material, records matMaterialId as an alias of materialId
	 * when matMaterialId is not null and materialId is not still a MAT id after alias resolution.
	 */
	public SerializedMaterial getOrCreateMaterial(MaterialId materialId,
			MATMaterialId matMaterialId) throws BaseException {
		logger.debug("getOrCreateMaterial(materialId=[" + materialId + "])");
		if (materialId instanceof MATMaterialId) {
			MaterialId convertedMatId = matMaterialsMap.get(materialId);
			if (convertedMatId != null) {
				materialId = convertedMatId;
			}
		}

		boolean aliasChanged = false;
		if (matMaterialId != null && !(materialId instanceof MATMaterialId)) {
			// put returns the previous target, so aliasChanged is true for a new alias (previous
			// null) or a re-pointed one, and false when the same alias is added again.
			aliasChanged = !materialId.equals(matMaterialsMap.put(matMaterialId, materialId));
		}

		SerializedMaterial r;
		// add returns true only for a new id; the material is then built, given a default
		// mini-material state if it is chartable and a matrix is kept, and the category is saved.
		if (materials.add(materialId)) {
			materialsMap.put(materialId,
					r = new SerializedMaterial(materialId, this));
			if (miniMatMatrix != null
					&& materialId instanceof ChartableMaterialId) {
				miniMatMatrix
						.setMiniMaterialState(new GenericMiniMaterialState(
								(ChartableMaterialId) materialId));
			}
			save();
		} else {
			r = materialsMap.get(materialId);
			if (r == null) {
				materialsMap.put(materialId,
						r = new SerializedMaterial(materialId, this));
			}
			// A known material needs a save only when its alias entry changed.
			if (aliasChanged) {
				save();
			}
		}
		return r;
	}

	/**
	 * Walks three parents up, from category to dataset to datatype to base; the casts hold only
	 * for that nesting.
	 */
	private SerializedBase getSerializedBase() {
		SerializedDataset dataset = (SerializedDataset) parent;
		SerializedDatatype datatype = (SerializedDatatype) dataset.parent;
		return (SerializedBase) datatype.parent;
	}
}
