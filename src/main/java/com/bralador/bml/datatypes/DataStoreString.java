/*
 * Holds one or more text values and converts them between Java strings and a byte form in which
 * each value is UTF-8 followed by a zero byte. parse fills the array from a ByteBuffer, and
 * asByteArray writes the same layout back. The single-value getter and setter are guarded by
 * assertArrayLength(1).
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class DataStoreString extends DataStoreBase {
    /**
     * There is one slot per array element, sized at construction; parse overwrites entries in
     * place, and a slot left null is written as just the zero terminator.
     */
    String[] data;

    public DataStoreString(String name) {
        this(name, 1);
    }

    public DataStoreString(String name, int arrayLength) {
        super(name, arrayLength);
        data = new String[arrayLength];
    }

    @Override
    public DataType type() {
        return DataType.STRING;
    }

    @Override
    public String valueAsString() {
        StringBuilder buffer = new StringBuilder();

        // Several elements are shown as a bracketed list, e.g. "a" and "b" give "[a, b]" once the
        // trailing ", " is cut; a single element is appended bare, and a null one shows as "null".
        if (length() > 1) {
            buffer.append("[");
            for (String s : data) {
                buffer.append(s);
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
    public DataStoreBase parse(BmlNode node, ByteBuffer inBuffer) throws BmlException {

        for (int i=0; i < this.length(); i++) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            try {
                byte b;
                // Bytes are collected up to, but not including, the zero terminator, so 'h','i',0
                // yields "hi" and leaves the buffer just past the zero; running out of bytes first
                // raises BmlException.
                do {
                    b = inBuffer.get();
                    if (b != 0) { // 0 is c-string terminator char
                        bo.write(b);
                    }
                } while (b != 0);
            } catch (BufferUnderflowException ex) {
                throw new BmlException("Unexpected end of string", ex);
            }
            try {
                data[i] = new String(bo.toByteArray(), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new BmlException("Encoding problem", ex);
            }
        }

        return this;
    }

    @Override
    public String getString() {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public void setString(String value) throws BmlException {
        assertArrayLength(1);
        data[0] = value;
    }

    @Override
    public byte[] asByteArray() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            for (String str : data)
            {
                // each string is written as a zero-terminated c-string
                if (str != null) {
                    os.write(str.getBytes(Charset.forName("UTF-8")));
                }
                os.write(0);
            }
        } catch (IOException ex) {
            throw new BmlException("Could not convert to bytearray: "+toString(),ex);
        }
        return os.toByteArray();
    }


}
