/*
 * Stores signed 32-bit values. parse reads them in the stream's byte order into a fresh array, the
 * getters and setters check length through the base helpers, and asByteArray writes the values
 * little-endian. Since int already covers the full range, the setters store values unchanged with
 * no range test.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataStoreInt32 extends DataStoreBase {
    int[] data;

    public DataStoreInt32(String name) {
        this(name, 1);
    }

    public DataStoreInt32(String name, int lengthIN) {
        super(name, lengthIN);
        data = new int[lengthIN];
    }

    @Override
    public DataType type() {
        return DataType.INT32;
    }

    @Override
    public String valueAsString() {
        StringBuilder txt = new StringBuilder();
        if (length() > 1) {
            txt.append("[");
            for (int elem : data) {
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
        int[] tmp = new int[length()];
        for (int idx = 0; idx < length(); idx++) {
            // Reads into a temporary array first, so an underflow midway leaves data as it was.
            tmp[idx] = stream.getInt();
        }
        data = tmp;
        return this;
    }

    @Override
    public int getInt32() throws BmlException {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public int[] getInt32Array()  throws BmlException {
        assertIsArray();
        // Copied element by element, so the caller gets its own array.
        int[] arr = new int[length()];
        for( int idx = 0; idx < length(); idx++ ) {
            arr[idx] = data[idx];
        }
        return arr;
    }

    @Override
    public void setInt32(int val) {
        assertArrayLength(1);
        data[0] = val;
    }

    @Override
    public void setInt32Array(int[] val) {
        assertArrayLength(val.length);
        // Stores a copy, so later changes to the caller's array do not reach this store.
        data = Arrays.copyOf(val, length());
    }

    @Override
    public byte[] asByteArray() {
        // Each int becomes four little-endian bytes, so 1 is written as 01 00 00 00.
        ByteBuffer buf = ByteBuffer.wrap(new byte[length*type().sizeOfType()]);
        buf.order(ByteOrder.LITTLE_ENDIAN); // Must be little endian
        for( int elem : data ) {
            buf.putInt(elem);
        }
        return buf.array();
    }
}
