package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;

/**
 * Commands a module to verify its address.
 */
public class AddressVerifyCmd extends BcnfMessage {
  /**
   * Construct an address verify cmd
   * @param receiver the address receiving the message
   */
  public AddressVerifyCmd(BcpAddress receiver) {
    // This message carries only the BcnfMessage header and command.
    super(receiver, BcnfCmd.ADDRESS_VERIFY_CMD);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return "AddressVerifyCmd(" + super.toString() + ")";
  }
  
  /**
   * Nothing for this message.
   * 
   * @return an empty array 
   */
  @Override
  protected byte[] bcnfPayload() {
    // An empty payload, so nothing follows the BcnfMessage header.
    return new byte[0];
  }
}
