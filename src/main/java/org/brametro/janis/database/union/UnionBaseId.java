package org.brametro.janis.database.union;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdVisitor;
import org.brametro.janis.database.Base;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseIdFactory;
import org.brametro.janis.database.BaseIdVisitor;

/**
 * Id of a {@link UnionBase}: several bases read as one. Data cannot be imported into it; they go
 * into one of its bases.
 */
public class UnionBaseId extends BaseId
{
	public static final long serialVersionUID = 5350643909130537284L;

	/** To recognize the external form */
	public static final String UNION_PREFIX = "UNION";

	private static final String KEY_COUNT = "count";

	private static final String KEY_BASE = "base.";

	/** The ids of the bases, sorted */
	private final List<BaseId> baseIds;

	/**
	 * The ids are copied and sorted, so unions of the same bases given in any order compare and
	 * hash alike. Duplicates are kept.
	 */
	public UnionBaseId(String label, Collection<? extends BaseId> baseIds)
	{
		super(UnionBaseType.instance, label);
		// An empty union is rejected here, so buildFromProperties returns null rather than
		// building one.
		if (baseIds.isEmpty())
			throw new IllegalArgumentException("A union needs at least one base");
		List<BaseId> sorted = new ArrayList<BaseId>(baseIds);
		Collections.sort(sorted);
		this.baseIds = Collections.unmodifiableList(sorted);
	}

	/**
	 * Rebuilds an id from its properties (see {@link #getProperties()}) and its label.
	 * 
	 * @return the id, or null if a base cannot be rebuilt
	 */
	public static UnionBaseId buildFromProperties(Properties properties)
	{
		String countStr = properties.getProperty(KEY_COUNT);
		if (countStr == null)
			return null;
		int count;
		try
		{
			count = Integer.parseInt(countStr.trim());
		} catch (NumberFormatException e)
		{
			return null;
		}
		List<BaseId> ids = new ArrayList<BaseId>(count);
		for (int i = 0; i < count; i++)
		{
			BaseId id = BaseIdFactory.buildFromString(properties.getProperty(KEY_BASE + i));
			if (id == null)
				return null;
			ids.add(id);
		}
		if (ids.isEmpty())
			return null;
		return new UnionBaseId(properties.getProperty(JanisConnectionId.KEY_LABEL), ids);
	}

	public List<BaseId> getBaseIds()
	{
		return baseIds;
	}

	@Override
	public void accept(BaseIdVisitor visitor)
	{
		visitor.visitUnionBaseId(this);
	}

	@Override
	public void accept(JanisConnectionIdVisitor visitor)
	{
		visitor.visitUnionBaseId(this);
	}

	/**
	 * Opens every base; if one fails, those already open are shut down.
	 */
	@Override
	public Base openBase() throws BaseException
	{
		// Bases open in sorted id order, and the union keeps that order.
		List<Base> bases = new ArrayList<Base>(baseIds.size());
		try
		{
			for (BaseId baseId : baseIds)
				bases.add(baseId.openBase());
		} catch (BaseException e)
		{
			for (Base base : bases)
			{
				try
				{
					base.shutdown();
				} catch (BaseException e2)
				{
					// the first failure is the one reported
				}
			}
			throw e;
		}
		return new UnionBase(this, bases);
	}

	@Override
	public BaseFormatFilterOutput openBaseFormatFilterOutput() throws BaseException
	{
		// A union is read-only for import.
		throw new BaseException("Cannot import into the union base [" + label + "] : import into one of its bases");
	}

	@Override
	public String getExternalFormPrefix()
	{
		return UNION_PREFIX;
	}

	/**
	 * The number of bases and the external form of each.
	 */
	@Override
	public Properties getProperties()
	{
		Properties properties = new Properties();
		properties.setProperty(KEY_COUNT, Integer.toString(baseIds.size()));
		for (int i = 0; i < baseIds.size(); i++)
			properties.setProperty(KEY_BASE + i, baseIds.get(i).toExternalForm());
		return properties;
	}

	@Override
	protected int compareToImpl(JanisConnectionId id)
	{
		// Compares element by element in sorted order, then by length: [a, b] comes before [a, b,
		// c]. The label is not compared.
		UnionBaseId other = (UnionBaseId) id;
		int n = Math.min(baseIds.size(), other.baseIds.size());
		for (int i = 0; i < n; i++)
		{
			int r = baseIds.get(i).compareTo(other.baseIds.get(i));
			if (r != 0)
				return r;
		}
		return baseIds.size() - other.baseIds.size();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof UnionBaseId))
			return false;
		UnionBaseId other = (UnionBaseId) o;
		// Label and sorted id list both count, which matches hashCode.
		return (label == null ? other.label == null : label.equals(other.label)) && baseIds.equals(other.baseIds);
	}

	@Override
	public int hashCode()
	{
		return (label == null ? 0 : label.hashCode()) + baseIds.hashCode();
	}
}
