package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Address verify event, carrying the address of a node to verify.
 */
public class AddressVerifyEvt extends BcnfMessage {
  /**
   * Payload layout: productCode, productionCode, verifyAddress byte, then version byte. The
   * address comes before version, the reverse of the constructor's argument order.
   */
  private BcpString productCode;
  private BcpString productionCode;
  private int version;
  private byte verifyAddress;


  /**
   * Constructs a verify message.
   * 
   * @param address the sender or receiver
   * @param productCode the product code of the ECU
   * @param productionCode the production code of the ECU
   * @param version the version number
   * @param verifyAddress the address of the ECU
   */
  public AddressVerifyEvt(BcpAddress address, String productCode, String productionCode,
      int version, byte verifyAddress) {
    super(address, BcnfCmd.ADDRESS_VERIFY_EVT);

    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    this.version = version;
    this.verifyAddress = verifyAddress;
  }

  /**
   * Decodes a verify message.
   * 
   * @param address the sender
   * @param bytes the encoded arguments of the message
   */
  public AddressVerifyEvt(BcpAddress address, byte[] bytes) {
    // The array must start at the first byte after the module header that BcnfMessage reads.
    this(address, ByteBuffer.wrap(bytes));
  }

  /**
   * Decodes a verify message.
   * 
   * @param address the sender
   * @param bb the encoded arguments of the message
   */
  public AddressVerifyEvt(BcpAddress address, ByteBuffer bb) {
    super(address, bb);

    productCode = new BcpString(bb);
    productionCode = new BcpString(bb);
    // Must be read before version to match the order bcnfPayload writes.
    verifyAddress = bb.get();
    version = bb.get() & 0xFF;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Uses the default locale. %02x prints the address byte unsigned.
    return String.format(Locale.getDefault(),
        "%s(%s, productCode=%s, productionCode=%s, verifyAddress=0x%02x, version=%d)",
        "AddressVerifyEvt",
        super.toString(),
        productCode.javaStr(),
        productionCode.javaStr(),
        verifyAddress,
        version);
  }
  
  /** {@inheritDoc} */
  @Override
  protected byte[] bcnfPayload() {
    byte[] prodCodeBytes = productCode.bcpStr();
    byte[] prodctionCodeBytes = productionCode.bcpStr();

    // The +2 covers the address byte and the version byte.
    ByteBuffer bb = ByteBuffer.allocate(prodCodeBytes.length + prodctionCodeBytes.length + 2);
    bb.put(prodCodeBytes);
    bb.put(prodctionCodeBytes);
    bb.put(verifyAddress);
    // Only the low 8 bits of version are sent: 257 goes out as 1.
    bb.put((byte)version);

    return bb.array();
  }

  /**
   * The product code of the message sender. 
   * 
   * @return the product code string
   */
  public String productCode() {
    return productCode.javaStr();
  }

  /**
   * The production code of the message sender. 
   * 
   * @return the production code string
   */
  public String productionCode() {
    return productionCode.javaStr();
  }

  /**
   * The version number.
   * 
   * @return the version number
   */
  public int version() {
    return version;
  }

  /**
   * The address of the sender.
   * 
   * @return the address
   */
  public byte verifyAddress() {
    return verifyAddress;
  }
}
