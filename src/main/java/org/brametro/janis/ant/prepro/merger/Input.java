/*
 * Holds one source entry for a MERGER run: a file pattern plus an optional lower bound (from,
 * fromMf, fromMt) and upper bound (to, toMf, toMt). Merger writes any null lower part as 0, and
 * null upper parts as 9999, 99 and 999.
 */
package org.brametro.janis.ant.prepro.merger;

public class Input
{
	private Integer from;
	private Integer fromMf;
	private Integer fromMt;
	private Integer to;
	private Integer toMf;
	private Integer toMt;
	private String filePattern;

	public Integer getFrom()
	{
		return from;
	}

	public void setFrom(Integer from)
	{
		this.from = from;
	}

	public Integer getFromMf()
	{
		return fromMf;
	}

	public void setFromMf(Integer fromMf)
	{
		this.fromMf = fromMf;
	}

	public Integer getFromMt()
	{
		return fromMt;
	}

	public void setFromMt(Integer fromMt)
	{
		this.fromMt = fromMt;
	}

	public Integer getTo()
	{
		return to;
	}

	public void setTo(Integer to)
	{
		this.to = to;
	}

	public Integer getToMf()
	{
		return toMf;
	}

	public void setToMf(Integer toMf)
	{
		this.toMf = toMf;
	}

	public Integer getToMt()
	{
		return toMt;
	}

	public void setToMt(Integer toMt)
	{
		this.toMt = toMt;
	}

	public String getFilePattern()
	{
		return filePattern;
	}

	/**
	 * Stores the pattern that Merger evaluates against the current input tape to get this entry's
	 * source path.
	 */
	public void setFile(String filePattern)
	{
		this.filePattern = filePattern;
	}
}
