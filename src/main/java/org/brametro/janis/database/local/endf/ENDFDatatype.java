package org.brametro.janis.database.local.endf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.DataSet;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.local.LocalDatabaseLevel;
import org.brametro.janis.database.local.PreparedStatementPart;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;

/**
 * Implementation of a Datatype, as a Database level, for the ENDF Base.<br>
 * An Instance of this class will provide the list of Datasets for an ENDF Datatype from an ENDF Base.
 * 
 */
public class ENDFDatatype extends LocalDatabaseLevel implements DataType {

	/**
	 * Construct the ENDF Datatype for the given datatype id
	 * 
	 * @param parent the ENDF Base
	 * @param id the datatype Id
	 */
	public ENDFDatatype(ENDFBase parent, DataTypeId id) {
		super(id, parent);
	}

	/**
	 * Gets the datatype id
	 * 
	 * @return the datatype id
	 */
	@Override
	public DataTypeId getDatatypeId() {
		return (DataTypeId)this.id;
	}

	/**
	 * Gets the parent ENDF Base
	 * 
	 * @return the parent ENDF Base
	 */
	protected ENDFBase getBase() {
		return (ENDFBase)parent;
	}

	/**
	 * Build the SQL condition and parameters for ENDF Datatype
	 * 
	 * @param tableName the table name to be used as the name space for the condition
	 * @return the SQL condition
	 * @throws BaseException when ENDF exception occurs
	 */
	PreparedStatementPart buildDatatypeCondition(String tableName) throws BaseException {
    	return buildDatatypeCondition(tableName,getDatatypeId());
    }

	/**
	 * Build the SQL condition and parameters for ENDF Datatype
	 * 
	 * @param tableName the table name to be used as the name space for the condition
	 * @param datatypeId the datatype Id to produce the condition
	 * @return the SQL condition
	 * @throws BaseException  when ENDF exception occurs
	 */
	static PreparedStatementPart buildDatatypeCondition(String tableName, DataTypeId datatypeId) throws BaseException {
    	return buildDatatypeCondition(tableName, Collections.singleton(datatypeId));
    }

	/**
	 * Build the SQL condition and parameters for ENDF Datatype
	 * 
	 * @param tableName the table name to be used as the name space for the condition
	 * @param datatypeIds the datatype Id to produce the condition
	 * @return the SQL condition
	 * @throws BaseException  when ENDF exception occurs
	 */
	static PreparedStatementPart buildDatatypeCondition(String tableName, Set<DataTypeId> datatypeIds) throws BaseException {
    	// Collects NSUB codes from every datatype id; one id may map to several codes, and the
    	// sorted set drops duplicates and gives a stable parameter order.
    	SortedSet<Integer> NSUBs = new TreeSet<>();
		for(DataTypeId id : datatypeIds){
    		int[] idNSUBs = ENDF_DatabaseIdConverter.DatatypeId2NSUB(id);
			// An id with no NSUB mapping aborts the whole condition, so a filter is never built
			// without codes.
			if (idNSUBs.length <= 0 )
		        throw new ENDFBaseException("Can't convert datatype [" + id + "]");
			for ( int i = 0  ; i < idNSUBs.length ; i++ ){
				NSUBs.add(idNSUBs[i]);
			}
    	}
    	
    	StringBuilder sbSql = new StringBuilder();
        List<Object> values = new ArrayList<>();
        // A null tableName leaves the column unqualified, which only works when just one joined
        // table has an nsub column.
        if ( tableName != null )
            sbSql.append(tableName).append('.');
        sbSql.append("nsub");
        
        // A single code gives "nsub=?"; several give a placeholder list, e.g. codes {4,10} give
        // "nsub IN (?,?)" with values [4,10]. An empty datatypeIds set reaches the IN branch and
        // builds "nsub IN ()".
        if ( NSUBs.size() == 1 ){
        	sbSql.append("=?");
        	values.add(NSUBs.first());
        }else{
        	sbSql.append(" IN (");
        	int i = 0;
        	for(Integer nsub : NSUBs){
        		values.add(nsub);
        		if ( i > 0 )
        			sbSql.append(',');
        		sbSql.append('?');
        		i++;
        	}
        	sbSql.append(')');
        }
        
        // The values are in the same order as the '?' markers, so callers must bind them from
        // index 1 in sequence.
        return new PreparedStatementPart(sbSql.toString(), values.toArray());
    }
    
