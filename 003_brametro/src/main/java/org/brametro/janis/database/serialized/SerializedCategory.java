/*
 * Keeps one category directory of a serialized base: a set of material ids, an alias map from MAT
 * ids to material ids, a cache of material objects and an optional mini-material matrix. The
 * inherited constructor calls create when the directory is absent and load when it exists, so
 * every field is set before this class's own constructor body runs. save writes the id, the alias
 * map, the material count and the ids to category.dat in the order load reads them back, then
 * saves the matrix when the base stores one. getMaterial and getOrCreateMaterial first translate a
 * MAT id through the alias map, then build material objects on demand into the cache.
 */
package org.brametro.janis.database.serialized;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisObjectInputStream;
import org.brametro.janis.JanisObjectOutputStream;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.Category;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.DatabaseLevelId;
import org.brametro.janis.database.InvalidBaseVersionException;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.GenericMiniMaterialState;
import org.brametro.tools.SoftHashMap;

/**
 * {@link Category} implementation in directory{@link SerializedBase}
 *
 *
 */
public class SerializedCategory extends SerializedDatabaseLevel implements Category
{
    private static final Logger logger = Logger.getLogger(SerializedCategory.class);

	// category data
    private static final String CATEGORY_FILE = "category.dat";
    /**
     * Name of the matrix file inside the category directory; it is only written or opened when the
     * base is set to store the mini-material matrix.
     */
    private static final String CHART_FILE = "chart.dat";

    /** {@link Set} of the {@link MaterialId} of this category */
    private Set<MaterialId> materials;

	/**
	 * Cache of built material objects keyed by id; it is never saved, so after load it starts
	 * empty and each entry is rebuilt on first access.
	 */
	private SoftHashMap<MaterialId, SerializedMaterial> materialsMap;

	/** Map from {@link MATMaterialId} to {@link MaterialId} */
	private Map<MATMaterialId, MaterialId> matMaterialsMap;

	/** The MiniMaterial matrix */
	private SerializedMiniMaterialMatrix miniMatMatrix;

	/** Constructor #1
	 * @param id category id
	 * @param dataset parent dataset
	 * @throws BaseException
	 */
	public SerializedCategory(CategoryId id, SerializedDatabaseLevel dataset) throws BaseException
	{
		// The super constructor already runs create or load, so fields must keep no initializers
		// here: Java would apply them after super returns and overwrite what create or load set.
		super(id, dataset, OSNamesFactory.getOSName(id));
        logger.debug("..constructor (dataset=["+dataset+"], id=["+id+"])");
	}

	/** Create the category
	 * @throws BaseException if the category already exists
	 */
	@Override
	protected void create() throws BaseException
	{
        logger.debug("create()");

		// Creates empty set of materials
		this.materials = new HashSet<MaterialId>();
		// The set and maps are filled before the existence check, so they are set even when the
		// check below throws.
		this.materialsMap = new SoftHashMap<>(0);
		this.matMaterialsMap = new HashMap<MATMaterialId, MaterialId>();

		// Creates directory
		if (Files.exists(this.location))
			throw new BaseException("Directory [" + this.location.toAbsolutePath() + "] already exist");
		// Reaching this point means the directory did not exist; a failure to create it is wrapped
		// with the absolute path for the caller.
		try
		{
			Files.createDirectory(this.location);
		}
		catch (IOException e)
		{
			throw new SerializedBaseException("Cannot create directory [" + this.location.toAbsolutePath() + "]", e);
		}

        // Create chart matrix
        if (getSerializedBase().isStoreMinimaterialMatrix())
        {
	        // The matrix file is written right away so that a later load, which opens CHART_FILE,
	        // finds it; without the store option the field stays null and getMiniMaterialMatrix
	        // returns the empty matrix.
	        this.miniMatMatrix = new SerializedMiniMaterialMatrix(getCategoryId(), this.location.resolve(CHART_FILE));
        	this.miniMatMatrix.save();
        }
        else
        	this.miniMatMatrix = null;
     }

