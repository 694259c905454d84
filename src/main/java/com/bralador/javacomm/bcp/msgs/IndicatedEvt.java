/*
 * Builds an indicated event as a BCNF message from field values, or parses one from a buffer. Its
 * body has the same shape as the indicate command: two BcpStrings, then indication and positionId
 * as 16-bit numbers. Read and write order must match, and the superclass constructor runs first,
 * so parsing begins after its part of the buffer.
 */
package com.bralador.javacomm.bcp.msgs;

import com.bralador.javacomm.bcp.BcnfCmd;
import com.bralador.javacomm.bcp.BcnfMessage;
import com.bralador.javacomm.bcp.BcpAddress;
import com.bralador.javacomm.bcp.BcpString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class IndicatedEvt extends BcnfMessage {
  private BcpString productCode;
  private BcpString productionCode;
  private final int indication;
  private final int positionId;

  public IndicatedEvt(BcpAddress src, String productCode, String productionCode, int indication, int positionId) {
    super(src, BcnfCmd.INDICATED_EVT);
    this.productCode = new BcpString(productCode);
    this.productionCode = new BcpString(productionCode);
    this.indication = indication;
    this.positionId = positionId;
  }

  public IndicatedEvt(BcpAddress src, byte [] data) {
    this(src, ByteBuffer.wrap(data));
  }

  /**
   * Each read advances the shared buffer position, so the order here must mirror bcnfPayload
   * exactly.
   */
  public IndicatedEvt(BcpAddress src, ByteBuffer data) {
    super(src, data);
    productCode = new BcpString(data);
    productionCode = new BcpString(data);
    // getShort uses the buffer's current byte order and returns a signed value that is widened to
    // int.
    indication = data.getShort();
    positionId = data.getShort();
  }

  @Override
  public String toString() {
    return String.format(Locale.getDefault(),
        "IndicatedEvt(%s, productCode=%s, productionCode=%s, indication=%d, poistionId=%d)", super.toString(),
        productCode.javaStr(),
        productionCode.javaStr(),
        indication,
        positionId);
  }

  @Override
  protected byte[] bcnfPayload() {
    byte[] bcpProductCode = productCode.bcpStr();
    byte[] bcpProductionCode = productionCode.bcpStr();
    // Allocates the two encoded strings plus 4 bytes for the two 16-bit fields, so encodings of 3
    // and 5 bytes give 12 bytes and array() holds exactly the payload.
    ByteBuffer data = ByteBuffer.allocate(bcpProductCode.length + bcpProductionCode.length + 4);
    // Little-endian, so each 16-bit field is written low byte first.
    data.order(ByteOrder.LITTLE_ENDIAN);
    data.put(bcpProductCode);
    data.put(bcpProductionCode);
    data.putShort(toUint16(indication));
    data.putShort(toUint16(positionId));
    return data.array();
  }

  public int positionId() { return positionId; }
  public int indication() { return indication; }
  public String productCode() { return productCode.javaStr(); }
  public String productionCode() { return productionCode.javaStr(); }
}
