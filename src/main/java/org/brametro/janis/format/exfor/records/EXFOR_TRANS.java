/*
 * Holder for a TRANS system identifier record: a center identification character, a sequence
 * number and a date, plus free text kept by the superclass.
 */
package org.brametro.janis.format.exfor.records;

import java.util.Date;

public class EXFOR_TRANS extends EXFOR_SystemIdentifierRecord {

	private final Character centerIdentification;
	private final Integer sequenceNumber;
	private final java.util.Date date;
	
	/**
	 * The character and sequence number are wrapper types, so either can be null, and the Date
	 * reference is stored as passed.
	 */
	public EXFOR_TRANS(Character centerIdenfication, Integer sequenceNumber, java.util.Date date, String freeText) {
		super(freeText);
		this.centerIdentification = centerIdenfication;
		this.sequenceNumber = sequenceNumber;
		this.date = date;
	}
	
	public Character getCenterIdentification() {
		return centerIdentification;
	}
	
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	public java.util.Date getDate() {
		return date;
	}
}
