/*
 * Reads one EXFOR datablock from the local database. getDataIdTreeNodes runs one SQL query,
 * filtered by the datatype, category, material and datablock, to find the data ids (accession,
 * subaccession, pointer) with their first author and earliest reference year, and turns each into
 * a tree node; ids of subentry 001 are expanded into the other subentries of the same accession
 * that share the pointer. getData parses the stored text of subentry 001 and then of the requested
 * subentry through EXFOR_SubentryFilter into an FFOReceiver, and builds EXFOR_Data from both. The
 * tree nodes are computed once and kept in a field, and parsed data are kept in the inherited
 * datas cache.
 */
package org.brametro.janis.database.local.exfor;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataIdTreeNode;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DataUnitCode;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.data.dictionaries.codes.DicDataUnitCodes;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataBlock;
import org.brametro.janis.database.exfor.EXFORDatablockId;
import org.brametro.janis.database.local.LocalBaseException;
import org.brametro.janis.database.local.LocalConnection;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisIdHashSet;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.FormatFilterLoggerDebug;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.exfor.EXFOR_Exception;
import org.brametro.janis.format.exfor.EXFOR_FilterContext;
import org.brametro.janis.format.exfor.EXFOR_Refs;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataColumn;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;
import org.brametro.janis.format.exfor.data.EXFOR_DataIdEx;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.janis.format.exfor.data.EXFOR_Subentry;
import org.brametro.janis.format.exfor.filters.EXFOR_InputStream;
import org.brametro.janis.format.exfor.filters.EXFOR_SubentryFilter;
import org.brametro.janis.format.packed.exfor.PackedEXFORPath;
import org.brametro.janis.view.ProducerBit;
import org.brametro.janis.view.ProducerBits;
import org.brametro.tools.StringToolbox;

/**
 * EXFOR datablock read from the local database
 */
public class EXFORDatablock extends DataBlock {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger.getLogger(EXFORDatablock.class);

	/**
	 * Receives the parsed subentries (001 and the expected one)
	 */
	private class FFOReceiver implements FormatFilterOutput {
		/**
		 * Set once per parse; put rejects any subentry of another accession and any subentry other
		 * than 001 whose subaccession differs from this one.
		 */
		private final String expectedAccessionNumber;
		private final int expectedSubaccessionNumber;
		/**
		 * Both stay null until put receives the matching subentry; parseSubsection throws if
		 * either is still null after parsing.
		 */
		private EXFOR_Subentry subentry001;
		private EXFOR_Subentry subentry;

		public FFOReceiver(String expectedAccessionNumber, int expectedSubaccessionNumber) {
			super();
			this.expectedAccessionNumber = expectedAccessionNumber;
			this.expectedSubaccessionNumber = expectedSubaccessionNumber;
		}

		public EXFOR_Subentry getSubentry001() {
			return subentry001;
		}

