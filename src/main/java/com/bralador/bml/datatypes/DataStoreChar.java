/*
 * Holds one or more raw bytes for the BML CHAR type and exposes them through the int8 accessors,
 * which test length directly instead of calling the base assert helpers. parse replaces the whole
 * array from the stream, and valueAsString prints each byte as a signed decimal number.
 * asByteArray copies the bytes into a buffer sized from length and the type's width.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;

public class DataStoreChar extends DataStoreBase {
    byte[] data;

    public DataStoreChar(String name) {
        this(name, 1);
    }

    public DataStoreChar(String name, int lengthIN) {
        super( name, lengthIN );
        data = new byte[lengthIN];
    }

    @Override
    public DataType type() {
        return DataType.CHAR;
    }

    @Override
    public String valueAsString() {
        StringBuilder txt = new StringBuilder();
        if( length() > 1 ) {
            txt.append( "[");
            for( byte elem : data ) {
                txt.append( elem );
                txt.append( ", ");
            }
            txt.delete( txt.length()-2, txt.length()).append( "]" );
        } else {
            txt.append( data[0] );
        }
        return txt.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer stream) {
        // Fills a fresh array and swaps it in only after all reads succeed, so a
        // BufferUnderflowException partway through leaves the previous values intact.
        byte[] tmp = new byte[length()];
        for (int idx = 0; idx < length(); idx++) {
            tmp[idx] = stream.get();
        }
        data = tmp;
        return this;
    }

    @Override
    public int getInt8() throws BmlException {
        if( length() != 1 ) {
            throw new BmlException("Bml Parser. " + toString() +
                    ". Unexpected request for single char. Data item is array.");
        }
        return data[0];
    }

    @Override
    public int[] getInt8Array() throws BmlException {
        // Requires at least two elements, the same rule assertIsArray applies in the other stores.
        if( length() <= 1 ) {
            throw new BmlException("Bml Parser. " + toString() +
                    ". Unexpected request for char Array. Data item isn't array.");
        }
        int[] arr = new int[length()];
        for( int idx = 0; idx < length(); idx++ ) {
            arr[idx] = data[idx];   // implicitly expanding type to int
        }
        return arr;
    }

    @Override
    public void setInt8(int val) {
        // Keeps only the low 8 bits, so 300 is stored as 44 and 200 reads back as -56.
        data[0] = (byte)val;
    }

    @Override
    public byte[] asByteArray() {
        // Copies element by element into the front of a buffer whose size is length times the CHAR
        // width.
        byte[] arr = new byte[length*type().sizeOfType()];
        for( int idx =0; idx < data.length; idx++ ) {
            arr[idx] = data[idx];
        }
        return arr;
    }
}
