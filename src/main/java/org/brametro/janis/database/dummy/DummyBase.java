/*
 * Stands for a base that holds no data. Every query answers empty or false, and every request for
 * a data type or a search throws BaseException. It only remembers the DummyBaseId it was opened
 * from, which serves both as its base id and as its Janis id.
 */
package org.brametro.janis.database.dummy;

import java.util.Collections;
import java.util.Set;

import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseVisitor;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataType;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.search.Search;
import org.brametro.janis.database.search.SearchType;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;

/**
 * The base behind a {@link DummyBaseId}: it keeps nothing, so it is always empty.
 */
public class DummyBase implements Base
{
    private final DummyBaseId id;

    public DummyBase(DummyBaseId id)
    {
        this.id = id;
    }

    @Override
    public BaseId getBaseId()
    {
        return id;
    }

    @Override
    public JanisId getId()
    {
        return id;
    }

    @Override
    public AbsoluteRefs getRefs()
    {
        // A new AbsoluteRefs is built on each call, from the id alone.
        return new AbsoluteRefs(id);
    }

    @Override
    public boolean isDatatypePresent(DataTypeId dataType)
    {
        return false;
    }

    @Override
    public Set<DataTypeId> getDatatypesIds()
    {
        return Collections.emptySet();
    }

    @Override
    public DataType getDataType(DataTypeId datatypeId) throws BaseException
    {
        // Always thrown, since no data type is present; callers that check isDatatypePresent first
        // never get here.
        throw new BaseException("Datatype [" + datatypeId + "] not present in dummy base " + id);
    }

    @Override
    public Set<CategoryId> getKnownCategoryIds()
    {
        return Collections.emptySet();
    }

    @Override
    public boolean isSearchPresent(SearchType searchType)
    {
        return false;
    }

    @Override
    public Search<?> getSearch(SearchType searchType) throws BaseException
    {
        // Thrown for every search type, matching isSearchPresent, which is false for all.
        throw new BaseException("Unsupported search : " + searchType);
    }

    /**
     * Nothing is held open.
     */
    @Override
    public void shutdown()
    {
        // nothing to release
    }

    @Override
    public void accept(BaseVisitor visitor)
    {
        // Double dispatch: the visitor's DummyBase case runs with this base.
        visitor.visitDummyBase(this);
    }
}
