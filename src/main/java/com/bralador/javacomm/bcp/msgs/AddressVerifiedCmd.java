package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;

/**
 * Command telling that the address of a node is verified.
 */
public class AddressVerifiedCmd extends BcnfMessage {
  /**
   * Payload layout: productCode, productionCode, then the one-byte verified address. This class
   * only encodes; it has no decoding constructor.
   */
  private BcpString productCode;
  private BcpString productionCode;
  private byte verifiedAddress;

  /**
   * Constructs an address verified command.
   * 
   * @param address the intended receiver
   * @param productCode the product code of the verified node
   * @param productionCode the production code of the verified node
   * @param verifiedAddress the verified address
   */
  public AddressVerifiedCmd(BcpAddress address, String productCode, String productionCode,
    int verifiedAddress) {
    super(address, BcnfCmd.ADDRESS_VERIFIED_CMD);

    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    // Keeps the low 8 bits: 0x1FE is stored as (byte)0xFE.
    this.verifiedAddress = (byte)(verifiedAddress & 0xff);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // %02x on the byte prints it unsigned, e.g. "fe".
    return String.format("%s(%s, productCode=%s, productionCode=%s, verifiedAddress=0x%02x)",
        "AddressVerifiedCmd",
        super.toString(),
        productCode.javaStr(),
        productionCode.javaStr(),
        verifiedAddress);
  }
  
  /** {@inheritDoc} */
  @Override
  protected byte[] bcnfPayload() {
    byte[] prodCodeBytes = productCode.bcpStr();
    byte[] prodctionCodeBytes = productionCode.bcpStr();

    // The +1 is the verifiedAddress byte, written after both encoded strings.
    ByteBuffer bb = ByteBuffer.allocate(prodCodeBytes.length + prodctionCodeBytes.length + 1);
    bb.put(prodCodeBytes);
    bb.put(prodctionCodeBytes);
    bb.put(verifiedAddress);

    return bb.array();
  }
  
  /**
   * The product code of the verified node. 
   * 
   * @return the product code string
   */
  public String productCode() {
    return productCode.javaStr();
  }

  /**
   * The production code of the verified node. 
   * 
   * @return the production code string
   */
  public String productionCode() {
    return productionCode.javaStr();
  }

  /**
   * The verified address.
   * 
   * @return the verified address
   */
  public byte verifiedAddress() {
    return verifiedAddress;
  }
}
