package org.brametro.janis.database.search;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.connection.JanisConnectionId;

/**
 * The results of one search run on several connections, one result cursor per connection, in the
 * order they were added.
 */
public class SearchesResults
{
	/**
	 * Parallel lists: index i pairs a connection with its cursor; both grow together, under the
	 * lock.
	 */
	private final List<JanisConnectionId> connectionIds = new ArrayList<JanisConnectionId>();

	private final List<SearchResults> results = new ArrayList<SearchResults>();

	public synchronized void addResults(final JanisConnectionId connectionId, final SearchResults searchResults)
	{
		connectionIds.add(connectionId);
		results.add(searchResults);
	}

	/**
	 * @return the number of connections that gave results
	 */
	public synchronized int getResultsCount()
	{
		return results.size();
	}

	public synchronized JanisConnectionId getConnectionId(final int i)
	{
		return connectionIds.get(i);
	}

	public synchronized SearchResults getResults(final int i)
	{
		return results.get(i);
	}

	/**
	 * Closes every cursor, even if some fail; the last failure is thrown.
	 */
	public synchronized void close() throws SearchException
	{
		// Earlier failures are lost; the cursors stay in the list after closing.
		SearchException lastException = null;
		for (final SearchResults r : results)
		{
			try
			{
				r.close();
			} catch (final SearchException e)
			{
				lastException = e;
			}
		}
		if (lastException != null)
			throw lastException;
	}
}
