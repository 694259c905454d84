/*
 * Keeps one or more unsigned 16-bit values in an int array. It reads them from a ByteBuffer and
 * writes them as two bytes each, low byte first. Setters reject values outside 0 to 65535, and the
 * array getter hands out a copy, so stored values change only through parse or the setters.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreUint16 extends DataStoreBase {
    int[] data;

    public DataStoreUint16(String name) {
        this(name, 1);
    }

    public DataStoreUint16(String name, int arrayLength) {
        super(name, arrayLength);
        data = new int[arrayLength];
    }

    @Override
    public DataType type() {
        return DataType.UINT16;
    }

    @Override
    public String valueAsString() {
        StringBuilder buffer = new StringBuilder();

        if (length() > 1) {
            buffer.append("[");
            for (int i : data) {
                buffer.append(i);
                buffer.append(", ");
            }
            // remove last comma
            buffer.delete(buffer.length() - 2, buffer.length()).append("]");
        } else {
            buffer.append(data[0]);
        }
        return buffer.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer inBuffer) {
        int[] tmpData = new int[length()];

        for (int i=0; i < length(); i++) {
            // getShort is signed, so the mask restores the unsigned value, e.g. 0xFFFF reads as -1
            // and becomes 65535; the result replaces data only after every element has been read.
            tmpData[i] = ((int)inBuffer.getShort()) & 0xffff;
        }
        data = tmpData;

        return this;
    }

    @Override
    public int getUint16() throws BmlException {
        assertArrayLength(1);
        return data[0];
    }


    @Override
    public int[] getUint16Array() throws BmlException {
        assertIsArray();
        int[] array = new int[length()];
        for (int i=0; i < length(); i++) {
            array[i] = data[i];
        }
        return array;
    }

    @Override
    public void setUint16(int value) {
        assertArrayLength(1);
        if (value < 0 || value > 65535) {
            throw new BmlException("BML value out of range for " + type() + ". " +
                    "Value =  " + Integer.toString(value));
        }
        data[0] = value;
    }

    @Override
    public void setUint16Array(int[] value) {
        assertArrayLength(value.length);
        // All elements are checked before any is copied, so an out-of-range entry leaves the
        // current data unchanged.
        for (int cnt : value) {
            if (cnt < 0 || cnt > 65535) {
                throw new BmlException("BML value out of range for " + type() + ". " +
                        "Value =  " + Integer.toString(cnt));
            }
        }
        data = Arrays.copyOf(value, length());
    }

    @Override
    public byte[] asByteArray() {
        byte[] convBuffer = new byte[length*type().sizeOfType()];

        for (int i = 0; i < this.data.length; i++) {
            // The buffer holds two bytes per element; for example, 0x1234 is written as 0x34 then
            // 0x12.
            convBuffer[i*2] = (byte) (this.data[i] & 0xff);
            convBuffer[i*2+1] = (byte) ((this.data[i] >> 8) & 0xff);
        }

        return convBuffer;
    }
}