	/** Load the category description
	 * @throws BaseException
	 */
	@Override
	protected void load() throws BaseException
	{
        logger.debug("load()");
		// load category description
        Path path = this.location.resolve(CATEGORY_FILE);
		// The reads below must follow the exact order of save: id, alias map, material count, then
		// that many material ids.
		try (JanisObjectInputStream in = new JanisObjectInputStream(Files.newInputStream(path)))
        {
        	// Read id
        	this.id = (DatabaseLevelId) in.readObject();
        	// Rejects a file whose first object is null or not a category id, so getCategoryId can
        	// cast safely afterwards.
        	if (!(this.id instanceof CategoryId))
        		throw new SerializedBaseException("Cannot load SerializedCategory: id="+ ((this.id == null) ? "null" : this.id.getClass().getName()));

        	// Read helper maps
        	@SuppressWarnings("unchecked")
			Map<MATMaterialId, MaterialId> materialMap = Map.class.cast(in.readObject());
	        // The alias map is taken as read from the stream; its generic types are not checked,
	        // so a wrong entry type only shows up when it is used.
	        this.matMaterialsMap = materialMap;

	        // Only the id set is restored; material objects are created lazily by getMaterial or
	        // getOrCreateMaterial.
	        this.materials = new HashSet<>();
	        this.materialsMap = new SoftHashMap<>(0);	// initially empty

        	// Read materials for which save data
        	int nbMaterials = in.readInt();
        	// Reads exactly the count written by save; with a count of 0 the set stays empty.
        	for (int i = 0; i < nbMaterials; i++)
        	{
            	MaterialId matId = (MaterialId) in.readObject();
            	this.materials.add(matId);
        	}

        	// Read chart
        	if (getSerializedBase().isStoreMinimaterialMatrix())
	        	this.miniMatMatrix = new SerializedMiniMaterialMatrix(getCategoryId(), this.location.resolve(CHART_FILE));
        	else
        		this.miniMatMatrix = null;
        }
        catch(ClassNotFoundException | ObjectStreamException e)
        {
        	// A missing class or a malformed stream means the file was written in an incompatible
        	// format, so it is reported as a base version problem rather than as an I/O failure.
        	throw new InvalidBaseVersionException(e);
        }
		catch(IOException e)
        {
			throw new SerializedBaseException("Cannot load SerializedCategory", e);
        }
   }

	/** save the category */
	@Override
	public void save() throws BaseException
	{
        logger.debug("save()");
		// save category description
        Path path = this.location.resolve(CATEGORY_FILE);
		// The output order here is the contract load depends on; changing one side requires the
		// same change on the other.
		try (JanisObjectOutputStream out = new JanisObjectOutputStream(Files.newOutputStream(path)))
        {
        	// write id
        	out.writeObject(this.id);

        	// write helper maps
        	out.writeObject(this.matMaterialsMap);

        	// write the materials for which save data
        	out.writeInt(this.materials.size());
        	for (MaterialId matId : this.materials)
        	{
            	out.writeObject(matId);
        	}
        }
		catch(IOException e)
        {
			throw new SerializedBaseException("Cannot save SerializedCategory", e);
        }

		// Only the category file is written when the base does not store the matrix, which keeps
		// this call from touching the null matrix field.
		if (getSerializedBase().isStoreMinimaterialMatrix())
			this.miniMatMatrix.save();
	}

	@Override
	public CategoryId getCategoryId()
	{
		return (CategoryId) this.id;
	}

	@Override
	public MiniMaterialMatrix getMiniMaterialMatrix() throws BaseException
	{
		// Callers never receive null: a base without a stored matrix yields the shared empty
		// matrix.
		return (this.miniMatMatrix == null ? MiniMaterialMatrix.EMPTY_MATRIX : this.miniMatMatrix);
	}

