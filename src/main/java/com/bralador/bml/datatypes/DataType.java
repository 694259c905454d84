/*
 * Lists the BML value types with their size in bytes per element; STRING and BLOB use 0 and
 * UNKNOWN uses -1.
 */
package com.bralador.bml.datatypes;

public enum DataType
{

    UINT8(1), UINT16(2), UINT32(4), UINT48(6), INT8(1), INT16(2), INT32(4),
    SYSTIME(6), BOOL(1), CHAR(1), STRING(0), BLOB(0), UNKNOWN(-1);

    private DataType(int sizeInBytes)
    {
        this.sizeInBytes = sizeInBytes;
    }

    public int sizeOfType ()
    {
        return sizeInBytes;
    }
    private int sizeInBytes;
}
