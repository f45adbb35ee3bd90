/*
 * Wraps a TableProducer and memoizes its x-value and table-column lookups in SoftHashMap caches
 * keyed by both parameter objects. Repeated requests with equal parameters get the stored result
 * instead of a new call. getTable is passed straight through, and the needed table type is fetched
 * once and then kept. All caches are transient: serialization writes only the wrapped producer,
 * and readObject rebuilds empty caches.
 */
package org.brametro.janis.view.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.brametro.janis.view.CachedProducer2D;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.math.units.AbstractValue;
import org.brametro.tools.SoftHashMap;

/** A TableProducer with cached values */

public class CachedTableProducer extends CachedProducer2D implements TableProducer, Serializable{
    public static final long serialVersionUID = 5350643909130537284L;

    private TableProducer tt;

    private transient TableType cachedTableType;

    private transient SoftHashMap<CacheKeyTable,AbstractValue[]> cacheDataXValues;

    private transient SoftHashMap<CacheKeyTable,TableColumns> cacheTableColumns;

    private static class CacheKeyTable{
	/**
	 * Keys hold the newInstance() results of the parameters, not the caller's objects. equals and
	 * hashCode both depend on the tabler and data parameters together.
	 */
	private final TablingTablerParameters tablerParameters;
	private final RenderingDataParameters dataParameters;

	public CacheKeyTable(TablingTablerParameters tablerParameters, RenderingDataParameters dataParameters){
	    this.tablerParameters=(TablingTablerParameters)tablerParameters.newInstance();
	    this.dataParameters=dataParameters.newInstance();
	}

	public boolean equals(Object o){
	    if (!(o instanceof CacheKeyTable)) return false;
	    CacheKeyTable other=(CacheKeyTable)o;
	    return (tablerParameters.equals(other.tablerParameters) && dataParameters.equals(other.dataParameters));
	}

	public int hashCode(){
	    return tablerParameters.hashCode()+dataParameters.hashCode();
	}
    }

    /** Creates a new instance of CachedTableProducer. Only for Serializable*/
    public CachedTableProducer(){
    }

    /** Creates a new instance of CachedTableProducer wrapping tt */
    public CachedTableProducer(TableProducer tt){
	super(tt);
	this.tt=tt;
	cacheDataXValues=new SoftHashMap<CacheKeyTable,AbstractValue[]>(0);
	cacheTableColumns=new SoftHashMap<CacheKeyTable,TableColumns>(0);
    }

    // for Serializable
    private void writeObject(ObjectOutputStream out) throws IOException{
	// Only tt is written, without defaultWriteObject. readObject reads back exactly this one
	// object, so the two methods must change together.
	out.writeObject(tt);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
	tt=(TableProducer)in.readObject();

	// fill transient fields with new values
	cachedTableType=null;
	cacheDataXValues=new SoftHashMap<CacheKeyTable,AbstractValue[]>(0);
	cacheTableColumns=new SoftHashMap<CacheKeyTable,TableColumns>(0);
    }

    public AbstractValue[] getDataXValues(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) throws TablingException{
	CacheKeyTable ck=new CacheKeyTable(tablerParams,dataParams);
	// A null lookup counts as a miss, so a null result from tt is requested again on every call.
	AbstractValue[] result=cacheDataXValues.get(ck);
	if (result!=null) return result;
	// If tt throws, the exception leaves before put, so failures are never cached.
	result=tt.getDataXValues(tablerParams,dataParams);
	cacheDataXValues.put(ck,result);
	return result;
    }

    public TableColumns getTableColumns(TablingTablerParameters tablerParams, RenderingDataParameters dataParams) throws TablingException{
	CacheKeyTable ck=new CacheKeyTable(tablerParams,dataParams);
	// Same scheme as getDataXValues: the cached object is returned directly, and every caller
	// shares that same instance.
	TableColumns result=cacheTableColumns.get(ck);
	if (result!=null) return result;
	result=tt.getTableColumns(tablerParams,dataParams);
	cacheTableColumns.put(ck,result);
	return result;
    }

    public Table getTable(TablingTablerParameters tablerParams, RenderingDataParameters dataParams, AbstractValue[] tablerXValues) throws TablingException{
	// not cached
	return tt.getTable(tablerParams,dataParams,tablerXValues);
    }

    public TableType getTableTypeNeeded() throws TablingException{
	// null means "not fetched yet", so a null answer from tt is fetched again on each call.
	if (cachedTableType==null) cachedTableType=tt.getTableTypeNeeded();
	return cachedTableType;
    }
}
