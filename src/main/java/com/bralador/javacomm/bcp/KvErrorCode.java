/*
 * Maps key-value error codes between enum constants and their numeric wire values, in two groups:
 * 0 to 22 and a storage group from 0x80 to 0x86. value() narrows a code to a byte, and from(int)
 * turns the unsigned number back into a constant, so a byte read back must be masked with 0xff
 * before calling from.
 */
package com.bralador.javacomm.bcp;

/**
 * Error codes of key-value operations.
 */
public enum KvErrorCode {
  NONE(0),
  SW_INCORRECT_ARGUMENT(1),
  SW_INCORRECT_SEQUENCE(2),
  SW_BUFFER_OVERFLOW(3),
  WRITE_CORRUPTED(4),
  WRITE_OUT_OF_SPACE(5),
  READ_CORRUPTED(6),
  WRITE_NOT_SUPPORTED(7),
  REMOVE_NOT_SUPPORTED(8),
  GET_KEY_NOT_EXISTING(9),
  KEY_TYPE_MISMATCH(10),
  KEY_SIZE_MISMATCH(11),
  GET_INDEX_NOT_EXISTING(12),
  GET_BUFFER_OVERFLOW(13),
  GET_SIZE_MISMATCH(14),
  PUT_TYPE_MISMATCH(15),
  PUT_INDEX_NOT_SUPPORTED(16),
  PUT_SIZE_NOT_SUPPORTED(17),
  KEY_NO_INVALID(18),
  OUT_OF_MEMORY(19),
  WRITE_FAILED(20),
  VALUE_OUT_OF_BOUNDS(21),
  READ_FAILED(22),
  /**
   * The storage group starts at 0x80, so it never overlaps the 0 to 22 range.
   */
  STORAGE_OPEN_MODE_INVALID(0x80),
  STORAGE_READ_MODE_INVALID(0x81),
  STORAGE_READ_EMPTY_FILE(0x82),
  STORAGE_READ_NO_MORE_DATA(0x83),
  STORAGE_READ_DATA_INVALID(0x84),
  STORAGE_WRITE_MODE_INVALID(0x85),
  STORAGE_WRITE_NO_MORE_SPACE(0x86),
  ;

  private final int ec;

  private KvErrorCode(int ec) {
    this.ec = ec;
  }

  /** @return the value of the error code. */
  public byte value() {
    // Narrowing makes the storage codes negative: 0x80 becomes -128 and 0x86 becomes -122.
    return (byte)ec;
  }

  /**
   * Returns the error code from an integer value
   * 
   * @param val the integer value
   * @return the corresponding KVError
   */
  public static KvErrorCode from(int val) {
    // Matches only the unsigned form: from(0x83) returns STORAGE_READ_NO_MORE_DATA, but
    // from(-125), the sign-extended byte of the same code, falls to the default.
    switch(val) {
    case 0: return NONE;
    case 1: return SW_INCORRECT_ARGUMENT;
    case 2: return SW_INCORRECT_SEQUENCE;
    case 3: return SW_BUFFER_OVERFLOW;
    case 4: return WRITE_CORRUPTED;
    case 5: return WRITE_OUT_OF_SPACE;
    case 6: return READ_CORRUPTED;
    case 7: return WRITE_NOT_SUPPORTED;
    case 8: return REMOVE_NOT_SUPPORTED;
    case 9: return GET_KEY_NOT_EXISTING;
    case 10: return KEY_TYPE_MISMATCH;
    case 11: return KEY_SIZE_MISMATCH;
    case 12: return GET_INDEX_NOT_EXISTING;
    case 13: return GET_BUFFER_OVERFLOW;
    case 14: return GET_SIZE_MISMATCH;
    case 15: return PUT_TYPE_MISMATCH;
    case 16: return PUT_INDEX_NOT_SUPPORTED;
    case 17: return PUT_SIZE_NOT_SUPPORTED;
    case 18: return KEY_NO_INVALID;
    case 19: return OUT_OF_MEMORY;
    case 20: return WRITE_FAILED;
    case 21: return VALUE_OUT_OF_BOUNDS;
    case 22: return READ_FAILED;
    case 0x80: return STORAGE_OPEN_MODE_INVALID;
    case 0x81: return STORAGE_READ_MODE_INVALID;
    case 0x82: return STORAGE_READ_EMPTY_FILE;
    case 0x83: return STORAGE_READ_NO_MORE_DATA;
    case 0x84: return STORAGE_READ_DATA_INVALID;
    case 0x85: return STORAGE_WRITE_MODE_INVALID;
    case 0x86: return STORAGE_WRITE_NO_MORE_SPACE;

    // Any value outside both groups, such as 23 to 0x7F, throws IllegalArgumentException.
    default:
      throw new IllegalArgumentException("Uknown error code");
    }
  }
}
