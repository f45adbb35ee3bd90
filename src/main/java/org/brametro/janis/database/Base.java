/*
 * Contract for a database at its top level: it identifies itself by BaseId and lists and returns
 * its data types, known categories and searches. It is also shut down and visited as a whole.
 */
package org.brametro.janis.database;

import java.util.Set;

import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;

public interface Base extends DatabaseLevel {
	public BaseId getBaseId();
	@Override
	public AbsoluteRefs getRefs();

	public boolean isDatatypePresent(final DataTypeId dataType) throws BaseException;
	public Set<DataTypeId> getDatatypesIds() throws BaseException;
	public DataType getDataType(final DataTypeId datatypeId) throws BaseException;

	public Set<CategoryId> getKnownCategoryIds() throws BaseException;

	public boolean isSearchPresent(final SearchType searchType) throws BaseException;
	public Search<?> getSearch(final SearchType searchType) throws BaseException;

	public void shutdown() throws BaseException;

	public void accept(BaseVisitor visitor);

}
