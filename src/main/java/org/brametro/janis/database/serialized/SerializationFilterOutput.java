/*
 * Files each incoming Data record, chosen by the kind of format references it came with, into the
 * serialized hierarchy of datatype, dataset, category, material and datablock. Levels are created
 * on demand, and each datablock is saved right after data is added to it. ENDF MT 451 records are
 * held in a map and attached as the general-information block when their material is first opened.
 * GENDF group records start a builder that gathers raw sections until it is flushed into a
 * material. The ENDF and GENDF paths share one cached material: a material switch saves the
 * previous one, and commit flushes any pending builder and then saves the cached material.
 */
package org.brametro.janis.database.serialized;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.ArcDicResourceProvider;
import org.brametro.janis.database.AbstractBaseFormatFilterOutput;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_Refs;
import org.brametro.janis.format.errorr.ERRORR_Refs;
import org.brametro.janis.format.gendf.GENDF_Refs;
import org.brametro.janis.format.gendf.data.GENDF_Builder2;
import org.brametro.janis.format.gendf.data.GENDF_GroupsData;
import org.brametro.janis.format.gendf.data.GENDF_RawSection;
import org.brametro.janis.format.nubase.NUBASE_Refs;

public class SerializationFilterOutput extends AbstractBaseFormatFilterOutput {

  private final SerializedBase base;
  /**
   * Holds ENDF MT 451 data until putENDF first opens the matching material. Keys are built with a
   * null temperature, and the map is emptied only by close.
   */
  private final Map<MT451MapKey, Data> endfMt451Map;
  
  /**
   * Equality compares all four fields, and temperature matches only when both are null or both are
   * equal. The first three fields must be non-null, since hashCode and equals call methods on them
   * directly.
   */
  private static class MT451MapKey {
    private final DataTypeId datatypeId;
    private final DataSetId datasetId;
    private final MaterialId materialId;
    private final Double temp;
    public MT451MapKey(DataTypeId datatypeId, DataSetId datasetId,
        MaterialId materialId, Double temp) {
      super();
      this.datatypeId = datatypeId;
      this.datasetId = datasetId;
      this.materialId = materialId;
      this.temp = temp;
    }
    @Override
    public int hashCode() {
      // Sums the datatype hash with 37 times each other field's hash, adding temperature only when
      // present. Every field used here is also compared in equals, so equal keys always hash
      // alike.
      int result = datatypeId.hashCode() 
        + 37 * datasetId.hashCode()
        + 37 * materialId.hashCode();
      if (temp != null) {
        result += 37 * temp.hashCode();
      }
      return result;
    }
    @Override
    public boolean equals(Object o) {
      // instanceof also rejects null, so equals(null) returns false without a cast.
      if (! (o instanceof MT451MapKey))
        return false;
      MT451MapKey other = (MT451MapKey)o;
      return datatypeId.equals(other.datatypeId)
          && datasetId.equals(other.datasetId)
          && materialId.equals(other.materialId) 
          && (temp != null ? temp.equals(other.temp) : other.temp == null);
    }
  }
  
  /**
   * Caches the current material
   */
  private SerializedMaterial cachedMaterial = null;
  
  /**
   * Used to recreate GENDF
   */
  private GENDF_Builder2 gendfBuilder = null;
  
  /** Constructor
   * @param base
   */
  public SerializationFilterOutput(SerializedBase base) {
    this.base = base;
    endfMt451Map = new HashMap<MT451MapKey, Data>();
  }
    
  @Override
  public File getLogPath() {
    return base.location;
  }
  
  @Override
  public ArcDicProvider getDicProvider() {
    return ArcDicResourceProvider.INSTANCE;
  }

  @Override
  public void close() throws BaseException {
    // Only the MT 451 map is cleared. The cached material and any pending GENDF builder are
    // written only by commit or by a later material switch.
    endfMt451Map.clear();
  }
  
  @Override
  public void commit() throws BaseException {
  	// The builder's datablocks must be added to the cached material before the material itself is
  	// saved, so that the save covers them.
  	if (cachedMaterial != null && gendfBuilder != null) {
  		endGENDFBuilder(cachedMaterial);
  	}
    if (cachedMaterial != null) { 
      cachedMaterial.save();
    }
  }

