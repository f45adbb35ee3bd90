package org.brametro.janis.view.plot;

/** Defines a type of scale for a Scale in the drawingarea */

public enum ScaleType{
    LIN_SCALE, LOG_SCALE, LIN_INT_SCALE;

    @Override
    public String toString(){
	switch(this){
	case LIN_SCALE:
	    // LIN_INT_SCALE shows as "Lin" like LIN_SCALE, so this text cannot tell them apart; use
	    // code() to store a type.
	    return "Lin";
	case LOG_SCALE:
	    return "Log";
	case LIN_INT_SCALE:
	    return "Lin";
	default:
	    throw new IllegalStateException("Unexpected ScaleType : " + this);
	}
    }

    /** Returns a String code to store this ScaleType in a file.
     * The decode method is the reverse operation. */

    public String code(){
	switch(this){
	case LIN_SCALE:
	    return "lin";
	case LOG_SCALE:
	    return "log";
	case LIN_INT_SCALE:
	    return "lin_int";
	default:
	    throw new IllegalStateException("Unexpected ScaleType : " + this);
	}
    }

    /** Returns a ScaleType from its string code */

    public static ScaleType decode(String str){
	// Only exact lower-case codes match; null, other cases or unknown text throw
	// IllegalArgumentException.
	if ("lin".equals(str)) return LIN_SCALE;
	if ("log".equals(str)) return LOG_SCALE;
	if ("lin_int".equals(str)) return LIN_INT_SCALE;
	throw new IllegalArgumentException("Unexpected ScaleType : ["+str+"]");
    }
}
