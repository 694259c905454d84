package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Address request event, sent by a node requesting an address for itself.
 */
public class AddressRequestEvt extends BcnfMessage {
  /**
   * Payload layout: productCode, productionCode, then one version byte. The decoding constructor
   * and bcnfPayload must keep this order.
   */
  private BcpString productCode;
  private BcpString productionCode;
  private int version;

  /**
   * Makes an AddressRequestEvt for the Bcnf module specified in the address.
   * 
   * @param address the address of the message
   * @param productCode the product code of the sender
   * @param productionCode the production code of the sender
   * @param version the version number
   */
  public AddressRequestEvt(BcpAddress address, String productCode, String productionCode, int version) {
    super(address, BcnfCmd.ADDRESS_REQUEST_EVT);

    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    this.version = version;
  }

  /**
   * Decodes the message from a byte array.
   * 
   * @param address the address of the sender
   * @param bytes the bytes to decode the message from.
   */
  public AddressRequestEvt(BcpAddress address, byte[] bytes) {
    // The array must start at the first byte after the module header that BcnfMessage reads.
    this(address, ByteBuffer.wrap(bytes));
  }

  /**
   * Decodes the message from a ByteBuffer.
   * 
   * @param address the address of the sender
   * @param bb the buffer to decode the message from.
   */
  public AddressRequestEvt(BcpAddress address, ByteBuffer bb) {
    super(address, bb);

    productCode = new BcpString(bb);
    productionCode = new BcpString(bb);
    // Version is the last byte; the two strings before it are read first, and each consumes its
    // own bytes from bb.
    version = bb.get() & 0xFF;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Uses the default locale for the %d field.
    return String.format(Locale.getDefault(),
        "AddressRequestEvt(%s, productCode=%s, productionCode=%s, version=%d)",
        super.toString(),
        productCode.javaStr(),
        productionCode.javaStr(),
        version);
  }
  
  /** {@inheritDoc} */
  @Override
  protected byte[] bcnfPayload() {
    byte[] prodCodeBytes = productCode.bcpStr();
    byte[] prodctionCodeBytes = productionCode.bcpStr();

    // The +1 is the version byte, so two 3-byte encoded strings give a 7-byte payload.
    ByteBuffer bb = ByteBuffer.allocate(prodCodeBytes.length + prodctionCodeBytes.length + 1);
    bb.put(prodCodeBytes);
    bb.put(prodctionCodeBytes);
    // Only the low 8 bits of version are sent: 300 goes out as 44.
    bb.put((byte)version);

    return bb.array();
  }
  
  /**
   * The product code of the sender.
   * 
   * @return the product code 
   */
  public String productCode() {
    return productCode.javaStr();
  }

  /**
   * The production code of the sender.
   * 
   * @return the production code
   */
  public String productionCode() {
    return productionCode.javaStr();
  }

  /**
   * The version number of the sender.
   * 
   * @return the version number
   */
  public int version() {
    return version;
  }
}
