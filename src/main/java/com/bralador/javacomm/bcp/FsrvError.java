package com.bralador.javacomm.bcp;

/**
 * Error code for {@link FsrvMessage}.
 * 
 * @see FsrvMessage
 */
public enum FsrvError {
  /**
   * Codes 0 to 15 match the table in from(int); any other value is rejected when decoding, so a
   * new code needs an entry in both places.
   */
  NONE(0),
  SW_INCORRECT_ARGUMENT(1),
  SW_INCORRECT_SEQUENCE(2),
  SW_BUFFER_OVERFLOW(3),
  WRITE_CORRUPTED(4),
  WRITE_OUT_OF_SPACE(5),
  READ_CORRUPTED(6),
  READ_NOT_FOUND(7),
  WRITE_NOT_SUPPORTED(8),
  NOT_SUPPORTED(9),
  OPEN_MODE_NOT_SUPPORTED(10),
  OPEN_READ_FILE_NOT_FOUND(11),
  WRITE_MODE_NOT_ACTIVE(12),
  READ_MODE_NOT_ACTIVE(13),
  INVALID_SEQUENCE(14),
  NO_FILE_OPENED(15),
  ;

  private final byte value;

  /**
   * The value of the error code
   * 
   * @return the value
   */
  public byte value() {
    return value;
  }

  private FsrvError(int value) {
    // Every code fits in one byte, so the cast loses nothing.
    this.value = (byte)value;
  }

  /**
   * Makes a FsrvError from a byte value.
   * 
   * @param b the byte value
   * @return the corresponding error code
   */
  public static FsrvError from(byte b) {
    // Masks to 0..255 so a negative byte is looked up unsigned: (byte)0xFF becomes 255 and throws
    // instead of becoming -1.
    return from(b & 0xff);
  }

  /**
   * Makes a FsrvError from a integer value.
   * 
   * @param i the integer value
   * @return the corresponding error code
   */
  public static FsrvError from(int i) {
    // Values outside 0..15, including negatives, throw IllegalArgumentException rather than
    // returning NONE.
    switch(i) {
    case 0: return NONE;
    case 1: return SW_INCORRECT_ARGUMENT;
    case 2: return SW_INCORRECT_SEQUENCE;
    case 3: return SW_BUFFER_OVERFLOW;
    case 4: return WRITE_CORRUPTED;
    case 5: return WRITE_OUT_OF_SPACE;
    case 6: return READ_CORRUPTED;
    case 7: return READ_NOT_FOUND;
    case 8: return WRITE_NOT_SUPPORTED;
    case 9: return NOT_SUPPORTED;
    case 10: return OPEN_MODE_NOT_SUPPORTED;
    case 11: return OPEN_READ_FILE_NOT_FOUND;
    case 12: return WRITE_MODE_NOT_ACTIVE;
    case 13: return READ_MODE_NOT_ACTIVE;
    case 14: return INVALID_SEQUENCE;
    case 15: return NO_FILE_OPENED;
    default:
      throw new IllegalArgumentException("Unknown FSRV error code " + i);
    }
  }
}
