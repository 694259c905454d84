/*
 * Stores signed 16-bit values, reading them from the stream in the stream's own byte order and
 * writing them out little-endian. The setters reject values outside -32768 to 32767 before
 * storing. The array setter swaps in the new array only after every element passes, so a failed
 * call leaves the old values untouched.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataStoreInt16 extends DataStoreBase {
    short[] data;

    public DataStoreInt16(String name) {
        this(name, 1);
    }

    public DataStoreInt16(String name, int lengthIN) {
        super(name, lengthIN);
        data = new short[lengthIN];
    }

    @Override
    public DataType type() {
        return DataType.INT16;
    }

    @Override
    public String valueAsString() {
        StringBuilder txt = new StringBuilder();
        if (length() > 1) {
            txt.append("[");
            for (short elem : data) {
                txt.append(elem);
                txt.append(", ");
            }
            txt.delete(txt.length() - 2, txt.length()).append("]");
        } else {
            txt.append(data[0]);
        }
        return txt.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer stream) {
        short[] tmp = new short[length()];
        for (int idx = 0; idx < length(); idx++) {
            // getShort uses whatever byte order the caller set on the stream; the little-endian
            // output of asByteArray plays no part in reading.
            tmp[idx] = stream.getShort();
         }
        data = tmp;
        return this;
    }

    @Override
    public int getInt16() throws BmlException {
        // Single-value access requires length exactly 1.
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public int[] getInt16Array()  throws BmlException {
        assertIsArray();
        int[] arr = new int[length()];
        for( int idx = 0; idx < length(); idx++ ) {
            arr[idx] = data[idx];   // implicitly expanding type to int
        }
        return arr;
    }

    @Override
    public void setInt16(int val)  throws BmlException {
        assertArrayLength(1);
        // The range check comes before the write, so 40000 throws and the stored value stays
        // unchanged.
        if( val < Short.MIN_VALUE || val > Short.MAX_VALUE ) {
            throw new BmlException("BML value out of range for " + type() + ". Value =  "+
                    Integer.toString(val) );
        }
        // The mask keeps the low 16 bits and the cast restores the sign, so -1 becomes 0xFFFF and
        // is stored as -1 again.
        data[0] = (short)(val & 0x0000FFFF);
    }

    @Override
    public void setInt16Array(int[] val)  {
        // Throws before any element is examined if the array length differs from the store's
        // length.
        assertArrayLength(val.length);
        int idx = 0;
        // Elements are checked and stored in a temporary array, which replaces data only once all
        // values are in range.
        short[] tmpData = new short[val.length];
        for( int elem : val ) {
            if( elem < Short.MIN_VALUE || elem > Short.MAX_VALUE ) {
                throw new BmlException("BML value out of range for " + type() + ". Value =  "+
                        Integer.toString(elem) );
            }
            tmpData[idx++] = (short)(elem & 0x0000FFFF);
        }
        data = tmpData;
    }

    @Override
    public byte[] asByteArray() {
        // One putShort per element, so the value 0x1234 is emitted as bytes 0x34 then 0x12.
        ByteBuffer buf = ByteBuffer.wrap(new byte[length*type().sizeOfType()]);
        buf.order(ByteOrder.LITTLE_ENDIAN); // Must be little endian
        for( short elem : data ) {
            buf.putShort(elem);
        }
        return buf.array();
    }
}