	@Override
	public Set<MaterialId> getMaterialsIds()
	{
        return this.materials;
	}

	@Override
	public boolean isMaterialPresent(MaterialId id)
	{
        // True if the id is a known material id or a MAT alias key; an alias is present even
        // before it is translated.
        return (this.materials.contains(id) || this.matMaterialsMap.containsKey(id));
	}

	@Override
	public Material getMaterial(MaterialId materialId) throws BaseException
	{
        logger.debug("getMaterial("+materialId+")");

        // A MAT id is first translated through the alias map; with no alias entry the MAT id
        // itself is looked up in the set below.
        if (materialId instanceof MATMaterialId)
        {
    		MaterialId convertedMatId = this.matMaterialsMap.get(materialId);
    		if (convertedMatId != null)
                materialId = convertedMatId;
        }

        // Only ids in the material set are served; an unknown id fails instead of creating a
        // material, which is left to getOrCreateMaterial.
        if (!this.materials.contains(materialId))
                throw new BaseException("Material [" + materialId + "] not present");

        // If the cache holds nothing for this id, a new material object is built and stored, so
        // repeated calls return the cached object.
        SerializedMaterial material = this.materialsMap.get(materialId);
        if (material == null)
                this.materialsMap.put(materialId, material = new SerializedMaterial(materialId, this));

        return material;
	}

	/** Add this material to this category. If already present, does nothing (except possible update of matMaterialId).
	 * @param materialId id of the material to add
	 * @param matMaterialId old material id if any
	 * @return the serialized material
	 * @throws BaseException
	 */
	public SerializedMaterial getOrCreateMaterial(MaterialId materialId, MATMaterialId matMaterialId) throws BaseException
	{
		logger.debug("getOrCreateMaterial(materialId=["+materialId+"])");

		// Same translation as in getMaterial: an aliased MAT id is replaced by its material id
		// before any lookup or insertion.
		if (materialId instanceof MATMaterialId)
		{
    		MaterialId convertedMatId = this.matMaterialsMap.get(materialId);
    		if (convertedMatId != null)
		        materialId = convertedMatId;
        }

		boolean aliasChanged = false;
		// An alias is recorded only for a non-MAT target. For example, with no entry for alias A1,
		// put returns null, which differs from M1, so aliasChanged becomes true; recording A1 to
		// M1 a second time returns M1 and leaves it false.
		if (matMaterialId != null && !(materialId instanceof MATMaterialId))
			aliasChanged = !Objects.equals(this.matMaterialsMap.put(matMaterialId, materialId), materialId);

		SerializedMaterial material;
		// add returns true only for a new id, which is then cached, registered in the matrix when
		// chartable, and persisted.
		if (this.materials.add(materialId))
		{
			this.materialsMap.put(materialId, material = new SerializedMaterial(materialId, this));
			if (this.miniMatMatrix != null && (materialId instanceof ChartableMaterialId))
                this.miniMatMatrix.setMiniMaterialState(new GenericMiniMaterialState((ChartableMaterialId) materialId));
			// save runs on every new material, so category.dat lists the id before the caller
			// writes any material data.
			save();
		}
		else
		{
			// Existing material: reuse the cached object or rebuild it, and write the category
			// file again only if the alias map gained or changed an entry.
			material = this.materialsMap.get(materialId);
			if (material == null)
	            this.materialsMap.put(materialId, material = new SerializedMaterial(materialId, this));
			if (aliasChanged)
				save();
        }

        return material;
    }

	private SerializedBase getSerializedBase()
	{
		// Walks up the fixed hierarchy category, dataset, datatype, base; each cast fails with
		// ClassCastException if a parent is of another type.
		SerializedDataset dataset = (SerializedDataset) this.parent;
		SerializedDatatype datatype = (SerializedDatatype) dataset.parent;
		return (SerializedBase) datatype.parent;
	}
}
