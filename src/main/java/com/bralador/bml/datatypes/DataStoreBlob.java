/*
 * Represents a BML BLOB that can only hold a single value: the two-argument constructor throws for
 * any length, parse always throws, and asByteArray returns a copy of a one-byte data array.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataStoreBlob extends DataStoreBase {
    private byte[] data = new byte[1];

    public DataStoreBlob(String name) {
        super(name,1);
    }
    public DataStoreBlob(String name, int lengthIN) {
        // Java requires the super call to come first, so the store is initialised with length 1
        // before the constructor rejects the call, whatever lengthIN is.
        super(name,1);
        throw new BmlException( "BML type BLOB does not support arrays (length > 1)" );
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer stream) {
        throw new BmlException( "Parse error, BML type BLOB not (yet) supported in Java" );
    }

    @Override
    public DataType type() { return DataType.BLOB; }

    @Override
    public byte[] asByteArray() { return Arrays.copyOf(data, data.length); }
}
