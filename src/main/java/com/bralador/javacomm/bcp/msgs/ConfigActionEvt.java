/*
 * Builds a configuration-action event as a BCNF message, either from field values for sending or
 * by parsing a received buffer. The parsing constructor reads the same field sequence that
 * bcnfPayload writes: two BcpStrings, two 16-bit numbers, then a third BcpString. Because
 * super(src, data) runs first, field reads begin wherever the superclass leaves the buffer
 * position.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class ConfigActionEvt extends BcnfMessage {
  private BcpString productCode;
  private BcpString productionCode;
  private final int action;
  private final int positionId;
  private final BcpString typeId;

  public ConfigActionEvt(BcpAddress src, String productCode, String productionCode, int action, int positionId, String typeId) {
    super(src, BcnfCmd.CONFIG_ACTION_EVT);
    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    this.action = action;
    this.positionId = positionId;
    this.typeId = new BcpString(typeId);
  }

  public ConfigActionEvt(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  /**
   * Reads fields in wire order from the buffer's current position, and each read advances that
   * position, so reordering these lines would shift every later field.
   */
  public ConfigActionEvt(BcpAddress src, ByteBuffer data) {
    super(src, data);
    productCode = new BcpString(data);
    productionCode = new BcpString(data);
    // getShort uses the buffer's current byte order and returns a signed short, widened here to
    // int.
    action = data.getShort();
    positionId = data.getShort();
    typeId = new BcpString(data);
  }

  @Override
  public String toString() {
    return String.format(Locale.getDefault(),
        "ConfigActionEvt(%s, productCode=%s, productionCode=%s, action=%d, poistionId=%d, typeId=%s)",
        super.toString(), productCode.javaStr(), productionCode.javaStr(),
        action, positionId, typeId.javaStr());
  }

  @Override
  protected byte[] bcnfPayload() {
    byte[] bcpProductCode = productCode.bcpStr();
    byte[] bcpProductionCode = productionCode.bcpStr();
    byte[] bcpTypeId = typeId.bcpStr();
    // Sized exactly: the three encoded strings plus 4 bytes for the two 16-bit fields, so
    // encodings of 5, 3 and 2 bytes give 14, and array() returns a completely filled backing
    // array.
    ByteBuffer data = ByteBuffer.allocate(bcpProductCode.length + bcpProductionCode.length + bcpTypeId.length + 4);
    // Little-endian, so each 16-bit field is written low byte first.
    data.order(ByteOrder.LITTLE_ENDIAN);
    data.put(bcpProductCode);
    data.put(bcpProductionCode);
    // action precedes positionId, and typeId follows both, matching the read order in the parsing
    // constructor.
    data.putShort(toUint16(action));
    data.putShort(toUint16(positionId));
    data.put(bcpTypeId);
    return data.array();
  }

  public int positionId() { return positionId; }
  public int action() { return action; }
  public String productCode() { return productCode.javaStr(); }
  public String productionCode() { return productionCode.javaStr(); }
  public String typeId() { return typeId.javaStr(); }
}
