/*
 * Inserts a one-byte sequence id between the BCNF command byte and the request data that
 * subclasses supply through requestData().
 */
package com.bralador.javacomm.bcp;

public abstract class BcnfRequest extends BcnfMessage {

    private final int seqId;

    protected BcnfRequest(BcpAddress src, BcnfCmd cmd, int seqId) {
        super(src, cmd);
        this.seqId = seqId;
    }

    public int seqId() {
        return seqId;
    }

    @Override
    protected byte[] bcnfPayload() {
        byte[] requestData = requestData();
        byte[] payload = new byte[requestData.length + 1];
        // Only the low 8 bits are sent, so a seqId of 300 goes out as 0x2C (44).
        payload[0] = (byte) seqId;
        System.arraycopy(requestData, 0, payload, 1, requestData.length);
        return payload;
    }

    @Override
    public String toString() {
        return super.toString() + ", seqId=" + seqId;
    }

    protected byte[] requestData() {
        throw new RuntimeException("Method should be overriden");
    }

}
