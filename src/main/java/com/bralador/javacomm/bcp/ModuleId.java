package com.bralador.javacomm.bcp;

/**
 * The ID of the Module.
 * <p>Module field is used for distinguishing the application layer entities.
 */
public enum ModuleId {
  /**
   * IDs 0 to 4. Any other byte throws in from.
   */
  BCNF(0),
  SWLOAD(1),
  FSRV(2),
  BTMAN(3),
  RTMAN(4)
  ;

  private byte val;

  /**
   * The value of the module id.
   * 
   * @return the id value
   */
  public byte value() {
    return val;
  }

  private ModuleId(int val) {
    this.val = (byte)val;
  }

  /**
   * Makes a module id from a byte value.
   * 
   * @param b the byte value
   * @return the corresponding module id
   */
  public static ModuleId from(byte b) {
    switch (b) {
    case 0x00: return BCNF;
    case 0x01: return SWLOAD;
    case 0x02: return FSRV;
    case 0x03: return BTMAN;
    case 0x04: return RTMAN;

    default: throw new IllegalArgumentException("Unknown module id: " + b);
    }
  }

  /**
   * Makes a module id from a integer value.
   * 
   * @param i the integer value
   * @return the corresponding module id
   */
  public static ModuleId from(int i) {
    // Only the low 8 bits are used, so 0x102 resolves like 0x02 to FSRV.
    return from((byte)i);
  }
}
