/*
 * Writes incoming data records into a SerializedBase tree of datatype, dataset, category, material
 * and datablock, creating each level on demand. putImpl routes each record by the class of its
 * format refs. ENDF and GENDF records share one cached material: consecutive records for the same
 * four-level key reuse it, and the previous material is saved when the key changes. ENDF MF1 MT451
 * records wait in a map until their material is first opened. A GENDF groups record starts a
 * builder that collects raw sections, and the builder is flushed by the next groups record or by
 * commit, which must be called to save the last cached material.
 */
package org.brametro.janis.database.serialized;

import java.math.BigDecimal;
import java.nio.file.Path;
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
	 * MF1 MT451 data keyed by datatype, dataset and material, with temp left null by every put
	 * here. Read only when putENDF opens a material that has no GENERAL_INFORMATION datablock, and
	 * emptied by close.
	 */
	private final Map<MT451MapKey, Data> endfMt451Map;

	private static class MT451MapKey {
		private final DataTypeId datatypeId;
		private final DataSetId datasetId;
		private final MaterialId materialId;
		private final Double temp;

		public MT451MapKey(DataTypeId datatypeId, DataSetId datasetId,
				MaterialId materialId, Double temp) {
			this.datatypeId = datatypeId;
			this.datasetId = datasetId;
			this.materialId = materialId;
			this.temp = temp;
		}

		@Override
		public int hashCode() {
			// By operator precedence this is datatype + 37*dataset + 37*material, plus 37*temp
			// when temp is set. The three ids must be non-null, and putENDF checks them before
			// building a key.
			int result = this.datatypeId.hashCode() + 37
					* this.datasetId.hashCode() + 37
					* this.materialId.hashCode();
			if (this.temp != null)
				result += 37 * this.temp.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof MT451MapKey))
				return false;
			MT451MapKey other = (MT451MapKey) o;
			// Only temp is compared null-safely; two keys that are both missing a temp are equal.
			return this.datatypeId.equals(other.datatypeId)
					&& this.datasetId.equals(other.datasetId)
					&& this.materialId.equals(other.materialId)
					&& (this.temp == null ? other.temp == null : this.temp
							.equals(other.temp));
		}
	}

	/**
	 * Last material opened by putENDF or putGENDF. It is saved when another material replaces it
	 * or on commit; putNUBASE and putGeneric never use it.
	 */
	private SerializedMaterial cachedMaterial = null;

	/**
	 * Non-null from a GENDF_GroupsData record until endGENDFBuilder runs, collecting that
	 * material's raw sections.
	 */
	private GENDF_Builder2 gendfBuilder = null;

	public SerializationFilterOutput(SerializedBase base) {
		this.base = base;
		this.endfMt451Map = new HashMap<>();
	}

	@Override
	public Path getLogPath() {
		return this.base.location;
	}

	@Override
	public ArcDicProvider getDicProvider() {
		return ArcDicResourceProvider.INSTANCE;
	}

	@Override
	public void close() throws BaseException {
		// Only the MT451 map is cleared; the cached material and any pending builder are not
		// written here, so commit must come first.
		this.endfMt451Map.clear();
	}

	@Override
	public void commit() throws BaseException {
		// The builder's temperature datablocks are created in the material before the material
		// itself is saved.
		if (this.cachedMaterial != null && this.gendfBuilder != null)
			endGENDFBuilder(cachedMaterial);
		if (this.cachedMaterial != null) {
			this.cachedMaterial.save();
		}
	}

	@Override
	public void rollback() throws BaseException {
		// Always throws.
		throw new UnsupportedOperationException("Rollback not implemented");
	}

	@Override
	public void putImpl(AbsoluteRefs refs, Data data, FormatRefs formatRefs,
			Location location) throws FormatFilterOutputException {
		// A record with no data or no refs is dropped without error.
		if (data == null)
			return;
		if (refs == null)
			return;
		// ERRORR records take the generic path but pass getMat1 so the material gets a MAT id; any
		// unrecognised refs type goes generic with no MAT.
		if (formatRefs instanceof ENDF_Refs)
			putENDF(refs, data, (ENDF_Refs) formatRefs);
		else if (formatRefs instanceof GENDF_Refs)
			putGENDF(refs, data, (GENDF_Refs) formatRefs);
		else if (formatRefs instanceof NUBASE_Refs)
			putNUBASE(refs, data, (NUBASE_Refs) formatRefs);
		else if (formatRefs instanceof ERRORR_Refs)
			putGeneric(refs, data, ((ERRORR_Refs) formatRefs).getMat1());
		else {
			// Generic handle
			putGeneric(refs, data, null);
		}
	}

	private void putENDF(AbsoluteRefs refs, Data data, ENDF_Refs endfRefs)
			throws FormatFilterOutputException {
		DataTypeId datatypeId = refs.getDatatypeId();
		DataSetId datasetId = refs.getDatasetId();
		CategoryId categoryId = refs.getCategoryId();
		MaterialId materialId = refs.getMaterialId();
		DataBlockId datablockId = refs.getDatablockId();
		// These four ids are mandatory and raise an exception; the category is checked only after
		// the MT451 branch, since that record needs none.
		if (datatypeId == null)
			throw new FormatFilterOutputException("datatypeId == null", endfRefs);
		if (datasetId == null)
			throw new FormatFilterOutputException("datasetId == null", endfRefs);
		if (materialId == null)
			throw new FormatFilterOutputException("materialId == null", endfRefs);
		if (datablockId == null)
			throw new FormatFilterOutputException("datablockId == null",
					endfRefs);
		/**
		 * ENDF MF1MT451 is global to the material data so no need of CategoryId
		 */
		if (endfRefs.getMT() != null && endfRefs.getMT().intValue() == 451) {
			// The record is held, not written: a later MT451 for the same key replaces it. It
			// reaches disk only if another record for that material later opens it while it has no
			// GENERAL_INFORMATION datablock.
			this.endfMt451Map.put(
					new MT451MapKey(datatypeId, datasetId, materialId, null),
					data);
			return;
		}
		/*
		 * CategoryId is mandatory for data of materials.
		 */
		if (categoryId == null)
			throw new FormatFilterOutputException("categoryId == null", endfRefs);

		/*
		 * If cached key is equal to a sub-set of the key of current data,
		 * re-use the cached object (to limit loading/saving materials).
		 * Datatype, dataset, category and material.
		 */
		AbsoluteRefs materialRefs = new AbsoluteRefs(base.getBaseId());
		// Only the four upper levels are set, so records for different datablocks of one material
		// still match the cache.
		materialRefs.setDatatypeId(datatypeId);
		materialRefs.setDatasetId(datasetId);
		materialRefs.setCategoryId(categoryId);
		materialRefs.setMaterialId(materialId);
		try {
			SerializedMaterial material;
			// On a cache hit the MT451 lookup below is skipped, because it already ran when the
			// material was opened.
			if (cachedMaterial != null
					&& cachedMaterial.getRefs().equals(materialRefs)) {
				material = cachedMaterial;
			} else {
				/*
				 * If there was a previous cached material, save it before
				 * replacing it.
				 */
				if (cachedMaterial != null)
					this.cachedMaterial.save();
				/*
				 * New material -> reset cache.
				 */
				SerializedDatatype datatype = base
						.getOrCreateDataType(datatypeId);
				SerializedDataset dataset = datatype
						.getOrCreateDataset(datasetId);
				SerializedCategory category = dataset
						.getOrCreateCategory(categoryId);
				// The ENDF MAT number, when present, is handed to the material as a MATMaterialId.
				MATMaterialId matMaterialId = null;
				if (endfRefs.getMAT() != null) {
					int MAT = endfRefs.getMAT().intValue();
					matMaterialId = MATMaterialId.of(MAT);
				}
				material = category.getOrCreateMaterial(materialId,
						matMaterialId);
				cachedMaterial = material;
				/*
				 * If there is no MT451 datablock for this material, search for
				 * an ENDF MF1MT451 data for this key and create a
				 * GENERAL_INFORMATION datablock with it.
				 */
				if (!material
						.isDatablockPresent(MaterialDatablockId.GENERAL_INFORMATION)) {
					MT451MapKey key = new MT451MapKey(datatypeId, datasetId,
							materialId, null);
					Data endfMT451Data = this.endfMt451Map.get(key);
					// If no MT451 record for this key has arrived yet, no GENERAL_INFORMATION
					// datablock is created.
					if (endfMT451Data != null) {
						SerializedDatablock datablock = material
								.getOrCreateDatablock(MaterialDatablockId.GENERAL_INFORMATION);
						datablock.addData(endfMT451Data);
						datablock.save();
					}
				}

			}
			// Every record saves its datablock at once, while the material save waits for a cache
			// switch or commit.
			SerializedDatablock datablock = material
					.getOrCreateDatablock(datablockId);
			datablock.addData(data);
			datablock.save();
		} catch (BaseException e) {
			// Storage failures are wrapped so callers see only FormatFilterOutputException.
			throw new FormatFilterOutputException(e);
		}
	}

	private void putGENDF(AbsoluteRefs refs, Data data, GENDF_Refs gendfRefs)
			throws FormatFilterOutputException {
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
		// TEMP is required for every GENDF record, including the groups record that never uses it.
		if (TEMP == null)
			throw new FormatFilterOutputException("TEMP == null", gendfRefs);
		try {
			// A groups record first flushes any pending builder into the cached material, then
			// starts a new builder and is not stored itself. It returns before the category check.
			if (data instanceof GENDF_GroupsData) {
				GENDF_GroupsData groupsData = (GENDF_GroupsData) data;
				if (this.cachedMaterial != null && this.gendfBuilder != null)
					endGENDFBuilder(this.cachedMaterial);
				// After a flush the builder is null, so this throws only when a builder is pending
				// but no material is cached to receive it.
				if (this.gendfBuilder != null)
					throw new FormatFilterOutputException(
							"Meet another MF1MT451 in the same material ?");
				this.gendfBuilder = new GENDF_Builder2(groupsData);
				return;
			}
			/*
			 * CategoryId is mandatory for data of materials.
			 */
			if (categoryId == null)
				throw new FormatFilterOutputException("categoryId == null", gendfRefs);
			/* end groups data handled */
			/*
			 * If cached key is equal to a sub-set of the key of current data,
			 * re-use the cached object (to limit loading/saving materials).
			 * Datatype, dataset, category and material.
			 */
			AbsoluteRefs materialRefs = new AbsoluteRefs(base.getBaseId());
			materialRefs.setDatatypeId(datatypeId);
			materialRefs.setDatasetId(datasetId);
			materialRefs.setCategoryId(categoryId);
			materialRefs.setMaterialId(materialId);
			// The material cache is switched here without flushing the builder, so builder output
			// goes to whichever material is cached when endGENDFBuilder next runs.
			if (this.cachedMaterial == null
					|| !this.cachedMaterial.getRefs().equals(materialRefs)) {
				/*
				 * If there was a previous cached material, save it before
				 * replacing it.
				 */
				if (this.cachedMaterial != null) {
					this.cachedMaterial.save();
				}
				/*
				 * New material -> reset cache
				 */
				SerializedDatatype datatype = base
						.getOrCreateDataType(datatypeId);
				SerializedDataset dataset = datatype
						.getOrCreateDataset(datasetId);
				SerializedCategory category = dataset
						.getOrCreateCategory(categoryId);
				MATMaterialId matMaterialId = null;
				if (gendfRefs.getMAT() != null) {
					int MAT = gendfRefs.getMAT().intValue();
					matMaterialId = MATMaterialId.of(MAT);
				}
				this.cachedMaterial = category.getOrCreateMaterial(materialId,
						matMaterialId);
			}
			/*
			 * ENDF sections in GENDF are passed as raw sections to the
			 * groups builder.
			 */
			if (data instanceof GENDF_RawSection) {
				GENDF_RawSection rawSection = (GENDF_RawSection) data;
				// A raw section needs the group boundaries from a prior groups record. Records
				// that are neither groups data nor raw sections only open or switch the cached
				// material and are not stored.
				if (gendfBuilder == null)
					throw new FormatFilterOutputException("Section meet before MF1 MT451 so no groups boundaries", gendfRefs);
				// TEMP is reduced to a double to key the builder's per-temperature results.
				gendfBuilder.addRawSection(rawSection, MT, TEMP.doubleValue());
				return;
			}
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e);
		}
	}

	private void endGENDFBuilder(SerializedMaterial material)
			throws BaseException {
		// Each TemperatureId in the builder result becomes its own datablock, named "T...K" by
		// OSNamesFactory, holding all data collected at that temperature.
		if (this.gendfBuilder != null) {
			Map<TemperatureId, Map<DataId, Data>> datablocksToAdd = gendfBuilder
					.getResult();
			for (Map.Entry<TemperatureId, Map<DataId, Data>> entry : datablocksToAdd
					.entrySet()) {
				DataBlockId temperatureId = entry.getKey();
				Map<DataId, Data> datablockToAdd = entry.getValue();
				SerializedDatablock datablock = material
						.getOrCreateDatablock(temperatureId);
				for (Data d : datablockToAdd.values()) {
					datablock.addData(d);
				}
				datablock.save();
			}
			// Cleared so the next groups record can start a fresh builder and a later commit does
			// not add the same data twice.
			this.gendfBuilder = null;
		}
	}

	private void putNUBASE(AbsoluteRefs refs, Data data, NUBASE_Refs formatRefs)
			throws FormatFilterOutputException {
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
		// No cache and no MAT id: each NUBASE record walks the whole tree and saves its datablock,
		// and all five ids must be present or an exception is raised.
		try {
			SerializedDatatype datatype = base.getOrCreateDataType(datatypeId);
			SerializedDataset dataset = datatype.getOrCreateDataset(datasetId);
			SerializedCategory category = dataset
					.getOrCreateCategory(categoryId);
			SerializedMaterial material = category.getOrCreateMaterial(
					materialId, null);
			SerializedDatablock datablock = material
					.getOrCreateDatablock(datablockId);
			datablock.addData(data);
			datablock.save();
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e);
		}
	}

	private void putGeneric(AbsoluteRefs refs, Data data, Integer matNumber)
			throws FormatFilterOutputException {
		DataTypeId datatypeId = refs.getDatatypeId();
		DataSetId datasetId = refs.getDatasetId();
		CategoryId categoryId = refs.getCategoryId();
		MaterialId materialId = refs.getMaterialId();
		DataBlockId datablockId = refs.getDatablockId();
		// Unlike the other paths, a missing id here drops the record silently instead of throwing.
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
			SerializedCategory category = dataset
					.getOrCreateCategory(categoryId);
			MATMaterialId matMaterialId = null;
			if (matNumber != null) {
				int MAT = matNumber.intValue();
				matMaterialId = MATMaterialId.of(MAT);
			}
			SerializedMaterial material = category.getOrCreateMaterial(
					materialId, matMaterialId);
			SerializedDatablock datablock = material
					.getOrCreateDatablock(datablockId);
			datablock.addData(data);
			datablock.save();
		} catch (BaseException e) {
			throw new FormatFilterOutputException(e);
		}
	}
}