  @Override
  public void rollback() throws BaseException {
    throw new UnsupportedOperationException("Rollback not implemented");
  }

  @Override
  public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs,
      Location location) throws FormatFilterOutputException {
    // Records with no data or no absolute references are dropped silently rather than raising an
    // error.
    if (data == null)
      return;
    if (refs == null)
      return;
    // Dispatch is by the runtime type of formatRefs. ERRORR records use getMat1 as their MAT
    // number in the generic path, and unknown formats go there with no MAT number.
    if (formatRefs instanceof ENDF_Refs) {
      putENDF(refs, data, (ENDF_Refs)formatRefs);
    } else if (formatRefs instanceof GENDF_Refs) {
      putGENDF(refs, data, (GENDF_Refs)formatRefs);
    } else if (formatRefs instanceof NUBASE_Refs) {
      putNUBASE(refs, data, (NUBASE_Refs)formatRefs);
    } else if (formatRefs instanceof ERRORR_Refs) {
      putGeneric(refs, data, ((ERRORR_Refs)formatRefs).getMat1());
    } else {
      putGeneric(refs, data, null);
    }
  }

  private void putENDF(AbsoluteRefs refs, Data data, ENDF_Refs endfRefs) throws FormatFilterOutputException {
    DataTypeId datatypeId = refs.getDatatypeId();
    DataSetId datasetId = refs.getDatasetId();
    CategoryId categoryId = refs.getCategoryId();
    MaterialId materialId = refs.getMaterialId();
    DataBlockId datablockId = refs.getDatablockId();

    if (datatypeId == null)
      throw new FormatFilterOutputException("datatypeId == null", endfRefs);
    if (datasetId == null)
      throw new FormatFilterOutputException("datasetId == null", endfRefs);
    if (materialId == null)
      throw new FormatFilterOutputException("materialId == null", endfRefs);
    if (datablockId == null)
      throw new FormatFilterOutputException("datablockId == null", endfRefs);

    // MT 451 is stored before the category check, so these records need no category. A second MT
    // 451 for the same datatype, dataset and material replaces the first.
    if (endfRefs.getMT() != null && endfRefs.getMT().intValue() == 451) {
      // Keep it for further use
      endfMt451Map.put(new MT451MapKey(datatypeId, datasetId, materialId, null), data);
      return;
    }
    if (categoryId == null)
      throw new FormatFilterOutputException("categoryId == null", endfRefs);

    AbsoluteRefs materialRefs = new AbsoluteRefs(base.getBaseId());
    materialRefs.setDatatypeId(datatypeId);
    materialRefs.setDatasetId(datasetId);
    materialRefs.setCategoryId(categoryId);
    materialRefs.setMaterialId(materialId);

    try {
      SerializedMaterial material;
      // The references compared here carry no datablock id, so consecutive datablocks of one
      // material reuse a single cached instance.
      if (cachedMaterial != null && cachedMaterial.getRefs().equals(materialRefs)) {
        material = cachedMaterial;
      } else {
        // Save the previous material if any
        if (cachedMaterial != null) { 
          // Saved before it is replaced, because nothing else keeps a handle to it for the later
          // commit.
          cachedMaterial.save();
        }
        SerializedDatatype datatype = base.getOrCreateDataType(datatypeId);
        SerializedDataset dataset = datatype.getOrCreateDataset(datasetId);
        SerializedCategory category = dataset.getOrCreateCategory(categoryId);
        MATMaterialId matMaterialId = null;
        if (endfRefs.getMAT() != null) {
          matMaterialId = new MATMaterialId(endfRefs.getMAT());
        }
        material = category.getOrCreateMaterial(materialId, matMaterialId);
        cachedMaterial = material;
        // General information is attached only when the material is opened and only if it is
        // missing. An MT 451 that arrives after the material is already cached stays in the map
        // until that material is reopened.
        if (! material.isDatablockPresent(MaterialDatablockId.GENERAL_INFORMATION)) {
          MT451MapKey key = new MT451MapKey(datatypeId, datasetId, materialId, null);
          Data endfMT451Data = endfMt451Map.get(key);
           if (endfMT451Data != null) {
             SerializedDatablock datablock = material.getOrCreateDatablock(MaterialDatablockId.GENERAL_INFORMATION);
             datablock.addData(endfMT451Data);
             datablock.save();
           }
        }
      }
      // The datablock is saved after every single addition. As a result, a run of N records into
      // one block performs N saves.
      SerializedDatablock datablock = material.getOrCreateDatablock(datablockId);
      datablock.addData(data);
      datablock.save();
    } catch (BaseException e) {
      // Storage failures are wrapped so callers only see the format-filter exception type.
      throw new FormatFilterOutputException(e);
    }
  }

  private void putGENDF(AbsoluteRefs refs, Data data, GENDF_Refs gendfRefs) throws FormatFilterOutputException {
    DataTypeId datatypeId = refs.getDatatypeId();
    DataSetId datasetId = refs.getDatasetId();
    CategoryId categoryId = refs.getCategoryId();
    MaterialId materialId = refs.getMaterialId();
    BigDecimal TEMP = gendfRefs.getTEMP();
    int MT = gendfRefs.getMT();

    if (datatypeId == null)
      throw new FormatFilterOutputException("datatypeId == null", gendfRefs);
    if (datasetId == null)
      throw new FormatFilterOutputException("datasetId == null", gendfRefs);
    if (materialId == null)
      throw new FormatFilterOutputException("materialId == null", gendfRefs);
    if (TEMP == null)
      throw new FormatFilterOutputException("TEMP == null", gendfRefs);

    try {
      // A group record closes any builder already bound to a cached material and then starts a new
      // builder. The builder is not tied to a material until it is flushed.
      if (data instanceof GENDF_GroupsData) {
        GENDF_GroupsData groupsData = (GENDF_GroupsData)data;
        // Process previous material
        if (cachedMaterial != null && gendfBuilder != null) {
          endGENDFBuilder(cachedMaterial);
        }
        // Init new one
        if (gendfBuilder != null)
          throw new FormatFilterOutputException("Meet another MF1MT451 in the same material ?");
        gendfBuilder = new GENDF_Builder2(groupsData);
        return;
      }
      // The category is checked only after the group-record branch, so group records need no
      // category.
      if (categoryId == null)
        throw new FormatFilterOutputException("categoryId == null", gendfRefs);

      AbsoluteRefs materialRefs = new AbsoluteRefs(base.getBaseId());
      materialRefs.setDatatypeId(datatypeId);
      materialRefs.setDatasetId(datasetId);
      materialRefs.setCategoryId(categoryId);
      materialRefs.setMaterialId(materialId);

      // On a material switch the previous material is saved, but the builder is not flushed. Its
      // results go to whichever material is cached at the next group record or at commit.
      if (cachedMaterial == null || ! cachedMaterial.getRefs().equals(materialRefs)) {
        // Save the previous material if any
        if (cachedMaterial != null) { 
          cachedMaterial.save();
        }
        // Init new one
        SerializedDatatype datatype = base.getOrCreateDataType(datatypeId);
        SerializedDataset dataset = datatype.getOrCreateDataset(datasetId);
        SerializedCategory category = dataset.getOrCreateCategory(categoryId);
        MATMaterialId matMaterialId = null;
        if (gendfRefs.getMAT() != null) {
          matMaterialId = new MATMaterialId(gendfRefs.getMAT());
        }
        cachedMaterial = category.getOrCreateMaterial(materialId, matMaterialId);
      }

      // Only raw sections feed the builder. Other GENDF data reaching this point only opens the
      // material and is not stored.
      if (data instanceof GENDF_RawSection) {
        GENDF_RawSection rawSection = (GENDF_RawSection)data;        
        if (gendfBuilder == null)
          throw new FormatFilterOutputException("Section meet before MF1 MT451 so no groups boundaries", gendfRefs);
        // The section's temperature is passed as a double, taken from the BigDecimal TEMP.
        gendfBuilder.addRawSection(rawSection, MT, TEMP.doubleValue());
      }
    } catch (BaseException e) {
      throw new FormatFilterOutputException(e);
    }
  }

  /**
   * Each temperature in the builder's result becomes one datablock of the material, holding all
   * data built for that temperature. Each of these datablocks is saved once all of its data has
   * been added.
   */
  private void endGENDFBuilder(SerializedMaterial material) throws BaseException {
    if (gendfBuilder != null) {
    	Map<TemperatureId, Map<DataId, Data>> datablocksToAdd = gendfBuilder.getResult();
      for (Map.Entry<TemperatureId, Map<DataId, Data>> entry : datablocksToAdd.entrySet()) {
      	DataBlockId temperatureId = entry.getKey();
      	Map<DataId, Data> datablockToAdd = entry.getValue();
        SerializedDatablock datablock = material.getOrCreateDatablock(temperatureId);
        for (Data d : datablockToAdd.values()) {
          datablock.addData(d);
        }
        datablock.save();
      }
      // Clearing the builder makes a repeated call a no-op. It also allows putGENDF to start a new
      // builder at the next group record.
      gendfBuilder = null;
    }
  }

  /**
   * All five ids are required. The cached material is never used or changed here, and each record
   * walks the hierarchy from the base and saves its datablock.
   */
  private void putNUBASE(AbsoluteRefs refs, Data data, NUBASE_Refs formatRefs) throws FormatFilterOutputException {
    DataTypeId datatypeId = refs.getDatatypeId();
    DataSetId datasetId = refs.getDatasetId();
    CategoryId categoryId = refs.getCategoryId();
    MaterialId materialId = refs.getMaterialId();
    DataBlockId datablockId = refs.getDatablockId();

    if (datatypeId == null)
      throw new FormatFilterOutputException("datatypeId == null", formatRefs);
    if (datasetId == null)
      throw new FormatFilterOutputException("datasetId == null", formatRefs);
    if (categoryId == null)
      throw new FormatFilterOutputException("categoryId == null", formatRefs);
    if (materialId == null)
      throw new FormatFilterOutputException("materialId == null", formatRefs);
    if (datablockId == null)
      throw new FormatFilterOutputException("datablockId == null", formatRefs);

    try {
      SerializedDatatype datatype = base.getOrCreateDataType(datatypeId);
      SerializedDataset dataset = datatype.getOrCreateDataset(datasetId);
      SerializedCategory category = dataset.getOrCreateCategory(categoryId);
      SerializedMaterial material = category.getOrCreateMaterial(materialId, null);
      SerializedDatablock datablock = material.getOrCreateDatablock(datablockId);
      datablock.addData(data);
      datablock.save();
    } catch (BaseException e) {
      throw new FormatFilterOutputException(e);
    }
  }
  
  /**
   * Unlike the ENDF, GENDF and NUBASE paths, a missing id makes the record be skipped silently
   * instead of throwing.
   */
  private void putGeneric(AbsoluteRefs refs, Data data, Integer matNumber) throws FormatFilterOutputException {
    DataTypeId datatypeId = refs.getDatatypeId();
    DataSetId datasetId = refs.getDatasetId();
    CategoryId categoryId = refs.getCategoryId();
    MaterialId materialId = refs.getMaterialId();
    DataBlockId datablockId = refs.getDatablockId();

    if (datatypeId == null)
      return;
    if (datasetId == null)
      return;
    if (categoryId == null)
      return;
    if (materialId == null)
      return;
    if (datablockId == null)
      return;

    try {
      SerializedDatatype datatype = base.getOrCreateDataType(datatypeId);
      SerializedDataset dataset = datatype.getOrCreateDataset(datasetId);
      SerializedCategory category = dataset.getOrCreateCategory(categoryId);
      MATMaterialId matMaterialId = null;
      // A MAT number is recorded only when the caller supplies one; for ERRORR records that is
      // getMat1.
      if (matNumber != null) {
        matMaterialId = new MATMaterialId(matNumber);
      }
      SerializedMaterial material = category.getOrCreateMaterial(materialId, matMaterialId);
      SerializedDatablock datablock = material.getOrCreateDatablock(datablockId);
      datablock.addData(data);
      datablock.save();
    } catch (BaseException e) {
      throw new FormatFilterOutputException(e);
    }
  }
    
}
