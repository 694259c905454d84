package com.bralador.javacomm.bcp;

/**
 * Type of message.
 * <p>Message type fully specifies the message purpose.
 */
public enum MessageType {
  /**
   * Values 13 to 16 have no constant. PL_MT_RESPONSE is 0x11, and from rejects anything not
   * listed.
   */
  PL_MT_GENERAL_MSG(0),
  PL_MT_TUNNEL_MSG(1),
  PL_MT_STREAM_OPEN_REQ(2),
  PL_MT_STREAM_CLOSE_REQ(3),
  PL_MT_STREAM_DATA(4),
  PL_MT_STREAM_ABORT(5),
  PL_MT_READ(6),
  PL_MT_READ_RESPONSE(7),
  PL_MT_WRITE(8),
  PL_MT_LOAD_INIT(9),
  PL_MT_STOP_LOAD(10),
  PL_MT_LOAD_DATA(11),
  PL_MT_BC_MC_DATA(12),
  PL_MT_RESPONSE(17)
  ;

  private byte val;

  /**
   * The value of the type.
   * 
   * @return the type value
   */
  public byte value() {
    return val;
  }

  private MessageType(int val) {
    this.val = (byte)val;
  }

  /**
   * Gets the message type from a byte value.
   * 
   * @param b the byte value
   * @return the corresponding message type
   */
  public static MessageType from(byte b) {
    // The switch works on the signed byte, so only values 0x00..0x7F can match. Unknown values
    // throw rather than falling back to a default.
    switch (b) {
    case 0x00: return PL_MT_GENERAL_MSG;
    case 0x01: return PL_MT_TUNNEL_MSG;
    case 0x02: return PL_MT_STREAM_OPEN_REQ;
    case 0x03: return PL_MT_STREAM_CLOSE_REQ;
    case 0x04: return PL_MT_STREAM_DATA;
    case 0x05: return PL_MT_STREAM_ABORT;
    case 0x06: return PL_MT_READ;
    case 0x07: return PL_MT_READ_RESPONSE;
    case 0x08: return PL_MT_WRITE;
    case 0x09: return PL_MT_LOAD_INIT;
    case 0x0a: return PL_MT_STOP_LOAD;
    case 0x0b: return PL_MT_LOAD_DATA;
    case 0x0c: return PL_MT_BC_MC_DATA;
    case 0x11: return PL_MT_RESPONSE;

    default: throw new IllegalArgumentException("Unknown message type: " + b);
    }
  }

  /**
   * Gets the message type from an integer value.
   * 
   * @param i the integer value
   * @return the corresponding message type
   */
  public static MessageType from(int i) {
    // Only the low 8 bits are used: 0x111 resolves like 0x11 to PL_MT_RESPONSE.
    return from((byte)i);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Prints the wire value, not the constant name: PL_MT_RESPONSE prints as "0x11".
    return String.format("0x%02X", this.val);
  }
}
