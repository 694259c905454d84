package com.bralador.javacomm.bml.model;

import com.bralador.bml.BmlNode;
import com.bralador.javacomm.bml.exception.ThorBmlException;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Represents device level thor configuration object, which can be serialized to BML (Binary Markup
 * Language) structure
 *
 */
public abstract class ThorConfigEntity implements Serializable {
	
    /**
     * Represents this configuration object as BML node. Note that if this configuration object is
     * part of larger structure it should not belong to other BML structure
     *
     * @return BML structure representing this configuration entity
     */
    public BmlNode toBml(){
    	// A null parent makes the returned node a standalone root.
    	return this.toBml(null);
    }
	
    /**
     * If this configuration object is to be written in pieces it should add branch to supplied BML
     * node.
     *
     * @param parentNode Parent node for current fragment
     * @return BML node representing this fragment
     */
	public abstract BmlNode toBml(BmlNode parentNode);

	@Override
	public String toString() {
		return toBml().toString();
	}

    /**
     * Creates configuration structure from BML tree.
     * @param thor BML node to read from
     * @throws ThorBmlException when the node has an unexpected tag
     */
	abstract void fromBml(BmlNode thor)
			throws ThorBmlException;

    /**
     * Checks whether configuration object is complete
     *
     * @return true when configuration is complete
     */
	public abstract boolean complete();

    /**
     * Returns simple description of configuration object.
     *
     * @return Simple description
     */
    public abstract String toSimpleString();

    /**
     * Widens each signed byte to its unsigned value, e.g. (byte)-1 becomes 255, so every entry
     * lies in 0..255 as BML uint8 arrays expect.
     */
    static int[] toIntArray(byte[] byteArray){
        int[] bytes = new int[byteArray.length];
        for (int i = 0; i < byteArray.length; i++)
            bytes[i] = (int)byteArray[i] & 0xFF;
        return bytes;
    }
    /**
     * Packs the UUID big-endian into 16 values, most significant half first; intArrayToUUID
     * reverses exactly this layout.
     */
    static int[] uuidToIntArray(UUID uuid){
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return toIntArray(bb.array());
    }

    /**
     * Expects 16 values. More than 16 overflows the buffer, fewer leave trailing zero bytes, and
     * each value is cut to its low byte.
     */
    public static UUID intArrayToUUID(int[] iArray) {
        ByteBuffer bb = ByteBuffer.allocate(16);
        for(int i : iArray)
            bb.put((byte)i);
        // Absolute reads at offsets 0 and 8 ignore the buffer position left behind by the puts.
        long high = bb.getLong(0);
        long low = bb.getLong(8);
        return new UUID(high, low);
    }
}
