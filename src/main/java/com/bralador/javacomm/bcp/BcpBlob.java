/*
 * Holds a byte blob and writes it as one length byte followed by the data; the buffer constructor
 * reads that same layout back.
 */
package com.bralador.javacomm.bcp;

import java.nio.ByteBuffer;

public class BcpBlob {

    private byte[] blob;

    /**
     * Copies the array, so later changes to the caller's array do not reach the blob.
     */
    public BcpBlob(byte[] data) {
        blob = new byte[data.length];
        System.arraycopy(data, 0, blob, 0, data.length);
    }

    public BcpBlob(ByteBuffer buffer) {
        // the length byte is unsigned, as written by blob()
        int size = buffer.get() & 0xFF;
        blob = new byte[size];
        buffer.get(blob);
    }

    public int size() {
        return blob.length;
    }

    /**
     * For example, the 3-byte blob {1,2,3} is written as {3,1,2,3}.
     */
    public byte[] blob() {
        // blob <length><values>
        byte[] values = new byte[blob.length + 1];
        values[0] = (byte) blob.length;
        System.arraycopy(blob, 0, values, 1, blob.length);

        return values;
    }

    @Override
    public String toString() {
        return String.format("[len=%d, blob: %s]", size(), BcpMessage.hexString(blob));
    }
}
