/*
 * Identifies a parlour by logical network id and number, with an optional UUID, and maps these
 * three to a BML_THOR_PARLOUR node. The milking place and connection box counts are held only in
 * memory and are never written to or read from BML.
 */
package com.bralador.javacomm.bml.model;

import com.bralador.bml.BmlNode;
import com.bralador.bml.generated.BmlTag;
import com.bralador.javacomm.bml.exception.ThorBmlException;

import java.util.UUID;

public class ThorParlour extends ThorConfigEntity {

	private UUID uuid = null;
	private int logicalNetworkId;
	private int parlourNr;
	private int nrMilkingPlaces;
	private int nrScbs;
	
	public ThorParlour() {
	}
	
	public ThorParlour(BmlNode thor) throws ThorBmlException {
        fromBml(thor);
    }
	
	/**
	 * A null uuid string leaves uuid null, so toBml omits parlourUuid; any other string must be
	 * valid UUID text or UUID.fromString throws.
	 */
	public ThorParlour(String uuid, int logicalNetwId, int nr, int nrMilkingPlaces, int nrScb) {
		this.logicalNetworkId = logicalNetwId;
		this.parlourNr = nr;
		this.nrMilkingPlaces = nrMilkingPlaces;
		this.nrScbs = nrScb;
		this.uuid = uuid != null ? UUID.fromString(uuid) : null;
	}
	
	@Override
	public BmlNode toBml(BmlNode parent) {
		BmlNode parlour = new BmlNode(parent, BmlTag.BML_THOR_PARLOUR);
		parlour.getDataStore("parlourNumber").setUint8(parlourNr);
		parlour.getDataStore("logicalNetworkId").setUint16(logicalNetworkId);
		if(uuid != null) 
		parlour.getDataStore("parlourUuid").setUint8Array(uuidToIntArray(uuid));

		return parlour;
	}

	@Override
	public void fromBml(BmlNode thor) throws ThorBmlException {
		if (thor.getTagId() != BmlTag.BML_THOR_PARLOUR)
            throw new ThorBmlException("Wrong tag type");
		parlourNr = (int) thor.getDataStore("parlourNumber").getUint8();
		logicalNetworkId = (int) thor.getDataStore("logicalNetworkId").getUint16();
		uuid = intArrayToUUID(thor.getDataStore("parlourUuid").getUint8Array());
	}

	@Override
	public boolean complete() {
		// No field is required, so a parlour always counts as complete.
		return true;
	}
	
	public int getNr() {
		return parlourNr;
	}
	
	public int getLogicalNetwId() {
		return logicalNetworkId;
	}

	@Override
	public boolean equals(Object other) {
		// Equality ignores the UUID and the counts: the same logical network id and number mean
		// equal. hashCode mixes the same two values, so id 5 and number 2 give 157.
		if(other == null || !(other instanceof ThorParlour))
			return false;
		ThorParlour otherParlour = (ThorParlour) other;
		return otherParlour.getLogicalNetwId() == this.logicalNetworkId &&
				otherParlour.getNr() == this.parlourNr;
	}

	@Override
	public int hashCode() {
		return 31 * logicalNetworkId + parlourNr;
	}

	@Override
	public String toSimpleString() {
		return "Parlour";
	}
}
