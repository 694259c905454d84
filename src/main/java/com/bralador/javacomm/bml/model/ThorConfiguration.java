/*
 * Holds connection boxes and parlours, and converts the boxes to and from a BML_THOR_CONFIGURATION
 * node whose children must all be connection boxes. Parlours enter only through the add methods
 * and stay in memory, yet completeness requires at least one of them.
 */
package com.bralador.javacomm.bml.model;

import com.bralador.bml.BmlNode;
import com.bralador.bml.generated.BmlTag;
import com.bralador.javacomm.bml.exception.ThorBmlException;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ThorConnectionBox
 */
public class ThorConfiguration extends ThorConfigEntity {

    private List<ThorParlour> parlours = new ArrayList<>();
    private List<ThorConnectionBox> scbs = new ArrayList<>();

    public ThorConfiguration(){
    }

    /**
     * Starts from empty lists and then fills the boxes from the node; a wrong root tag or any
     * non-box child throws ThorBmlException.
     */
    public ThorConfiguration(BmlNode bml) throws ThorBmlException {
        this();
        fromBml(bml);
    }

    public void addScb(ThorConnectionBox scb) {
        scbs.add(scb);
    }
    
    public void addParlour(ThorParlour parlour) {
    	parlours.add(parlour);
    }

    public void addParlour(String uuid, int nr, int logicalNetwId, int nrMilkingPlaces, int nrScbs) {
    	ThorParlour parlour = new ThorParlour(uuid, logicalNetwId, nr, nrScbs, nrMilkingPlaces);
    	addParlour(parlour);
    }
    
	/**
	 * Returns the live list, so changes made by the caller are seen by this object.
	 */
	public List<ThorParlour> getParlours() {
		return parlours;
	}
    
	public List<ThorConnectionBox> getScbs(){
		return scbs;
	}
    
    @Override
    public BmlNode toBml(BmlNode parent) {

        // Parlours are not written here; only the connection boxes
        BmlNode thor = new BmlNode(null, BmlTag.BML_THOR_CONFIGURATION);

        for (ThorConnectionBox scb : scbs) {
            scb.toBml(thor);
        }

        return thor;
    }

    @Override
    public void fromBml(BmlNode thor) throws ThorBmlException {
        if (thor.getTagId() != BmlTag.BML_THOR_CONFIGURATION)
            throw new ThorBmlException("Wrong tag type");

        // Appends to the existing box list without clearing it, so calling this on an already
        // filled object adds the boxes a second time.
        for (BmlNode scbNode : thor.getChildList()) {
            scbs.add(new ThorConnectionBox(scbNode));
        }
    }

    @Override
    public boolean complete() {
    	// Example: two complete boxes and no parlour give false.
    	return scbs.size() > 0 && scbs.stream().allMatch(ThorConfigEntity::complete)
    			&& parlours.size() > 0;
    }

    @Override
    public String toSimpleString() {
        return "ThorConfiguration";
    }
}
