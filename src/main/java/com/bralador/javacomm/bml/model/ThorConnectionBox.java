/*
 * Models a connection box: a hardware device that also owns leaf nodes, milking places and an
 * optional parlour, and round-trips them through a BML_THOR_CONNECTION_BOX node. toBml writes the
 * hardware device child first, then the parlour, the leaf node list and the milking configuration,
 * each only when present. fromBml accepts these children in any order and rejects any other tag.
 * Leaf nodes and milking places come from the add methods or are replaced wholesale by fromBml.
 */
package com.bralador.javacomm.bml.model;

import com.bralador.bml.BmlNode;
import com.bralador.bml.generated.BmlTag;
import com.bralador.javacomm.bml.exception.ThorBmlException;
import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThorConnectionBox extends ThorHardwareDevice {
    public static final int FEED_SYS_CONN = 2;
    public static final int GATE_SYS_CONN = 3;
    public static final int ID_SYS_CONN = 1;
    public static final int MILK_SYS_CONN = 0;
    private ThorParlour parlour;

    /**
     * Milking place record written as a BML_THOR_MILKING_PLACE node: number, row and gang as
     * uint8, and logical network id as uint16.
     */
    class ThorMilkingPlace implements Serializable{
        int nr;
        int rowNr;
        int gangNr;
        int lnid;

        ThorMilkingPlace(int nr, int rowNr, int gangNr, int lnid) {
            this.nr = nr;
            this.rowNr = rowNr;
            this.gangNr = gangNr;
            this.lnid = lnid;
        }
        /**
         * Reads the four values back from the data stores that toBml fills, without checking the
         * node's tag.
         */
        ThorMilkingPlace(BmlNode bml){
            nr = (int) bml.getDataStore("milkingPlaceNumber").getUint8();
            rowNr = (int) bml.getDataStore("rowNumber").getUint8();
            gangNr = (int) bml.getDataStore("gangNumber").getUint8();
            lnid = (int) bml.getDataStore("logicalNetworkId").getUint16();
        }

        BmlNode toBml(BmlNode parent) {
            BmlNode mpNode = new BmlNode(parent, BmlTag.BML_THOR_MILKING_PLACE);
            mpNode.getDataStore("milkingPlaceNumber").setUint8(nr);
            mpNode.getDataStore("rowNumber").setUint8(rowNr);
            mpNode.getDataStore("gangNumber").setUint8(gangNr);
            mpNode.getDataStore("logicalNetworkId").setUint16(lnid);

            return mpNode;
        }
    }

    private List<ThorLeafNode> leafNodes;
    private List<ThorMilkingPlace> milkingPlaceList;

    public ThorConnectionBox(String uuid, String descr){
        super(uuid, descr);
        leafNodes = new ArrayList<>();
        milkingPlaceList = new ArrayList<>();
    }

    /**
     * The implicit no-argument super constructor leaves the device fields null until a hardware
     * device child is read. The lists are created before fromBml, so a node lacking those children
     * yields empty lists rather than null.
     */
    ThorConnectionBox(BmlNode bml) throws ThorBmlException {
        leafNodes = new ArrayList<>();
        milkingPlaceList = new ArrayList<>();
        fromBml(bml); }

    /**
     * The parlour is optional; toBml writes it only when one has been set.
     */
    public void setParlour(ThorParlour parlour){
        this.parlour = parlour;
    }
    public ThorParlour getParlour(){
        return parlour;
    }

    public void addMilkingPlace(int nr, int rowNr, int gangNr, int lnid){
    	this.milkingPlaceList.add(new ThorMilkingPlace(nr,rowNr,gangNr,lnid));
    }

    @Override
    public void fromBml(BmlNode scb) throws ThorBmlException {
        if(scb.getTagId() != BmlTag.BML_THOR_CONNECTION_BOX)
            throw new ThorBmlException("Wrong tag type");

        List<BmlNode> scbChildrenList = scb.getChildList();

        for (BmlNode childNode : scbChildrenList) {
            switch(childNode.getTagId()) {
                case BML_THOR_HARDWARE_DEVICE:
                    super.fromBml(childNode);
                    break;
                case BML_THOR_LEAF_NODE_LIST:
                    List<BmlNode> leafList = childNode.getChildList();
                    // A new list replaces any earlier one, so a second leaf list child overrides
                    // the first instead of merging with it.
                    this.leafNodes = new ArrayList<>();
                    for (BmlNode leafNode : leafList) {
                        this.leafNodes.add(new ThorLeafNode(leafNode));
                    }
                    break;
                case BML_THOR_LOGICAL_CONFIGURATION_MILKING:
                    // The milking places sit in a BML_THOR_MILKING_PLACE_LIST, as toBml writes them.
                    List<BmlNode> placeLists = childNode.getChildList();
                    this.milkingPlaceList = new ArrayList<ThorMilkingPlace>();
                    // Each child is a place list whose own children are the milking places; every
                    // place of every list is collected into one flat list.
                    for (BmlNode placeList : placeLists) {
                        for (BmlNode milkingPlace : placeList.getChildList()) {
                            this.milkingPlaceList.add(new ThorMilkingPlace(milkingPlace));
                        }
                    }
                    break;
                case BML_THOR_PARLOUR:
                	setParlour(new ThorParlour(childNode));
                	break;
                default:
                    throw new ThorBmlException("Uknown tag in connection box: " + childNode.getTagId());
            }

        }
    }

    @Override
    public BmlNode toBml(BmlNode parent) {
        BmlNode scb = new BmlNode(parent, BmlTag.BML_THOR_CONNECTION_BOX);
        // Written before the optional children; the hardware node always appears but holds data
        // only when the device is complete.
        super.toBml(scb);
        if(parlour != null)
        	parlour.toBml(scb);

        if (!leafNodes.isEmpty()){
            // serialize leaf nodes
            BmlNode leafNodeList = new BmlNode(scb, BmlTag.BML_THOR_LEAF_NODE_LIST);
            for(ThorLeafNode leafNode : leafNodes)
                leafNode.toBml(leafNodeList);
        }
        // Places go two levels down, under a milking configuration and then a place list, matching
        // the nested loop in fromBml.
        if(!milkingPlaceList.isEmpty()){
            BmlNode milkingRow = new BmlNode(scb, BmlTag.BML_THOR_LOGICAL_CONFIGURATION_MILKING);
            BmlNode placeList = new BmlNode(milkingRow, BmlTag.BML_THOR_MILKING_PLACE_LIST);
            for(ThorMilkingPlace milkingPlace : milkingPlaceList)
                milkingPlace.toBml(placeList);
        }
        return scb;
    }

    @Override
    public boolean complete() {
        return super.complete();
    }
    
    public void addLeafNode(ThorLeafNode node){
    	this.leafNodes.add(node);
    }
    
    /**
     * Adds no parameters of its own; the result is the base device parameters.
     */
    @Override
    ThorApplicationParameters getParams(InputStream is) throws ThorParameterException {
    	return super.getParams(is);
    }
}
