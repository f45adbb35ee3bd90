package org.brametro.janis.search;

/**
 * Base for one recognized item of a question; type and recognized text are required.
 */
public abstract class JSToken {
	private final JSTokenType type;
	private final String recognizedText;
	
	public JSToken(JSTokenType type, String recognizedText){
		if(type==null)throw new IllegalArgumentException("type is null");
		if(recognizedText==null)throw new IllegalArgumentException("recognizedText is null");
		this.type = type;
		this.recognizedText = recognizedText;
	}
	
	/**
	 * Implementations must have hashCode implemented
	 */
	public abstract boolean equals(Object other);

	public abstract int hashCode();
	/**
	 * Final so grouping by type cannot be changed by subclasses.
	 */
	public final JSTokenType getType() {
		return type;
	}
	/**
	 * Text from question that was transformed into this token.
	 */
	public String getRecognizedText(){
		return recognizedText;
	}
	/**
	 * Implementations must override toString and should have simplified implementations
	 */
	public abstract String toString();
}
