/*
 * Keeps one or more unsigned 8-bit values as raw Java bytes and exposes them as ints from 0 to
 * 255. Reading masks each byte with 0xff to undo Java's signed byte. Setters reject values outside
 * 0 to 255 before storing the low eight bits, and asByteArray returns a copy of the stored bytes
 * unchanged.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreUint8 extends DataStoreBase {
    byte[] data;

    public DataStoreUint8(String name) {
        this(name, 1);
    }

    public DataStoreUint8(String name, int arrayLength) {
        super(name, arrayLength);
        data = new byte[arrayLength];
    }

    @Override
    public DataType type() {
        return DataType.UINT8;
    }

    @Override
    public String valueAsString() {
        StringBuilder buffer = new StringBuilder();

        if (length() > 1) {
            buffer.append("[");
            for (byte i : data) {
                // The mask turns the signed byte back into the range 0 to 255, e.g. byte -1 prints
                // as 255.
                buffer.append(Short.toString((short) (i & 0xff)));
                buffer.append(", ");
            }
            // remove last comma
            buffer.delete(buffer.length() - 2, buffer.length()).append("]");
        } else {
            buffer.append(Short.toString((short) (data[0] & 0xff)));
        }
        return buffer.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer inBuffer) {
        byte[] tmpData = new byte[length()];

        for (int i=0; i < length(); i++) {
            // Each element takes one byte, read into a temporary array that replaces data only
            // after all elements are read.
            tmpData[i] = inBuffer.get();
        }
        data = tmpData;

        return this;
    }

    @Override
    public int getUint8() throws BmlException {
        assertArrayLength(1);
        // Example: 200 is stored as byte -56 and comes back here as 200.
        return data[0] & 0xff;        
    }

    @Override
    public int[] getUint8Array() throws BmlException {
        assertIsArray();
        int[] tmp = new int[length()];
        for (int i=0; i < length(); i++) {
            tmp[i] = data[i] & 0xff;
        }

        return tmp;
    }

    @Override
    public void setUint8(int value) throws BmlException{
        assertArrayLength(1);
        if (value < 0 || value > 255) {
            throw new BmlException("BML value out of range for " + type() + ". " +
                    "Value =  " + Integer.toString(value));
        }
        data[0] = (byte)(value&0xff);
    }

    @Override
    public void setUint8Array(int[] value) {
        assertArrayLength(value.length);
        int tmpCnt = 0;
        // Elements are checked and stored in a temporary array, which replaces data only once all
        // values are in range.
        byte[] tmpData = new byte[value.length];
        for (int cnt : value) {
            if (cnt < 0 || cnt > 255) {
                throw new BmlException("BML value out of range for " + type() + ". " +
                        "Value =  " + Integer.toString(cnt));
            }
            tmpData[tmpCnt++] = (byte)(cnt&0xff);
        }
        data = tmpData;
    }

    @Override
    public byte[] asByteArray() {        
        // Returns a copy so callers cannot alter the stored bytes through the result.
        return Arrays.copyOf(this.data, this.data.length);        
    }
}
