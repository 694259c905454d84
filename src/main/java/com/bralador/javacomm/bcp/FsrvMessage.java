package com.bralador.javacomm.bcp;

import java.nio.ByteBuffer;

/**
 * This is used to transmit data from/to a filesystem.
 * <p>Each message is sent along with a sequence number, so received response can be
 * matched with the request sent.
 */
public abstract class FsrvMessage extends BcpMessage {
  public static final int READ = 0;
  public static final int WRITE = 1;

  private FsrvCmd cmd;
  private final int seqId;

  /**
   * Builds a message to send. seqId goes out as one byte, so only its low 8 bits count: 256 is
   * sent as 0.
   */
  protected FsrvMessage(BcpAddress receiver, FsrvCmd cmd, int seqId) {
    super(receiver, ModuleId.FSRV);
    this.seqId =  seqId;
    this.cmd = cmd;
  }

  /**
   * The superclass reads its header from bb first. The next two bytes must be the command and then
   * the sequence byte, in the order getPayload writes them.
   */
  protected FsrvMessage(BcpAddress address, ByteBuffer bb) {
    super(address, bb);
    cmd = FsrvCmd.from(bb.get());
    // Read unsigned so a received sequence is 0..255 and can be compared with the low byte of a
    // sent seqId.
    seqId = bb.get() & 0xff;
  }

  /**
   * The command type.
   * 
   * @return the command type
   */
  public FsrvCmd cmd() {
    return cmd;
  }

  /**
   * The unique sequence ID.
   * 
   * @return the sequence identifier
   */
  public int seqId() {
    return seqId;
  }

  /** {@inheritDoc} */
  @Override
  protected byte[] getPayload() {
    byte[] fsrvPayload = fsrvPayload();
    // Layout is [cmd, seqId, fsrv payload...], so a 3-byte fsrvPayload gives a 5-byte payload.
    byte[] payload = new byte[fsrvPayload.length + 2];
    payload[0] = cmd.cmd();
    payload[1] = (byte)seqId;
    System.arraycopy(fsrvPayload, 0, payload, 2, fsrvPayload.length);
    return payload;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return String.format("%s, seqId=%d", super.toString(), seqId);
  }

  /**
   * Specific function implemented by each message.
   * 
   * @return the encoded message
   */
  protected abstract byte[] fsrvPayload();
}
