/*
 * Describes one physical device by product code, production code, version, description, UUID and
 * BLE address, and maps these to a BML_THOR_HARDWARE_DEVICE node. The text fields stay in readable
 * form and are packed into numbers on write and unpacked on read, so valid values survive a
 * toBml/fromBml round trip. getParams builds application parameters from the product code and a
 * software version that must be set first. Equality depends only on the two codes.
 */
package com.bralador.javacomm.bml.model;

import com.bralador.bml.BmlNode;
import com.bralador.bml.generated.BmlTag;
import com.bralador.javacomm.bml.exception.ThorBmlException;
import com.bralador.javacomm.bt.BleAddress;
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper;
import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.util.Objects;
import java.util.UUID;

public class ThorHardwareDevice extends ThorConfigEntity {
    public BleAddress addr = null;
    public String productCode = null;
    public String productionCode = null;
    public String productVersion = null;
    private String descr = null;
    private String softwareVersion;
    private UUID uuid;

    /**
     * Used by subclasses that fill every field later from BML.
     */
    ThorHardwareDevice(){
    }

    ThorHardwareDevice(String uuid, String descr){
        this.uuid = UUID.fromString(uuid);
        this.descr = descr;
    }

    @Override
    protected void fromBml(BmlNode device) throws ThorBmlException {
        if(device.getTagId() != BmlTag.BML_THOR_HARDWARE_DEVICE)
            throw new ThorBmlException("Wrong tag type");

        productCode = device.getDataStore("productCode").valueAsString();
        // Stored as numbers; kept in the "AB12345" and "major.minor" forms that toBml parses.
        productionCode = parseProductionCode(device.getDataStore("productionCode").getUint32());
        int version = device.getDataStore("productVersion").getUint16();
        // Example: 0x0203 becomes "2.3".
        productVersion = (version >> 8) + "." + (version & 0xFF);
        descr = device.getDataStore("description").valueAsString();
        uuid = intArrayToUUID(device.getDataStore("deviceUuid").getUint8Array());
        addr = new BleAddress(device.getDataStore("btAddress").getUint8Array());
    }

    private String typeDescr() {

        return Objects.requireNonNull(descr, "Description is null");
    }

    /**
     * Returns descr when it is set; otherwise typeDescr throws NullPointerException with
     * "Description is null".
     */
    private String getDescr() {
        if (descr != null) {
            return descr;
        }

        return typeDescr();
    }

    /**
     * Packs "major.minor" into 16 bits with major in the high byte: "2.3" gives 0x0203 and "2"
     * gives 0x0200. A non-numeric part throws NumberFormatException.
     */
    private static int hardwareVersion(String versionString) {
        String[] connectedComponentsHwVersionArr = versionString.split("\\.");
        int major = Integer.parseInt(connectedComponentsHwVersionArr[0]);
        int minor = connectedComponentsHwVersionArr.length > 1
                ? Integer.parseInt(connectedComponentsHwVersionArr[1]) : 0x00;
        return (major << 8) | minor;
    }

    /**
     * Packs a seven-character code of two uppercase letters and five digits. Each letter's char
     * value fills one high byte and the digits are added below, so "AB12345" gives 0x41420000 +
     * 12345 = 0x41423039. A wrong length or non-uppercase letters throw IllegalArgumentException;
     * non-digits throw NumberFormatException.
     */
    public static long parseProductionCode(String productionCode) {
        final char[] pcArr = productionCode.toCharArray();
        if (pcArr.length != 7 || !Character.isUpperCase(pcArr[0]) || !Character.isUpperCase(pcArr[1])) {
            throw new IllegalArgumentException("Illegal production code " + productionCode);
        }
        return ((pcArr[0] << 24) | (pcArr[1] << 16)) + Long.parseLong(productionCode.substring(2));
    }

    /**
     * Reverses the packing, and the value must be positive with exactly eight hex digits. The
     * first two bytes become letters and the low 16 bits become a decimal number left-padded with
     * zeros to five digits, so 0x4142002A gives "AB00042".
     */
    public static String parseProductionCode(long productionCode) {
        final String hex = Long.toHexString(productionCode);
        if (productionCode <= 0 || hex.length() != 8) {
            throw new IllegalArgumentException("Illegal production code " + productionCode);
        }
        final StringBuilder s = new StringBuilder();
        s.append((char)Integer.parseInt(hex.substring(0, 2), 16));
        s.append((char)Integer.parseInt(hex.substring(2, 4), 16));
        final String remaining = String.valueOf(Integer.parseInt(hex.substring(4), 16));

        for(int i = 0; i < 5 - remaining.length(); i++) {
            s.append("0");
        }
        s.append(remaining);
        return s.toString();
    }

    @Override
    public BmlNode toBml(BmlNode parent){
        BmlNode device = new BmlNode(parent, BmlTag.BML_THOR_HARDWARE_DEVICE);
        // An incomplete device yields a tag-only node with no data; the product code must be a
        // decimal string because it is parsed as a number.
        if(complete()) {
            device.getDataStore("productCode").setUint32(Long.parseLong(productCode));
            device.getDataStore("productionCode").setUint32(parseProductionCode(productionCode));
            device.getDataStore("productVersion").setUint16(hardwareVersion(productVersion));
            device.getDataStore("description").setString(getDescr());
            device.getDataStore("deviceUuid").setUint8Array(uuidToIntArray(uuid));
            device.getDataStore("btAddress").setUint8Array(addr.asIntArray());
        }
        return device;
    }

    @Override
    public boolean complete() {
        // These four strings and the address decide completeness.
        return productCode != null && productionCode != null && productVersion != null && descr != null
                && addr != null;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Requires setSoftwareVersion first; a null version throws ThorParameterException before the
     * stream is used.
     */
    ThorApplicationParameters getParams(InputStream thorPropsFileInputStream) throws ThorParameterException {
        if (softwareVersion == null) {
            throw new ThorParameterException("softwareVersion is null");
        }
        return ThorApplicationParametersWrapper.safeBuildAllDefault(productCode, softwareVersion, thorPropsFileInputStream);
    }

    @Override
    public String toString() {
        return toBml(null).toString();
    }

    @Override
    public String toSimpleString() {
        // typeDescr makes this throw NullPointerException when the description is null.
        return "Thor hardware device:\n"
                + "  Type: " + typeDescr() + "\n"
                + "  Product code: " + productCode + "\n"
                + "  Production code: " + productionCode + "\n"
                + "  Product version: " + productVersion;
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test lets any subclass instance, such as a leaf node, equal another
        // device with the same two codes; hashCode uses the same fields to stay consistent.
        if(!(other instanceof ThorHardwareDevice))
            return false;

        ThorHardwareDevice o = (ThorHardwareDevice) other;
        return Objects.equals(o.productionCode, this.productionCode) &&
                Objects.equals(o.productCode, this.productCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productionCode, productCode);
    }
}
