/*
 * Stores signed 8-bit values, read one byte at a time from the stream and returned unchanged as
 * bytes by asByteArray. The setters accept only -128 to 127. The array setter builds a replacement
 * array, so an out-of-range element leaves the stored values as they were.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreInt8 extends DataStoreBase {
    byte[] data;

    public DataStoreInt8(String name) {
        this(name, 1);
    }

    public DataStoreInt8(String name, int lengthIN) {
        super(name, lengthIN);
        data = new byte[lengthIN];
    }

    @Override
    public DataType type() {
        return DataType.INT8;
    }

    @Override
    public String valueAsString() {
        StringBuilder txt = new StringBuilder();
        if (length() > 1) {
            txt.append("[");
            // Array elements are printed as unsigned, so the bytes {-1, 5} show as [255, 5].
            for (byte elem : data) {
                txt.append(elem & 0xff); // Convert to unsigned!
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
        // A fresh array is filled and assigned only after every read, so the old values survive an
        // underflow.
        byte[] tmp = new byte[length()];
        for (int idx = 0; idx < length(); idx++) {
            tmp[idx] = stream.get();
        }
        data = tmp;
        return this;
    }

    @Override
    public int getInt8() {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public int[] getInt8Array() {
        // Requires two or more elements; single-element stores must use getInt8.
        assertIsArray();
        int[] arr = new int[length()];
        for( int idx = 0; idx < length(); idx++ ) {
            arr[idx] = data[idx];   // implicitly expanding type to int
        }
        return arr;
    }

    @Override
    public void setInt8(int val) {
        assertArrayLength(1);
        // Rejects values such as 128 or -129 before anything is written.
        if( val < Byte.MIN_VALUE || val > Byte.MAX_VALUE ) {
            throw new BmlException("BML value out of range for " + type() + ". Value =  "+
                    Integer.toString(val) );
        }
        // Mask then cast yields the same signed byte, e.g. -1 becomes 0xFF and then -1 again.
        data[0] = (byte)(val & 0x000000FF);
    }

    @Override
    public void setInt8Array(int[] val) {
        assertArrayLength(val.length);
        int idx = 0;
        // Elements are checked and stored in a temporary array, which replaces data only once all
        // values are in range.
        byte[] tmpData = new byte[val.length];
        for( int elem : val ) {
            if( elem < Byte.MIN_VALUE || elem > Byte.MAX_VALUE ) {
                throw new BmlException("BML value out of range for " + type() + ". Value =  "+
                        Integer.toString(elem) );
            }
            tmpData[idx++] = (byte)(elem & 0x000000FF);
        }
        data = tmpData;
    }

    @Override
    public byte[] asByteArray() {
        // Returns a copy, so callers can modify the result without changing the store.
        return Arrays.copyOf(data, data.length);
    }
}
