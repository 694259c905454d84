package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpMessage;
import com.bralador.javacomm.bcp.BcpString;
import com.bralador.javacomm.bcp.FsrvCmd;
import com.bralador.javacomm.bcp.ModuleId;

import java.nio.ByteBuffer;

/**
 * Advertise file event.
 */
public class AdvertiseFileEvt extends BcpMessage {
  /**
   * Extends BcpMessage directly, not FsrvMessage, so the payload has no sequence byte: it is [cmd,
   * fileName].
   */
  private FsrvCmd cmd;
  private BcpString fileName;

  /**
   * Constructs an advertise file event.
   * 
   * @param address the sender or receiver
   * @param fileName the file to advertise
   */
  public AdvertiseFileEvt(BcpAddress address, String fileName) {
    super(address, ModuleId.FSRV);

    this.cmd = FsrvCmd.ADVERTISE_FILE_EVT;
    this.fileName = new BcpString(fileName);
  }

  /**
   * Decodes the file name from the message arguments.
   * 
   * @param address the address of the sender
   * @param bytes the arguments of the message
   */
  public AdvertiseFileEvt(BcpAddress address, byte[] bytes) {
    // The array must start at the first byte after the BcpMessage header.
    this(address, ByteBuffer.wrap(bytes));
  }

  /**
   * Decodes the file name from the message arguments.
   * 
   * @param address the address of the sender
   * @param bb the arguments of the message
   */
  public AdvertiseFileEvt(BcpAddress address, ByteBuffer bb) {
    super(address, bb);

    // The command is taken from the data, so a decoded instance holds whatever FsrvCmd the byte
    // names, not only ADVERTISE_FILE_EVT.
    cmd = FsrvCmd.from(bb.get());
    fileName = new BcpString(bb);
  }

  /**
   * The command.
   * 
   * @return the command
   */
  public FsrvCmd cmd() {
    return cmd;
  }

  /**
   * The file name advertised.
   * 
   * @return the file name
   */
  public String fileName() {
    return fileName.javaStr();
  }

  /** {@inheritDoc} */
  @Override
  protected byte[] getPayload() {
    byte[] strBytes = fileName.bcpStr();
    // One byte for the command plus the encoded name, so a 5-byte encoded name gives a 6-byte
    // payload.
    byte[] payload = new byte[1 + strBytes.length];
    payload[0] = cmd.cmd();
    System.arraycopy(strBytes, 0, payload,  1, strBytes.length);
    return payload;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return String.format("AdvertiseFileEvt(%s, fileName=%s)", super.toString(), fileName.javaStr());
  }
}
