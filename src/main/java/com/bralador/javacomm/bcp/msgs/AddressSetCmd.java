package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;

/**
 * Command setting the address of a node.
 */
public class AddressSetCmd extends BcnfMessage {
  /**
   * Payload layout: productCode, productionCode, then the one-byte address to set. Decoding and
   * bcnfPayload must agree on this order.
   */
  private BcpString productCode;
  private BcpString productionCode;
  private byte setAddress;

  /**
   * Constructs a {@link BcnfCmd#ADDRESS_SET_CMD} message.
   * 
   * @param receiver the specified receiver
   * @param productCode the product code of the node
   * @param productionCode the production code of the node
   * @param setAddress the new address for the node.
   */
  public AddressSetCmd(BcpAddress receiver, String productCode, String productionCode, byte setAddress) {
    super(receiver, BcnfCmd.ADDRESS_SET_CMD);

    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    this.setAddress = setAddress;
  }

  /**
   * Constructs a {@link BcnfCmd#ADDRESS_SET_CMD} message.
   * 
   * @param receiver the specified receiver
   * @param productCode the product code of the node
   * @param productionCode the production code of the node
   * @param setAddress the new address for the node.
   */
  public AddressSetCmd(BcpAddress receiver, BcpString productCode, BcpString productionCode, byte setAddress) {
    super(receiver, BcnfCmd.ADDRESS_SET_CMD);

    // Stores the result of copy() rather than the caller's instance.
    this.productCode = productCode.copy();
    this.productionCode = productionCode.copy();
    this.setAddress = setAddress;
  }

  /**
   * Decodes the message from a byte array.
   * 
   * @param address the address of the sender
   * @param bytes the encoded arguments of the message
   */
  public AddressSetCmd(BcpAddress address, byte[] bytes) {
    // The array must start at the first byte after the module header that BcnfMessage reads.
    this(address, ByteBuffer.wrap(bytes));
  }

  /**
   * Decodes the message from a ByteBuffer.
   * 
   * @param address the address of the sender
   * @param bb the encoded arguments of the message
   */
  public AddressSetCmd(BcpAddress address, ByteBuffer bb) {
    super(address, bb);

    productCode = new BcpString(bb);
    productionCode = new BcpString(bb);
    // The address is the last byte, read only after both strings have been consumed from bb.
    setAddress = bb.get();
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // %02x on a byte prints it unsigned: (byte)0x80 shows as "80".
    return String.format("AddressSetCmd(%s, productCode=%s, productionCode=%s, setAddress=0x%02x)",
        super.toString(),
        productCode.javaStr(),
        productionCode.javaStr(),
        setAddress);
  }

  /** {@inheritDoc} */
  @Override
  protected byte[] bcnfPayload() {
    byte[] prodCodeBytes = productCode.bcpStr();
    byte[] prodctionCodeBytes = productionCode.bcpStr();

    // The +1 is the setAddress byte, so a 2-byte and a 4-byte encoded string give a 7-byte
    // payload.
    ByteBuffer bb = ByteBuffer.allocate(prodCodeBytes.length + prodctionCodeBytes.length + 1);
    bb.put(prodCodeBytes);
    bb.put(prodctionCodeBytes);
    bb.put(setAddress);

    return bb.array();
  }

  /**
   * The product code of the node.
   * 
   * @return the product code
   */
  public String productCode() {
    return productCode.javaStr();
  }

  /**
   * The production code of the node.
   * 
   * @return the production code
   */
  public String productionCode() {
    return productionCode.javaStr();
  }

  /**
   * The address to set.
   * 
   * @return the address
   */
  public byte setAddress() {
    return setAddress;
  }
}
