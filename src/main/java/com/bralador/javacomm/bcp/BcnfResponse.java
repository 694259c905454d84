/*
 * Holds a BCNF response. After the command byte, its payload is a sequence id byte, an error code
 * byte and the subclass data from responseData().
 */
package com.bralador.javacomm.bcp;

import java.nio.ByteBuffer;

public abstract class BcnfResponse extends BcnfMessage {

    private final int seqId;
    private final KvErrorCode error;

    public int seqId() {
        return seqId;
    }

    public KvErrorCode error() {
        return error;
    }

    protected BcnfResponse(BcpAddress src, BcnfCmd cmd, int seqId, KvErrorCode error) {
        super(src, cmd);
        this.seqId = seqId;
        this.error = error;
    }

    /**
     * Reads fields in the same order bcnfPayload writes them, seqId then error. Each is read as an
     * unsigned value from 0 to 255 after the command byte.
     */
    protected BcnfResponse(BcpAddress src, ByteBuffer buffer) {
        super(src, buffer);
        this.seqId = buffer.get() & 0xFF;
        this.error = KvErrorCode.from(buffer.get() & 0xFF);
    }

    @Override
    protected byte[] bcnfPayload() {
        byte[] responseData = responseData();
        byte[] payload = new byte[responseData.length + 2];
        payload[0] = (byte) seqId;
        payload[1] = error.value();
        System.arraycopy(responseData, 0, payload, 2, responseData.length);
        return payload;
    }

    protected byte[] responseData() {
        throw new RuntimeException("Method should be overriden");
    }

    /**
     * Two responses match when command, sequence id and error are equal. Only a successful
     * response (NONE) also needs the rest of the message to match through the superclass
     * comparison. Two responses with the same error therefore count as equal even if their data
     * differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BcnfResponse)) {
            return false;
        }

        BcnfResponse rsp = (BcnfResponse) obj;
        if (rsp.cmd() != this.cmd() || rsp.seqId() != this.seqId() || rsp.error() != this.error()) {
            return false;
        }
        if (error == KvErrorCode.NONE) {
            // Compare data as well
            return super.equals(rsp);
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", seqId=" + seqId + ", error=" + error;
    }

}
