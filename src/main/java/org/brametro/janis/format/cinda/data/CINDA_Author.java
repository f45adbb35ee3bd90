package org.brametro.janis.format.cinda.data;

import java.io.Serializable;

/**
 * First author of a CINDA line, as written at the start of its comments ("SMITH+ TOF"). The
 * comments of some lines do not start with an author; the author is then unknown.
 */
public class CINDA_Author implements Serializable
{
	public static final long serialVersionUID = 5350643909130537284L;

	private final String author;

	/**
	 * @param author the author name, <code>null</code> or empty when unknown
	 */
	public CINDA_Author(String author)
	{
		this.author = author;
	}

	/**
	 * The first word of the comments, up to a blank, '+', ',' or '.', when it is made of letters
	 * (and '-', '''); otherwise the author is unknown.
	 */
	public static CINDA_Author fromComments(String comments)
	{
		if (comments == null)
		{
			return new CINDA_Author(null);
		}
		String c = comments.trim();
		int end = 0;
		// Stops at the first blank, '+', ',' or '.', so "SMITH+ TOF" gives "SMITH".
		while (end < c.length() && " +,.".indexOf(c.charAt(end)) < 0)
		{
			end++;
		}
		String word = c.substring(0, end);
		// An empty or one-character word is not taken as an author.
		if (word.length() < 2)
		{
			return new CINDA_Author(null);
		}
		for (int i = 0; i < word.length(); i++)
		{
			char ch = word.charAt(i);
			// Any digit or other sign makes the author unknown, e.g. "123" or "SM1TH";
			// Character.isLetter also accepts non-ASCII letters.
			if (!Character.isLetter(ch) && ch != '-' && ch != '\'')
			{
				return new CINDA_Author(null);
			}
		}
		return new CINDA_Author(word);
	}

	public boolean isKnownAuthor()
	{
		// An empty name counts as unknown, same as null.
		return author != null && author.length() > 0;
	}

	/**
	 * @return the author, <code>null</code> when unknown
	 */
	public String getAuthor()
	{
		return isKnownAuthor() ? author : null;
	}

	@Override
	public String toString()
	{
		return isKnownAuthor() ? author : "";
	}
}