		public EXFOR_Subentry getSubentry() {
			return subentry;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ArcDicProvider getDicProvider() {
			// Hands the filter the dictionaries of the enclosing datablock.
			return dicProvider;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void put(AbsoluteRefs refs, Data data, FormatRefs formatRefs, Location location) throws FormatFilterOutputException {
			// Each failed check throws FormatFilterOutputException, which parseSubsection wraps
			// into an EXFORBaseException.
			if (formatRefs == null) {
				throw new FormatFilterOutputException("No formatRefs");
			}
			if (formatRefs instanceof EXFOR_Refs == false) {
				throw new FormatFilterOutputException("Unexpected formatRefs : " + formatRefs.getClass());
			}
			EXFOR_Refs exforRefs = (EXFOR_Refs) formatRefs;
			if (exforRefs.getAccessionNumber() == null) {
				throw new FormatFilterOutputException("Accession number is unknown");
			}
			if (exforRefs.getSubaccessionNumber() == null) {
				throw new FormatFilterOutputException("Subaccession number is unknown");
			}
			if (exforRefs.getAccessionNumber().equals(expectedAccessionNumber) == false) {
				throw new FormatFilterOutputException("Accession number [" + exforRefs.getAccessionNumber() + "] is not the expected one ["
						+ expectedAccessionNumber + "]");
			}
			if (data == null) {
				throw new FormatFilterOutputException("Subentry " + exforRefs.getAccSubacc() + " cannot be parsed");
			}
			if (data instanceof EXFOR_Subentry == false) {
				throw new FormatFilterOutputException("Unexpected data : " + data.getClass());
			}
			EXFOR_Subentry subent = (EXFOR_Subentry) data;
			// Subaccession 1 is kept whatever number is expected. For example, when expecting 3, a
			// subentry numbered 1 goes to subentry001, 3 goes to subentry and 2 throws; a second
			// put with the same number overwrites the first.
			if (exforRefs.getSubaccessionNumber() == 1) {
				subentry001 = subent;
			} else {
				if (exforRefs.getSubaccessionNumber() != expectedSubaccessionNumber) {
					throw new FormatFilterOutputException("Subaccession number [" + exforRefs.getSubaccessionNumber() + "] is not the expected one ["
							+ expectedSubaccessionNumber + "]");
				}
				subentry = subent;
			}
		}
	}

	/**
	 * The parent connection
	 */
	private final LocalConnection connection;

	/**
	 * The dictionaries provider
	 */
	private final ArcDicProvider dicProvider;

	/**
	 * Null until the first call of getDataIdTreeNodes, which fills it; later calls return the same
	 * array.
	 */
	private DataIdTreeNode[] dataIdsTreeNodes;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param id
	 */
	public EXFORDatablock(EXFORMaterial parent, EXFORDatablockId id) {
		// The connection and dictionary provider are taken from the parent material, so every
		// query here goes through the parent's LocalConnection.
		super(id, parent);
		this.connection = parent.getConnection();
		this.dicProvider = parent.dicProvider;
	}

	private EXFORDatablockId getEXFORDatablockId() {
		return (EXFORDatablockId) id;
	}

	private EXFORMaterial getEXFORMaterial() {
		return (EXFORMaterial) parent;
	}

	PreparedStatementPart buildDatablockCondition() {
		return buildDatablockCondition(getEXFORDatablockId());
	}

	/**
	 * Builds the WHERE fragment for one datablock. A null SF4 gives "sf3=? AND sf4 IS NULL" with
	 * one value, because "sf4=?" bound to null never matches in SQL; a non-null SF4 gives "sf3=?
	 * AND sf4=?" with two values, in placeholder order.
	 */
	static PreparedStatementPart buildDatablockCondition(EXFORDatablockId datablockId) {
		String sf3 = datablockId.getSF3();
		String sf4 = datablockId.getSF4();
		StringBuilder sb = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		//
		sb.append("sf3=?");
		values.add(sf3);
		//
		if (sf4 == null) {
			sb.append(" AND sf4 IS NULL");
		} else {
			sb.append(" AND sf4=?");
			values.add(sf4);
		}

		return new PreparedStatementPart(sb.toString(), values.toArray());
	}

	/**
	 * Returns the first author of the subentry (or of subentry 001), followed by '+' when there are more authors
	 * 
	 * @param accessionNumber
	 * @param subaccessionNumber
	 * @return
	 * @throws BaseException
	 */
	@Deprecated
	private String getFirstAuthor(String accessionNumber, int subaccessionNumber) throws BaseException {
		// Reads the authors of subentry 001 and of the given subentry together, ordered by author
		// index, and keeps the first name only. For example, rows A then B give "A+", a single row
		// gives "A", and no rows give null.
		StringBuilder sbResult = new StringBuilder();
		//
		// Build the SQL query
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT author_index, author ");
		sbSql.append("FROM exfor_authors a INNER JOIN exfor_ptrs p ON p.ptr_key=a.ptr_key ");
		sbSql.append("WHERE acc=? AND subacc IN (1,?) ");
		sbSql.append("ORDER BY AUTHOR_INDEX");
		//
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			//
			pst = conn.prepareStatement(sbSql.toString());
			pst.setString(1, accessionNumber);
			pst.setInt(2, subaccessionNumber);
			rs = pst.executeQuery();
			//
			while (rs.next()) {
				String author = rs.getString(2);
				sbResult.append(author);
				// Stops after the first row so that the next rs.next() only tells whether a second
				// author row exists.
				break;
			}
			if (rs.next()) {
				sbResult.append('+');
			}
			return sbResult.length() > 0 ? sbResult.toString() : null;
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} finally {
			// Runs on both the return and the exception paths, so the connection taken above is
			// always handed back.
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Returns the earliest reference year of the subentry (or of subentry 001)
	 * 
	 * @param accessionNumber
	 * @param subaccessionNumber
	 * @return
	 * @throws BaseException
	 */
	@Deprecated
	private Integer getFirstReferenceYear(String accessionNumber, int subaccessionNumber) throws BaseException {
		// Keeps the smallest reference year over the rows of subentry 001 and the given subentry.
		// For example, years 1985 and 1979 give 1979, and no rows give null. getInt returns 0 for
		// an SQL NULL, so such a row counts as year 0.
		Integer result = null;
		//
		// Build the SQL query
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT info_line_index, component, reference_date_year ");
		sbSql.append("FROM exfor_references r INNER JOIN exfor_ptrs p ON p.ptr_key=r.ptr_key ");
		sbSql.append("WHERE acc=? AND subacc IN (1,?) ");
		//
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			//
			pst = conn.prepareStatement(sbSql.toString());
			pst.setString(1, accessionNumber);
			pst.setInt(2, subaccessionNumber);
			rs = pst.executeQuery();
			//
			while (rs.next()) {
				int i = 1;
				// The index and component columns are read and discarded; only the third column is
				// used.
				rs.getInt(i++);
				rs.getInt(i++);
				int referenceYear = rs.getInt(i++);
				result = result == null ? referenceYear : Math.min(result, referenceYear);
			}
			return result;
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

	/**
	 * Loads the column definitions of subentry 001 and of the given subentry. Columns without a
	 * pointer are always included, and columns with a pointer only when it equals the given one.
	 * They are then split into common columns of 001, common columns of the subentry and data
	 * columns of the subentry.
	 */
	private EXFOR_DataVariables getDataVariables(String accessionNumber, int subaccessionNumber, Character pointer) throws BaseException {
		List<EXFOR_DataColumn> columnsCommonOO1 = new ArrayList<EXFOR_DataColumn>();
		List<EXFOR_DataColumn> columnsCommon = new ArrayList<EXFOR_DataColumn>();
		List<EXFOR_DataColumn> columnsData = new ArrayList<EXFOR_DataColumn>();
		//
		// Build the SQL query
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT subacc, section, heading, ptr, unit ");
		sbSql.append("FROM exfor_columns c ");
		sbSql.append("WHERE acc=? AND subacc IN (1,?) ");
		// A null pointer drops the extra placeholder, so the binding below must test the same
		// condition to keep parameter positions aligned.
		if (pointer != null) {
			sbSql.append("AND (ptr IS NULL OR ptr=?)");
		} else {
			sbSql.append("AND ptr IS NULL");
		}
		//
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			//
			pst = conn.prepareStatement(sbSql.toString());
			int iParam = 1;
			pst.setString(iParam++, accessionNumber);
			pst.setInt(iParam++, subaccessionNumber);
			if (pointer != null) {
				pst.setString(iParam++, pointer.toString());
			}
			rs = pst.executeQuery();
			//
			final DicDataHeadingCodes dicHeadings = dicProvider.getDataHeadingCodes();
			final DicDataUnitCodes dicUnits = dicProvider.getDataUnitCodes();
			while (rs.next()) {
				int i = 1;
				int subacc = rs.getInt(i++);
				String sectionLetter = rs.getString(i++);
				String headingStr = rs.getString(i++);
				String columnPtrStr = rs.getString(i++);
				Character columnPointer;
				// wasNull refers to the ptr column just read; a non-null pointer keeps only its
				// first character.
				if (rs.wasNull()) {
					columnPointer = null;
				} else {
					columnPointer = columnPtrStr.charAt(0);
				}
				String unitStr = rs.getString(i++);
				//
				DataHeadingCode heading = dicHeadings.getDataHeadingCode(headingStr);
				DataUnitCode unit = dicUnits.getDataUnitCode(unitStr);
				// Built with an empty value array, so these variables describe heading, pointer
				// and unit only, with no data values.
				EXFOR_DataColumn column = new EXFOR_DataColumn(heading, columnPointer, unit, new BigDecimal[] {});
				// Subentry 001 may hold only common (C) columns; a D column or any other letter
				// there throws. Letters are compared ignoring case.
				if (subacc == 1) {
					if ("C".equalsIgnoreCase(sectionLetter)) {
						columnsCommonOO1.add(column);
					} else if ("D".equalsIgnoreCase(sectionLetter)) {
						// Should never happen
						throw new EXFORBaseException("Unexpected entry in EXFOR_COLUMNS : subacc=1 and sectionLetter=[" + sectionLetter + "]");
					} else {
						throw new EXFORBaseException("Unexpected entry in EXFOR_COLUMNS : sectionLetter=[" + sectionLetter + "]");
					}
				} else {
					if ("C".equalsIgnoreCase(sectionLetter)) {
						columnsCommon.add(column);
					} else if ("D".equalsIgnoreCase(sectionLetter)) {
						columnsData.add(column);
					} else {
						throw new EXFORBaseException("Unexpected entry in EXFOR_COLUMNS : sectionLetter=[" + sectionLetter + "]");
					}
				}
			}
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
		return new EXFOR_DataVariables(columnsCommonOO1, columnsCommon, columnsData);
	}

	/**
	 * Chooses which views a node offers: zero points gives info only; at least one independent and
	 * one dependent group gives info, table and plot; anything else gives info and table. For
	 * example, 12 points with no dependent group gives info and table.
	 */
	private DataIdTreeNode buildDataIdTreeNode(EXFOR_DataId dataId, EXFOR_DataVariables variables, int nbPoints) {
		ProducerBits prodBits;
		if (nbPoints == 0) {
			prodBits = new ProducerBits(new ProducerBit[] { ProducerBit.INFO_PRODUCER_BIT });
		} else if (variables.getGroupsIndependant().isEmpty() == false && variables.getGroupsDependant().isEmpty() == false) {
			prodBits = new ProducerBits(new ProducerBit[] { ProducerBit.INFO_PRODUCER_BIT, ProducerBit.TABLE_PRODUCER_BIT, ProducerBit.PLOT_PRODUCER_BIT });
		} else {
			prodBits = new ProducerBits(new ProducerBit[] { ProducerBit.INFO_PRODUCER_BIT, ProducerBit.TABLE_PRODUCER_BIT });
		}
		//
		return new DataIdTreeNode(dataId, prodBits);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws BaseException
	 */
	@Override
	public DataIdTreeNode[] getDataIdTreeNodes() throws BaseException {
		if (dataIdsTreeNodes == null) {
			List<DataIdTreeNode> dataIdsTreeNodesList = new ArrayList<DataIdTreeNode>();
			//
			PreparedStatementPart psDatatype = getEXFORMaterial().getCategory().getDataset().getDatatype().buildDatatypeCondition();
			PreparedStatementPart psCategory = getEXFORMaterial().getCategory().buildCategoryCondition();
			PreparedStatementPart psMaterial = getEXFORMaterial().buildMaterialCondition();
			PreparedStatementPart psDatablock = buildDatablockCondition();
			//
			// Build the SQL query
			StringBuilder sbSql = new StringBuilder();
			// Columns are read back by position: accession, subaccession, pointer, point count,
			// first author of 001, first author of this subentry, second-author count, earliest
			// year.
			sbSql.append("SELECT ptr.acc a, ptr.subacc s, ptr.ptr, nb_pts, ");
			sbSql.append("authors_001.author first_author_001, ");
			sbSql.append("authors_nnn.author first_author_nnn, \n");
			// Counts author rows with index 1 in subentry 001 and in this subentry; a count above
			// 0 means a second author exists, since the joins below take index 0 as the first
			// author.
			sbSql.append("(SELECT COUNT(*) FROM exfor_authors a INNER JOIN exfor_ptrs pa ON pa.ptr_key=a.ptr_key \n");
			sbSql.append("  WHERE acc=ptr.acc \n");
			sbSql.append("    AND subacc IN (1,ptr.subacc) \n");
			sbSql.append("    AND author_index = 1) more_than_one_author, \n");
			sbSql.append("(SELECT MIN(reference_date_year) FROM exfor_references r INNER JOIN exfor_ptrs pr ON pr.ptr_key=r.ptr_key \n");
			sbSql.append("  WHERE acc=ptr.acc \n");
			sbSql.append("    AND subacc IN (1,ptr.subacc)) first_ref_year \n");
			sbSql.append("FROM dic_213 \n");
			sbSql.append("  INNER JOIN dic_236 ON dic_213.reaction_type = dic_236.reaction_type \n");
			sbSql.append("  INNER JOIN exfor_reactions ON dic_236.quantity = exfor_reactions.quantity \n");
			sbSql.append("  INNER JOIN exfor_ptrs ptr ON exfor_reactions.ptr_key = ptr.ptr_key \n");
			// LEFT JOINs keep a row when no author exists. authors_001 finds the index-0 author of
			// subentry 001 of the same accession, and authors_nnn finds the index-0 author of this
			// pointer row.
			sbSql.append("  LEFT JOIN (exfor_authors authors_001 \n");
			sbSql.append("    INNER JOIN exfor_ptrs ptr_001 ON authors_001.ptr_key=ptr_001.ptr_key AND ptr_001.subacc=1 AND authors_001.author_index=0) ON ptr_001.acc=ptr.acc \n");
			sbSql.append("  LEFT JOIN exfor_authors authors_nnn ON authors_nnn.ptr_key=ptr.ptr_key AND authors_nnn.author_index=0 ");
			sbSql.append("\n WHERE ").append(psDatatype.getSQL()).append(" \n");
			sbSql.append(" AND ").append(psCategory.getSQL()).append(" \n");
			sbSql.append(" AND ").append(psMaterial.getSQL()).append(" \n");
			sbSql.append(" AND ").append(psDatablock.getSQL());
			//
			Set<EXFOR_DataIdEx> dataIds = new HashSet<EXFOR_DataIdEx>();
			Connection conn = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			try {
				conn = connection.takeConnection();
				//
				pst = conn.prepareStatement(sbSql.toString());
				int iParam = 1;
				for (Object val : psDatatype.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psCategory.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psMaterial.getValues()) {
					pst.setObject(iParam++, val);
				}
				for (Object val : psDatablock.getValues()) {
					pst.setObject(iParam++, val);
				}
				rs = pst.executeQuery();
				//
				while (rs.next()) {
					int i = 1;
					String accessionNumber = rs.getString(i++);
					int subaccessionNumber = rs.getInt(i++);
					String pointerStr = rs.getString(i++);
					int nbPoints = rs.getInt(i++);
					String firstAuthor001 = rs.getString(i++);
					String firstAuthorAcc = rs.getString(i++);
					// The author of subentry 001 wins over the subentry's own. For example, "X"
					// from 001 with a second-author count of 2 gives "X+".
					String firstAuthor = firstAuthor001 != null ? firstAuthor001 : firstAuthorAcc;
					boolean moreThanOneAuthors = rs.getInt(i++) > 0;
					if (firstAuthor != null && moreThanOneAuthors) {
						firstAuthor += "+";
					}
					// getInt returns 0 for NULL, so wasNull turns a missing year back into null.
					Integer firstReferenceYear = rs.getInt(i++);
					if (rs.wasNull()) {
						firstReferenceYear = null;
					}
					//
					if (pointerStr != null && pointerStr.length() > 1) {
						throw new EXFORBaseException("Bad pointer [" + pointerStr + "]");
					}
					Character pointer = pointerStr == null ? null : pointerStr.charAt(0);

					EXFOR_DataIdEx dataId = new EXFOR_DataIdEx(accessionNumber, subaccessionNumber, pointer, nbPoints, firstReferenceYear, firstAuthor);
					dataIds.add(dataId);
				}
				//
				rs.close();
				rs = null;
				pst.close();
				pst = null;
				for (EXFOR_DataIdEx dataId : dataIds) {
					// An id of any subentry other than 001 becomes one node, using the point count
					// from the query.
					if (dataId.getSubaccessionNumber() != 1) {
						EXFOR_DataVariables variables = getDataVariables(dataId.getAccessionNumber(), dataId.getSubaccessionNumber(), dataId.getPointer());
						DataIdTreeNode dataIdTreeNode = buildDataIdTreeNode(dataId, variables, dataId.getNbPoints());
						dataIdsTreeNodesList.add(dataIdTreeNode);
					} else {
						// Subentry 001 : expand to every other subentry sharing the same pointer
						StringBuilder sbSql2 = new StringBuilder();
						// Finds every subentry above 001 in the same accession with the same
						// pointer, or with no pointer when the 001 id has none.
						sbSql2.append("SELECT subacc FROM exfor_ptrs WHERE acc=? AND subacc > 1");
						if (dataId.getPointer() == null) {
							sbSql2.append(" AND ptr IS NULL");
						} else {
							sbSql2.append(" AND ptr=?");
						}
						//
						pst = conn.prepareStatement(sbSql2.toString());
						pst.setString(1, dataId.getAccessionNumber());
						if (dataId.getPointer() != null) {
							pst.setString(2, dataId.getPointer().toString());
						}
						rs = pst.executeQuery();
						//
						int i;
						while (rs.next()) {
							i = 1;
							int subaccessionNumber = rs.getInt(i++);
							// The 001 row holds the points of one subentry only (the last one imported),
							// so the points of each expanded subentry are counted from its data, kept for
							// when it is opened.
							int nbPoints = ((EXFOR_Data) getData(new DataId[] { new EXFOR_DataId(dataId.getAccessionNumber(), subaccessionNumber,
									dataId.getPointer()) })).getNbPoints();
							// Each expanded id takes the author and year of the 001 row together
							// with its own subaccession and point count.
							EXFOR_DataId dataId2 = new EXFOR_DataIdEx(dataId.getAccessionNumber(), subaccessionNumber, dataId.getPointer(), nbPoints,
									dataId.getFirstReferenceYear(), dataId.getFirstAuthor());
							EXFOR_DataVariables variables = getDataVariables(dataId2.getAccessionNumber(), dataId2.getSubaccessionNumber(), dataId2.getPointer());
							DataIdTreeNode dataIdTreeNode = buildDataIdTreeNode(dataId2, variables, nbPoints);
							dataIdsTreeNodesList.add(dataIdTreeNode);
						}
						//
						rs.close();
						rs = null;
						pst.close();
						pst = null;
					}

				}

			} catch (SQLException e) {
				throw new EXFORBaseException(e);
			} finally {
				LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
			}
			//
			dataIdsTreeNodes = dataIdsTreeNodesList.toArray(new DataIdTreeNode[] {});
		}
		return dataIdsTreeNodes;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws BaseException
	 */
	@Override
	public JanisIdSet getDatasIds() throws BaseException {
		// Gathers the ids of the cached tree nodes; the first call triggers the query of
		// getDataIdTreeNodes.
		JanisIdSet result = new JanisIdHashSet();
		DataIdTreeNode[] treeNodes = getDataIdTreeNodes();
		for (int i = 0; i < treeNodes.length; i++) {
			result.add(treeNodes[i].getDataId());
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws BaseException
	 */
	@Override
	public boolean isDataPresent(DataId dataId) throws BaseException {
		// Linear scan using the ids' equals over the cached nodes.
		DataIdTreeNode[] treeNodes = getDataIdTreeNodes();
		for (int i = 0; i < treeNodes.length; i++) {
			if (treeNodes[i].getDataId().equals(dataId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws BaseException
	 */
	@Override
	public Data getData(DataId[] dataIds) throws BaseException {
		// Exactly one id, of type EXFOR_DataId, is accepted; anything else throws.
		if (dataIds.length != 1) {
			throw new EXFORBaseException("Unexpected dataIds : " + StringToolbox.join(",", dataIds));
		}
		if (dataIds[0] instanceof EXFOR_DataId == false) {
			throw new EXFORBaseException("Unexpected dataId : " + dataIds[0].getClass());
		}
		EXFOR_DataId dataId = (EXFOR_DataId) dataIds[0];
		Data data;
		// Parsing runs while the cache is locked, so a given id is parsed at most once and
		// concurrent getData calls wait. For example, a second call for the same id returns the
		// cached object without opening any file.
		synchronized (datas) {
			data = datas.get(dataId);
			if (data == null) {
				data = parseSubsection(dataId);
				datas.put(dataId, data);
			}
		}
		return data;
	}

	/**
	 * Parses subentry 001 and the requested subentry, and builds the data from both
	 * 
	 * @param exforDataId
	 * @return
	 * @throws LocalBaseException
	 */
	private EXFOR_Data parseSubsection(EXFOR_DataId exforDataId) throws LocalBaseException {
		String accessionNumber = exforDataId.getAccessionNumber();
		int subaccessionNumber = exforDataId.getSubaccessionNumber();
		// Subentry 001 is only parsed as a companion, because EXFOR_Data.build needs both
		// subentries.
		if (subaccessionNumber == 1) {
			throw new EXFORBaseException("Cannot parse Subentry " + accessionNumber + ".001 alone");
		}
		FFOReceiver receiver = new FFOReceiver(accessionNumber, subaccessionNumber);
		EXFOR_FilterContext ctx = new EXFOR_FilterContext();
		// The context starts with no stream, the block's refs, empty EXFOR refs, a debug logger
		// and the receiver as output; the same filter and context serve both parses.
		ctx.in = null;
		ctx.currentRefs = getRefs();
		ctx.currentEXFORRefs = new EXFOR_Refs();
		ctx.logger = new FormatFilterLoggerDebug();
		ctx.output = receiver;
		ctx.setDicProvider(dicProvider);		
		//
		EXFOR_SubentryFilter filter = new EXFOR_SubentryFilter();
		try {
			// Parse subentry 001
			ctx.in = openSubentry(accessionNumber, 1);
			filter.parseSubentry(ctx, true);
			ctx.in.close();
			// Clearing ctx.in after each close leaves finally to close only a stream that an
			// exception left open.
			ctx.in = null;
			// Parse requested subentry
			if (subaccessionNumber != 1) {
				ctx.in = openSubentry(accessionNumber, subaccessionNumber);
				filter.parseSubentry(ctx, false);
				ctx.in.close();
				ctx.in = null;
			}
		} catch (EXFOR_Exception e) {
			throw new EXFORBaseException(e);
		} catch (FormatFilterOutputException e) {
			throw new EXFORBaseException(e);
		} catch (IOException e) {
			throw new EXFORBaseException(e);
		} finally {
			if (ctx.in != null) {
				try {
					ctx.in.close();
				} catch (IOException e) {
					logger.error("Cannot close input stream", e);
				}
			}
		}

		// Parsing can finish without the receiver getting a subentry, so both are checked before
		// building.
		EXFOR_Subentry subentry001 = receiver.getSubentry001();
		EXFOR_Subentry subentry = receiver.getSubentry();
		if (subentry001 == null) {
			throw new EXFORBaseException("Subentry " + accessionNumber + ".001 not parsed");
		}
		if (subentry == null) {
			throw new EXFORBaseException("Subentry " + accessionNumber + "." + subaccessionNumber + " not parsed");
		}
		//
		return EXFOR_Data.build(exforDataId, subentry001, subentry);
	}

	/**
	 * Looks up the file name, zip entry, offset and length of one subentry and opens a stream over
	 * that slice through the connection. Only the first row is used, and no row throws. The SQL
	 * resources are closed in finally, but the returned stream stays open for the caller to close.
	 */
	private EXFOR_InputStream openSubentry(String accessionNumber, int subaccessionNumber) throws LocalBaseException {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT file_name, zip_entry, loc_offset, loc_length ");
		sbSql.append("FROM exfor_locations l INNER JOIN exfor_files f ON l.file_key=f.file_key ");
		sbSql.append("WHERE acc=? AND subacc=?");
		//
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = connection.takeConnection();
			//
			pst = conn.prepareStatement(sbSql.toString());
			pst.setString(1, accessionNumber);
			pst.setInt(2, subaccessionNumber);
			rs = pst.executeQuery();
			//
			if (rs.next()) {
				String file_name = rs.getString(1);
				String zip_entry = rs.getString(2);
				long offset = rs.getLong(3);
				long length = rs.getLong(4);
				PackedEXFORPath packedPath = new PackedEXFORPath(accessionNumber, subaccessionNumber);
				InputStream inputStream = connection.openStream(file_name, zip_entry, packedPath, offset, length);
				return new EXFOR_InputStream(inputStream, new Position(inputStream));
			}
			throw new EXFORBaseException("Can't get location for accessionNumber=" + accessionNumber + " subaccessionNumber=" + subaccessionNumber);
		} catch (SQLException e) {
			throw new EXFORBaseException(e);
		} catch (IOException e) {
			throw new EXFORBaseException(e);
		} finally {
			LocalDatabaseLevel.closeSQL(connection, conn, pst, rs);
		}
	}

}
