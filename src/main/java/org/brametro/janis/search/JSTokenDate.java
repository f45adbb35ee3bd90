/*
 * Token for a year range parsed from the query, where either end may be open but not both.
 */
package org.brametro.janis.search;

public class JSTokenDate extends JSToken {
	private final Integer yearFrom;
	private final Integer yearTo;
	
	
	public JSTokenDate(String recognizedText, Integer yearFrom, Integer yearTo) {
		super(JSTokenType.DATE, recognizedText);
		if(yearFrom==null && yearTo==null)throw new IllegalArgumentException("Both yearFrom and yearTo are null");
		// Bounds may be equal; only a reversed range such as 2000 to 1990 is rejected.
		if(yearFrom!=null && yearTo!=null && yearFrom>yearTo)throw new IllegalArgumentException("yearFrom="+yearFrom+" > yearTo="+yearTo);
		this.yearFrom = yearFrom;
		this.yearTo = yearTo;
	}

	/**
	 * Equality and hash use only the two bounds, not the recognized text, so different wordings of
	 * one range are equal.
	 */
	public boolean equals(Object obj){
		if(obj==this)return true;
		if(!(obj instanceof JSTokenDate))return false;
		JSTokenDate other = (JSTokenDate)obj;
		return (yearFrom==null?other.yearFrom==null:yearFrom.equals(other.yearFrom)) && 
			(yearTo==null?other.yearTo==null:yearTo.equals(other.yearTo));
	}
	public int hashCode(){
		// Example: 1990 to 2000 hashes to 1990 + 13*2000 = 27990.
		return (yearFrom==null?0:yearFrom.hashCode()) + 13*(yearTo==null?0:yearTo.hashCode());
	}

	public Integer getYearFrom() {
		return yearFrom;
	}

	public Integer getYearTo() {
		return yearTo;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder("Date[");
		// Equal bounds print one year, Date[1990]; otherwise an open end stays blank, as in
		// Date[1990-] or Date[-2000].
		if(yearFrom!=null && yearTo!=null && yearFrom.equals(yearTo))sb.append(yearFrom);
		else{
			if(yearFrom!=null)sb.append(yearFrom);
			sb.append('-');
			if(yearTo!=null)sb.append(yearTo);
		}
		sb.append(']');
		return sb.toString();
	}
}
