/*
 * Keeps one or more unsigned 32-bit values in a long array, since an int cannot hold values above
 * 2147483647. parse reads them from a ByteBuffer, and asByteArray writes four bytes each, lowest
 * byte first. The array getter returns a copy.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreUint32 extends DataStoreBase {
    long[] data;

    public DataStoreUint32(String name) {
        this(name, 1);
    }

    public DataStoreUint32(String name, int arrayLength) {
        super(name, arrayLength);
        data = new long[arrayLength];
    }

    @Override
    public DataType type() {
        return DataType.UINT32;
    }

    @Override
    public String valueAsString() {
        StringBuilder buffer = new StringBuilder();

        if (length() > 1) {
            buffer.append("[");
            for (long i : data) {
                buffer.append(Long.toString(i));
                buffer.append(", ");
            }
            // remove last comma
            buffer.delete(buffer.length() - 2, buffer.length()).append("]");
        } else {
            buffer.append(Long.toString(data[0]));
        }
        return buffer.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer inBuffer) {

        long[] tmpData = new long[length()];
        
        
        for (int i = 0; i < length(); i++) {
            // The mask undoes the sign of getInt, so 0xFFFFFFFF becomes 4294967295 rather than -1;
            // data is replaced only after all elements are read.
            tmpData[i] = ((long) inBuffer.getInt()) & 0xffffffffL;
        }

        data = tmpData;

        return this;
    }

    @Override
    public long getUint32() throws BmlException {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public long[] getUint32Array() throws BmlException {
        assertIsArray();
        long[] tmp = new long[length()];
        for (int i = 0; i < length(); i++) {
            tmp[i] = data[i];
        }

        return tmp;
    }

    @Override
    public void setUint32(long value) {
        assertArrayLength(1);
        data[0] = value;
    }

    @Override
    public void setUint32Array(long[] value) {
        assertArrayLength(value.length);
        // Copies the caller's array, so later changes to it do not reach this store.
        data = Arrays.copyOf(value, length());
    }

    @Override
    public byte[] asByteArray() {
        byte[] convBuffer = new byte[length*type().sizeOfType()];

        for (int i = 0; i < this.data.length; i++) {
            // Example: 0x01020304 becomes the bytes 04 03 02 01.
            convBuffer[i*4] = (byte) (this.data[i] & 0xff);
            convBuffer[i*4+1] = (byte) ((this.data[i] >> 8) & 0xff);
            convBuffer[i*4+2] = (byte) ((this.data[i] >> 16) & 0xff);
            convBuffer[i*4+3] = (byte) ((this.data[i] >> 24) & 0xff);
        }

        return convBuffer;
    }
}
