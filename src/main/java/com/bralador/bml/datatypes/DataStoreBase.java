/*
 * Holds the name and element count of a typed BML value. It also supplies default accessors that
 * each reject the request with a BmlException, so a subclass overrides only the getters and
 * setters for its own type. A subclass fills its values from a ByteBuffer through parse, reports
 * its DataType through type, and renders them through valueAsString, which toString and every
 * error message here use. The length field decides single value versus array: the protected assert
 * helpers compare it against a request's length and build the message text through
 * lenghtErrorText.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;

import org.joda.time.Instant;

public abstract class DataStoreBase {
    /**
     * Number of elements, where 1 means a single value and anything above 1 an array; toString,
     * assertIsArray, assertArrayLength and lenghtErrorText all decide their case from it.
     */
    int length;
    /**
     * Label that toString puts first, and so appears at the start of every error message built
     * here.
     */
    String name;

    /**
     * Stores the name and element count as given, with no check on either; subclasses size their
     * own data array from lengthIN.
     */
    public DataStoreBase( String name, int lengthIN ) {
        length = lengthIN;
        this.name = name;
    }

    public String name() { return name; }
    public int length() { return length; }

    /**
     * Each subclass returns its fixed DataType, which the error messages name and which the
     * subclasses' asByteArray uses to size its output.
     */
    abstract public DataType type();

    @Override
    public String toString() {
        // Appends the element count in brackets only when length exceeds 1, then the text from
        // valueAsString; that call throws BmlException in any subclass that does not override it.
        String str = "" + name();
        if( length > 1 ) {
            str += "[" + String.valueOf(length) + "])";
        }
        return str + "=" + valueAsString() + "; ";
    }

    // Overwrite Methods
    public abstract DataStoreBase parse(BmlNode node, ByteBuffer stream) throws BmlException;

    public boolean tryParse(String str) throws BmlException {
        throw new BmlException("Unimplemented tryParse function.");
    }
    public String valueAsString( ) throws BmlException {
        // Subclasses that hold values override this, since toString and every message built from
        // toString call it.
        throw new BmlException("Unimplemented valueAsString function: " + type() );
    }
    /**
     * Each typed getter below throws by default; a subclass overrides only those matching its
     * DataType, so asking a DataStoreInt16 for getInt32, for example, ends here with an Unexpected
     * request message naming the store and its type.
     */
    public boolean getBoolean() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public boolean[] getBooleanArray() {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int getInt8() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int[] getInt8Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int getUint8() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int[] getUint8Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int getInt16() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int[] getInt16Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int getUint16() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int[] getUint16Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int getInt32() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public int[] getInt32Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public long getUint32() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public long[] getUint32Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public long getUint48() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public long[] getUint48Array() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public Instant getDateTime() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public Instant[] getDateTimeArray() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    public String getString() throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected request for " + type() + " data.");
    }

    /**
     * Setters follow the same pattern as the getters, differing only in the Unexpected attempt to
     * set wording.
     */
    public void setBoolean(boolean val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setBooleanArray(boolean[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt8(int val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt8Array(int[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint8(int val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint8Array(int[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt16(int val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt16Array(int[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint16(int val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint16Array(int[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt32(int val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setInt32Array(int[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint32(long val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint32Array(long[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint48(long val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setUint48Array(long[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setDateTime(Instant val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setDateTimeArray(Instant[] val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    public void setString(String val) throws BmlException {
        throw new BmlException("Bml Parser. " + toString() + ". Unexpected attempt to set " + type() + " data.");
    }

    /**
     * Subclasses that can serialise their values override this to return their bytes; the others
     * throw with the store and its type in the message.
     */
    public byte[] asByteArray() {
        throw new BmlException("Bml DataStore " + toString() + ". Cannot create byte array for type: " + type() );
    }

    /**
     * Throws unless the requested count equals length exactly; single-value accessors call it with
     * 1 and array setters with the incoming array's length, so a 4-element store rejects a
     * 3-element array.
     */
    protected void assertArrayLength( int len ) {
        if( len != length() ) {
            throw new BmlException( lenghtErrorText(len) );
        }
    }

    /**
     * Rejects stores of length 0 or 1, so array getters work only on stores of two or more
     * elements.
     */
    protected void assertIsArray() {
        if( length() < 2 ) {
            throw new BmlException(
                    "BML data size issue: " + toString() + " type: " + type() + ". Data store NOT an array." );
        }
    }

    /**
     * Builds the size message: a single-item store asked for 3 items ends with single item but
     * request was for array of 3 items, and a 4-item store given 2 ends with array of 4 items but
     * request has 2 items; when the counts match, only the prefix, store and type remain.
     */
    protected String lenghtErrorText( int len ) {
        StringBuilder text = new StringBuilder("BML data size issue: ");
        text.append( toString() );
        text.append( " type: ");
        text.append( type() );

        // Checked first so a single-item store gets the single-item wording; a 3-item store asked
        // for 1 item falls to the next branch instead.
        if( length() == 1 && len != 1 ) {
            text.append( ". Data store is single item but request was for array of ");
            text.append( len );
            text.append( " items." );
        }
        else if( length() != len ) {
            text.append( ". Data store is array of ");
            text.append( length() );
            text.append( " items but request has ");
            text.append( len );
            text.append( " items." );
        }

        return text.toString();
    }
}
