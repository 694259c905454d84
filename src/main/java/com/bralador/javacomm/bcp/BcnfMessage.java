/*
 * Base for BCNF messages: tags them with the BCNF module id and puts a one-byte command code in
 * front of the bytes a subclass supplies through bcnfPayload().
 */
package com.bralador.javacomm.bcp;

import java.nio.ByteBuffer;

public abstract class BcnfMessage extends BcpMessage {

    private BcnfCmd cmd;

    public BcnfCmd cmd() {
        return cmd;
    }

    protected BcnfMessage(BcpAddress src, BcnfCmd cmd) {
        super(src, ModuleId.BCNF);
        this.cmd = cmd;
    }

    /**
     * Reads the command byte right after the bytes the superclass constructor consumed, so the
     * order of these two steps must match the wire order.
     */
    protected BcnfMessage(BcpAddress src, ByteBuffer buffer) {
        super(src, buffer);
        this.cmd = BcnfCmd.from(buffer.get());
    }

    /**
     * Builds [cmd][subclass bytes], so a 3-byte bcnfPayload gives 4 bytes.
     */
    @Override
    protected byte[] getPayload() {
        byte[] bcnfPayload = bcnfPayload();
        byte[] payload = new byte[bcnfPayload.length + 1];
        payload[0] = cmd.cmd();
        System.arraycopy(bcnfPayload, 0, payload, 1, bcnfPayload.length);

        return payload;
    }

    protected byte[] bcnfPayload() {
        throw new RuntimeException("Method should be overriden");
    }

}