	@Override
	public Set<DataSetId> getDatasetsIds() throws BaseException{
		// Union of datasets holding this datatype in the material table or in the covariance
		// table; a library in both appears once because DataSetId goes into a set.
		Set<DataSetId> result = new HashSet<>();
		result.addAll(getDatasetsIdsENDF());
		result.addAll(getDatasetsIdsCovariances());
		return result;
	}
	
    /**
     * Gets the list of datasets available for the given datatype in ENDF table.
     * 
     * @return the set of datasets
     * @throws BaseException 
     */
    private Set<DataSetId> getDatasetsIdsENDF() throws BaseException {
        // The unqualified column is taken from the joined tables endf_libraries and
        // endf_materials.
        PreparedStatementPart psDatatype = buildDatatypeCondition(null, getDatatypeId());
        
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT DISTINCT lib_name ");
        sbSql.append("FROM endf_libraries INNER JOIN endf_materials ON endf_libraries.lib_key=endf_materials.lib_key ");
        sbSql.append("WHERE ").append(psDatatype.getSQL()); 
        
        Set<DataSetId> result = new HashSet<>();
        
    	Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try{
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            int iParam = 1;
            // JDBC parameter indexes start at 1.
            for ( Object val : psDatatype.getValues() )
                pst.setObject(iParam++,val);
            rs = pst.executeQuery();
            while (rs.next()){
            	String lib_name = rs.getString(1);
                DataSetId datasetId = new DataSetId(lib_name);
                result.add(datasetId);	
            }
            return result;
        }
        catch (SQLException e){
            throw new ENDFBaseException(e);
        }
        finally{
            // Closing runs on success and on failure, so the connection taken above is always
            // handed back.
            closeSQL(connection, conn, pst, rs);
        }
    }

	/**
     * Gets the list of datasets available for the given datatype in covariances table.
     * 
     * @return the set of datasets
     * @throws BaseException 
     */
    private Set<DataSetId> getDatasetsIdsCovariances() throws BaseException {
    	boolean tableCovariancesStoreNSUB = getBase().isTableCovariancesStoreNSUB();
    	// if no NSUB store in covariances the only available datatype is INTER_NEUTRON
    	if ( !tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDatatypeId()) )
    		return Collections.emptySet();
    	
    	// The condition uses the "covs" alias given to endf_covariances in the FROM clause below.
    	PreparedStatementPart psDatatype = buildDatatypeCondition("covs");
    	
    	StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT DISTINCT lib_name ");
        sbSql.append("FROM endf_libraries libs INNER JOIN endf_covariances covs ON libs.lib_key=covs.lib_key ");
        // Without the NSUB column no datatype filter is added, so every library that has
        // covariances is returned for INTER_NEUTRON.
        if ( tableCovariancesStoreNSUB )
        	sbSql.append("WHERE ").append(psDatatype.getSQL()); 
        
