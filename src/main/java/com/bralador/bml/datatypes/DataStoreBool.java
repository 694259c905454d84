/*
 * Stores one or more booleans, read from the stream one byte each and written back as bytes of 1
 * or 0, with the single-value and array accessors guarded by the base-class length checks.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreBool extends DataStoreBase {
    boolean[] data;

    public DataStoreBool(String name) {
        this(name,1);
    }

    public DataStoreBool(String name, int lengthIN) {
        super( name, lengthIN );
        data = new boolean[lengthIN];
    }

    @Override
    public DataType type() {
        return DataType.BOOL;
    }

    @Override
    public String valueAsString() {
        StringBuilder txt = new StringBuilder();
        if( length() > 1 ) {
            txt.append( "[");
            for( boolean elem : data ) {
                txt.append( elem );
                txt.append( ", ");
            }
            // Removes the trailing comma and space left by the loop before closing the bracket,
            // giving text such as [true, false].
            txt.delete( txt.length()-2, txt.length()).append( "]" );
        } else {
            txt.append( data[0] );
        }
        return txt.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer stream) {
        for( int idx = 0; idx < length(); idx++ ) {
            // Any nonzero byte counts as true, so 0x02 and 0xFF both read as true.
            data[idx] = (stream.get() != 0);
        }
        return this;
    }

    @Override
    public boolean getBoolean() {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public boolean[] getBooleanArray() {
        assertIsArray();
        // Returns a copy, so callers cannot change the stored values through the result.
        return Arrays.copyOf(data, length());
    }

    @Override
    public void setBoolean(boolean val) {
        assertArrayLength(1);
        data[0] = val;
    }

    @Override
    public void setBooleanArray(boolean[] val)  {
        assertArrayLength(val.length);
        // Keeps a copy rather than the caller's array; the length check above makes the copy
        // exactly length elements.
        data = Arrays.copyOf(val, length());
    }

    @Override
    public byte[] asByteArray() {
        // The buffer is sized from length and the type's byte width, then one byte is set per
        // element from the start, so {true, false} sets the first two bytes to 1 and 0.
        byte[] arr = new byte[length*type().sizeOfType()];
        for( int idx =0; idx < data.length; idx++ ) {
            arr[idx] = (data[idx]) ? (byte)1 : (byte)0;
        }
        return arr;
    }
}
