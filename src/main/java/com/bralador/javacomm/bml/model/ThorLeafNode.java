/*
 * Models a leaf node: a hardware device with a role, a LIN bus and communication address, and a
 * list of logical network memberships. It serializes to a BML_THOR_LEAF_NODE node whose own data
 * holds the role. The node's children are the hardware device, the LIN address and, when
 * non-empty, the logical network list, and the BML constructor reads the same layout back.
 * getParams extends the base device parameters with one indexed group per logical network plus the
 * initial LIN communication id.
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

public class ThorLeafNode extends ThorHardwareDevice {

    public static final int ROLE_MILK_CTRL_IO = 0;
    public static final int ROLE_MILK_CTRL_3_1 = 1;
    public static final int ROLE_GIO = 2;

    /**
     * Logical network membership with id and instance as uint16 and domain as uint8. networkPeers
     * starts at 0, is neither read nor written in BML, and nothing here changes it.
     */
    class LogicalNetworkNode implements Serializable{
        int id;
        int instance;
        int domain;
        int networkPeers = 0;

        LogicalNetworkNode(int id, int instance, int domain) {
            this.id = id;
            this.instance = instance;
            this.domain = domain;
        }

        LogicalNetworkNode(BmlNode bml) throws ThorBmlException {
            if (bml.getTagId() != BmlTag.BML_THOR_LOGICAL_NETWORK_NODE)
                throw new ThorBmlException("Wrong tag type");

            this.id = (int) bml.getDataStore("logicalNetworkId").getUint16();
            this.instance = (int) bml.getDataStore("logicalNetworkInstance").getUint16();
            this.domain = (int) bml.getDataStore("logicalNetworkDomain").getUint8();
        }

        void toBml(BmlNode parent) {
            BmlNode lnNode = new BmlNode(parent, BmlTag.BML_THOR_LOGICAL_NETWORK_NODE);
            lnNode.getDataStore("logicalNetworkId").setUint16(id);
            lnNode.getDataStore("logicalNetworkInstance").setUint16(instance);
            lnNode.getDataStore("logicalNetworkDomain").setUint8(domain);
        }
    }

    /**
     * The LIN defaults of 1 remain when a BML node has no LIN address child; the role is always
     * read from the node itself.
     */
    public int role = ROLE_MILK_CTRL_3_1;
    public int linCommId = 0x1;
    public int linBusId = 0x1;
    private List<LogicalNetworkNode> logicalNetworkNodeList;

    /**
     * Reads the role from this node's own data store before walking the children. Device fields
     * stay null unless a hardware device child appears, and any other unexpected child tag throws
     * ThorBmlException.
     */
    ThorLeafNode(BmlNode bml) throws ThorBmlException {
        if (bml.getTagId() != BmlTag.BML_THOR_LEAF_NODE)
            throw new ThorBmlException("Wrong tag type");

        logicalNetworkNodeList = new ArrayList<>();
        this.role = bml.getDataStore("leafRole").getUint8();

        List<BmlNode> leafNodeChildrenList = bml.getChildList();

        for (BmlNode childNode : leafNodeChildrenList) {
            switch (childNode.getTagId()) {
                case BML_THOR_HARDWARE_DEVICE:
                    super.fromBml(childNode);
                    break;
                case BML_THOR_LOGICAL_NETWORK_NODE_LIST:
                    // Replaces the list, so a later list child overrides an earlier one.
                    this.logicalNetworkNodeList = new ArrayList<>();
                    for (BmlNode logicalNetworkNode : childNode.getChildList()) {
                        logicalNetworkNodeList.add(new LogicalNetworkNode(logicalNetworkNode));
                    }
                    break;
                case BML_THOR_LIN_ADDRESS:
                    this.linBusId = (int) childNode.getDataStore("linBusId").getUint8();
                    this.linCommId = (int) childNode.getDataStore("linCommId").getUint8();
                    break;
                default:
                    throw new ThorBmlException("Unknown tag" + childNode.getTagId());
            }
        }

    }
    public ThorLeafNode(String uuid, int role, int linBusId, int linCommId, String descr) {
        super(uuid, descr);
        logicalNetworkNodeList = new ArrayList<>();
        this.role = role;
        this.linCommId = linCommId;
        this.linBusId = linBusId;
    }
    public void addLogicalNetwork(int id, int instance, int domain) {
        logicalNetworkNodeList.add(new LogicalNetworkNode(id,instance,domain));
    }
    @Override
    public BmlNode toBml(BmlNode parent) {
        BmlNode leafNode = new BmlNode(parent, BmlTag.BML_THOR_LEAF_NODE);
        leafNode.getDataStore("leafRole").setUint8(this.role);
        // The hardware child comes before the LIN address; the LIN address is always written,
        // while the network list is written only when it has entries.
        super.toBml(leafNode);
        BmlNode lin = new BmlNode(leafNode, BmlTag.BML_THOR_LIN_ADDRESS);
        lin.getDataStore("linBusId").setUint8(this.linBusId);
        lin.getDataStore("linCommId").setUint8(this.linCommId);
        if (!logicalNetworkNodeList.isEmpty()){
            BmlNode lnList =new BmlNode(leafNode, BmlTag.BML_THOR_LOGICAL_NETWORK_NODE_LIST);
            logicalNetworkNodeList.forEach((ln) -> {
                ln.toBml(lnList);
            });
        }

        return leafNode;
    }

    @Override
    public boolean complete() {
        // -1 acts as the unset marker for the role and both LIN ids; 0 counts as set.
        return super.complete() && this.role != -1 && this.linCommId != -1 && this.linBusId != -1;
    }

	@Override
	public String toString() {
		return toBml(null).toString();
	}

    @Override
    ThorApplicationParameters getParams(InputStream thorPropsFileInputStream) throws ThorParameterException {
        ThorApplicationParameters params = super.getParams(thorPropsFileInputStream);
        // Parameter names carry the list index: the first network sets
        // THOR_PARAM_COM_LOGICAL_NETWORK_0, ..._INSTANCE_0 and ..._PEERS_0, and the second sets
        // the same names ending in 1. The domain is not passed on.
        for(int i = 0; i < logicalNetworkNodeList.size(); i++) {
            LogicalNetworkNode lnn = logicalNetworkNodeList.get(i);
            String prefix = "THOR_PARAM_COM_LOGICAL_NETWORK_";
            String idParam = prefix + i;
            String instanceParam = prefix + "INSTANCE_" + i;
            String peersParam = prefix + "PEERS_" + i;

            params.setParameter(idParam, lnn.id);
            params.setParameter(instanceParam, lnn.instance);
            params.setParameter(peersParam, lnn.networkPeers);
        }
        // Only the comm id of the LIN address goes into the parameters.
        params.setParameter("THOR_PARAM_COM_INITIAL_LIN_COMM_ID", linCommId);
        
        return params;
    }
    
}