        Set<DataSetId> result = new HashSet<>();
        
    	Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try{
            conn = connection.takeConnection();
            pst = conn.prepareStatement(sbSql.toString());
            
            // Values are bound only when the WHERE clause holds their placeholders; binding them
            // otherwise would exceed the parameter count.
            if ( tableCovariancesStoreNSUB ){
	            int iParam = 1;
	            for ( Object val : psDatatype.getValues() )
	                pst.setObject(iParam++,val);
            }
            
            rs = pst.executeQuery();
            while (rs.next()){
            	String lib_name = rs.getString(1);
                DataSetId datasetId = new DataSetId(lib_name);
                result.add(datasetId);	
            }
            return result;
        }
        catch (SQLException e){
            throw new ENDFBaseException(e);
        }
        finally{
            closeSQL(connection, conn, pst, rs);
        }
    }
    
	@Override
	public boolean isDatasetPresent(DataSetId datasetId) throws BaseException {
		// Short-circuits: the covariance query runs only when the material table has no match.
		return isDatasetPresentENDF(datasetId) || isDatasetPresentCovariances(datasetId);
	}
	
	private boolean isDatasetPresentENDF(DataSetId datasetId) throws BaseException {
		PreparedStatementPart psDatatype = buildDatatypeCondition(null);
		// Both conditions are unqualified here, so each column name must belong to only one of the
		// joined tables.
		PreparedStatementPart psDataset = ENDFDataset.buildDatasetCondition(null,datasetId);
		
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_materials ON endf_libraries.lib_key=endf_materials.lib_key ");
        sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" AND ").append(psDataset.getSQL());
        
        return safeExistQuery(sbSql.toString(), psDatatype, psDataset);
	}

	private boolean isDatasetPresentCovariances(DataSetId datasetId) throws BaseException {
		boolean tableCovariancesStoreNSUB = getBase().isTableCovariancesStoreNSUB();
		// if no NSUB store in covariances the only available datatype is INTER_NEUTRON
    	if ( !tableCovariancesStoreNSUB && !DataTypeId.INTER_NEUTRON.equals(getDatatypeId()) )
    		return false;
    	
		PreparedStatementPart psDatatype = buildDatatypeCondition(null);
		// The dataset condition is qualified with endf_libraries because the covariance table is
		// joined in and shares the lib_key column.
		PreparedStatementPart psDataset = ENDFDataset.buildDatasetCondition("endf_libraries",datasetId);
		
		if ( tableCovariancesStoreNSUB ){
			StringBuilder sbSql = new StringBuilder();
	        sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_covariances ON endf_libraries.lib_key=endf_covariances.lib_key ");
	        sbSql.append("WHERE ").append(psDatatype.getSQL()).append(" AND ").append(psDataset.getSQL());
	        return safeExistQuery(sbSql.toString(), psDatatype, psDataset);
		}else{
			StringBuilder sbSql = new StringBuilder();
	        sbSql.append("SELECT 1 FROM endf_libraries INNER JOIN endf_covariances ON endf_libraries.lib_key=endf_covariances.lib_key ");
	        sbSql.append("WHERE ").append(psDataset.getSQL());
	        // Only the dataset parameters are passed, matching the single condition in this query.
	        return safeExistQuery(sbSql.toString(), psDataset);
		}
	}
	
	/**
	 * Gets the Dataset for the specified Dataset Id
	 * 
	 * @param datasetId the Dataset Id
	 * @return the Dataset
	 * @throws BaseException 
	 */
	@Override
	public DataSet getDataset(DataSetId datasetId) throws BaseException {
		int lib_key = getDatasetLibKey(datasetId);
		// A negative key means the library was not found, according to getDatasetLibKey.
		if ( lib_key >= 0 )
			return new ENDFDataset(this,datasetId,lib_key);
		else
			throw new BaseException("No " + datasetId + " in " + id);
	}


	/**
	 * Retrieve the internal key identifier associated to the given datasetId.
	 * @param datasetId the dataset Id
	 * @return the library key, a negative value if nothing found
	 * @throws BaseException when ENDF exception occurs
	 */
	private int getDatasetLibKey(DataSetId datasetId) throws BaseException {
		PreparedStatementPart psDataset = ENDFDataset.buildDatasetCondition(null,datasetId);
		
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT lib_key FROM endf_libraries ");
        sbSql.append("WHERE ").append(psDataset.getSQL());
        
        return safeQueryForIntKey(sbSql.toString(),psDataset);
	}
}
