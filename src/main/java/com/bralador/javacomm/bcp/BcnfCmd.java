/*
 * Lists the one-byte command codes of the BCNF module and converts between raw bytes and enum
 * constants. Incoming bytes go through from(), which matches the exact value or throws, while
 * cmd() gives the byte to send. The kind tests mask the top two bits. Each request differs from
 * its response only in bit 0x40, so getRsp and getReq pair them by setting or clearing that bit.
 */
package com.bralador.javacomm.bcp;

/**
 * {@link BcnfCmd} represents the specific commands in the BCNF module.
 * The two top bits of a command value tell its kind: 0x00 request, 0x40 response, 0x80 command, 0xC0 event.
 */
public enum BcnfCmd {
    /**
     * Address handling uses only command codes (0x80 range) and event codes (0xC0 range), with the
     * low bits numbering them within each range.
     */
    ADDRESS_REQUEST_EVT((byte) 0xC0),

    ADDRESS_SET_CMD((byte) 0x80),

    ADDRESS_VERIFY_EVT((byte) 0xC1),

    ADDRESS_VERIFIED_CMD((byte) 0x81),

    ADDRESS_VERIFY_CMD((byte) 0x82),

    HEARTBEAT_EVT((byte) 0xC2),

    /**
     * In each request/response pair the response is the request code with bit 0x40 set, e.g. 0x02
     * becomes 0x42.
     */
    HEARTBEAT_PARAMS_SET_REQ((byte) 0x02),
    HEARTBEAT_PARAMS_SET_RSP((byte) 0x42),

    RESTART_REQ((byte) 0x03),
    RESTART_RSP((byte) 0x43),

    LAUNCH_APPLICATION_REQ((byte) 0x04),
    LAUNCH_APPLICATION_RSP((byte) 0x44),

    CONFIG_ACTION_EVT((byte) 0xC5),

    INDICATE_CMD((byte) 0x86),

    INDICATED_EVT((byte) 0xC6),

    /**
     * Key-value management requests occupy 0x07 to 0x0A, each with a response 0x40 higher.
     */
    KV_GET_KEY_ITERATOR_MAX_REQ((byte) 0x07),
    KV_GET_KEY_ITERATOR_MAX_RSP((byte) 0x47),

    KV_GET_KEY_INFO_REQ((byte) 0x08),
    KV_GET_KEY_INFO_RSP((byte) 0x48),

    KV_DELETE_REQ((byte) 0x09),
    KV_DELETE_RSP((byte) 0x49),

    KV_STORE_REQ((byte) 0x0A),
    KV_STORE_RSP((byte) 0x4A),

    /**
     * In typed key-value access, bit 0x10 set means get (0x3_) and clear means set (0x2_). The low
     * nibble picks the type: 0 to 4 for unsigned 8 to 128 bits, 8 to C for signed 8 to 128 bits, 7
     * for blob and F for string.
     */
    KV_GET_INT8_REQ((byte) 0x38),
    KV_GET_INT8_RSP((byte) 0x78),

    KV_SET_INT8_REQ((byte) 0x28),
    KV_SET_INT8_RSP((byte) 0x68),

    KV_GET_INT16_REQ((byte) 0x39),
    KV_GET_INT16_RSP((byte) 0x79),

    KV_SET_INT16_REQ((byte) 0x29),
    KV_SET_INT16_RSP((byte) 0x69),

    KV_GET_INT32_REQ((byte) 0x3A),
    KV_GET_INT32_RSP((byte) 0x7A),

    KV_SET_INT32_REQ((byte) 0x2A),
    KV_SET_INT32_RSP((byte) 0x6A),

    KV_GET_INT64_REQ((byte) 0x3B),
    KV_GET_INT64_RSP((byte) 0x7B),

    KV_SET_INT64_REQ((byte) 0x2B),
    KV_SET_INT64_RSP((byte) 0x6B),

    KV_GET_INT128_REQ((byte) 0x3C),
    KV_GET_INT128_RSP((byte) 0x7C),

    KV_SET_INT128_REQ((byte) 0x2C),
    KV_SET_INT128_RSP((byte) 0x6C),

    KV_GET_UINT8_REQ((byte) 0x30),
    KV_GET_UINT8_RSP((byte) 0x70),

    KV_SET_UINT8_REQ((byte) 0x20),
    KV_SET_UINT8_RSP((byte) 0x60),

    KV_GET_UINT16_REQ((byte) 0x31),
    KV_GET_UINT16_RSP((byte) 0x71),

    KV_SET_UINT16_REQ((byte) 0x21),
    KV_SET_UINT16_RSP((byte) 0x61),

    KV_GET_UINT32_REQ((byte) 0x32),
    KV_GET_UINT32_RSP((byte) 0x72),

    KV_SET_UINT32_REQ((byte) 0x22),
    KV_SET_UINT32_RSP((byte) 0x62),

    KV_GET_UINT64_REQ((byte) 0x33),
    KV_GET_UINT64_RSP((byte) 0x73),

    KV_SET_UINT64_REQ((byte) 0x23),
    KV_SET_UINT64_RSP((byte) 0x63),

    KV_GET_UINT128_REQ((byte) 0x34),
    KV_GET_UINT128_RSP((byte) 0x74),

    KV_SET_UINT128_REQ((byte) 0x24),
    KV_SET_UINT128_RSP((byte) 0x64),

    KV_GET_STRING_REQ((byte) 0x3F),
    KV_GET_STRING_RSP((byte) 0x7F),

    KV_SET_STRING_REQ((byte) 0x2F),
    KV_SET_STRING_RSP((byte) 0x6F),

    KV_GET_BLOB_REQ((byte) 0x37),
    KV_GET_BLOB_RSP((byte) 0x77),

    KV_SET_BLOB_REQ((byte) 0x27),
    KV_SET_BLOB_RSP((byte) 0x67);

    /**
     * Raw wire value, which is a negative Java byte for codes 0x80 and above.
     */
    private final byte cmd;

    public byte cmd() {
        return cmd;
    }

    /**
     * Takes an int so the (byte) literals above pass through unchanged: (byte) 0xC0 widens to -64
     * and casts back to the byte 0xC0.
     */
    BcnfCmd(int cmd) {
        this.cmd = (byte) cmd;
    }

    /**
     * Keeps only the low 8 bits, so from(0x1C0) resolves like from(0xC0) to ADDRESS_REQUEST_EVT.
     */
    public static BcnfCmd from(int cmd) {
        return from((byte) cmd);
    }

    /**
     * The switch value is a signed byte, so every case literal is cast to byte; 0xC0 as an int is
     * out of byte range and would not be a valid label.
     */
    public static BcnfCmd from(byte cmd) {
        switch (cmd) {
            case (byte) 0xC0:
                return ADDRESS_REQUEST_EVT;
            case (byte) 0x80:
                return ADDRESS_SET_CMD;
            case (byte) 0xC1:
                return ADDRESS_VERIFY_EVT;
            case (byte) 0x81:
                return ADDRESS_VERIFIED_CMD;
            case (byte) 0x82:
                return ADDRESS_VERIFY_CMD;
            case (byte) 0xC2:
                return HEARTBEAT_EVT;
            case (byte) 0x02:
                return HEARTBEAT_PARAMS_SET_REQ;
            case (byte) 0x42:
                return HEARTBEAT_PARAMS_SET_RSP;
            case (byte) 0x03:
                return RESTART_REQ;
            case (byte) 0x43:
                return RESTART_RSP;
            case (byte) 0x04:
                return LAUNCH_APPLICATION_REQ;
            case (byte) 0x44:
                return LAUNCH_APPLICATION_RSP;
            case (byte) 0xC5:
                return CONFIG_ACTION_EVT;
            case (byte) 0x86:
                return INDICATE_CMD;
            case (byte) 0xC6:
                return INDICATED_EVT;
            case (byte) 0x07:
                return KV_GET_KEY_ITERATOR_MAX_REQ;
            case (byte) 0x47:
                return KV_GET_KEY_ITERATOR_MAX_RSP;
            case (byte) 0x08:
                return KV_GET_KEY_INFO_REQ;
            case (byte) 0x48:
                return KV_GET_KEY_INFO_RSP;
            case (byte) 0x09:
                return KV_DELETE_REQ;
            case (byte) 0x49:
                return KV_DELETE_RSP;
            case (byte) 0x0A:
                return KV_STORE_REQ;
            case (byte) 0x4A:
                return KV_STORE_RSP;
            case (byte) 0x38:
                return KV_GET_INT8_REQ;
            case (byte) 0x78:
                return KV_GET_INT8_RSP;
            case (byte) 0x28:
                return KV_SET_INT8_REQ;
            case (byte) 0x68:
                return KV_SET_INT8_RSP;
            case (byte) 0x39:
                return KV_GET_INT16_REQ;
            case (byte) 0x79:
                return KV_GET_INT16_RSP;
            case (byte) 0x29:
                return KV_SET_INT16_REQ;
            case (byte) 0x69:
                return KV_SET_INT16_RSP;
            case (byte) 0x3A:
                return KV_GET_INT32_REQ;
            case (byte) 0x7A:
                return KV_GET_INT32_RSP;
            case (byte) 0x2A:
                return KV_SET_INT32_REQ;
            case (byte) 0x6A:
                return KV_SET_INT32_RSP;
            case (byte) 0x3B:
                return KV_GET_INT64_REQ;
            case (byte) 0x7B:
                return KV_GET_INT64_RSP;
            case (byte) 0x2B:
                return KV_SET_INT64_REQ;
            case (byte) 0x6B:
                return KV_SET_INT64_RSP;
            case (byte) 0x3C:
                return KV_GET_INT128_REQ;
            case (byte) 0x7C:
                return KV_GET_INT128_RSP;
            case (byte) 0x2C:
                return KV_SET_INT128_REQ;
            case (byte) 0x6C:
                return KV_SET_INT128_RSP;
            case (byte) 0x30:
                return KV_GET_UINT8_REQ;
            case (byte) 0x70:
                return KV_GET_UINT8_RSP;
            case (byte) 0x20:
                return KV_SET_UINT8_REQ;
            case (byte) 0x60:
                return KV_SET_UINT8_RSP;
            case (byte) 0x31:
                return KV_GET_UINT16_REQ;
            case (byte) 0x71:
                return KV_GET_UINT16_RSP;
            case (byte) 0x21:
                return KV_SET_UINT16_REQ;
            case (byte) 0x61:
                return KV_SET_UINT16_RSP;
            case (byte) 0x32:
                return KV_GET_UINT32_REQ;
            case (byte) 0x72:
                return KV_GET_UINT32_RSP;
            case (byte) 0x22:
                return KV_SET_UINT32_REQ;
            case (byte) 0x62:
                return KV_SET_UINT32_RSP;
            case (byte) 0x33:
                return KV_GET_UINT64_REQ;
            case (byte) 0x73:
                return KV_GET_UINT64_RSP;
            case (byte) 0x23:
                return KV_SET_UINT64_REQ;
            case (byte) 0x63:
                return KV_SET_UINT64_RSP;
            case (byte) 0x34:
                return KV_GET_UINT128_REQ;
            case (byte) 0x74:
                return KV_GET_UINT128_RSP;
            case (byte) 0x24:
                return KV_SET_UINT128_REQ;
            case (byte) 0x64:
                return KV_SET_UINT128_RSP;
            case (byte) 0x3F:
                return KV_GET_STRING_REQ;
            case (byte) 0x7F:
                return KV_GET_STRING_RSP;
            case (byte) 0x2F:
                return KV_SET_STRING_REQ;
            case (byte) 0x6F:
                return KV_SET_STRING_RSP;
            case (byte) 0x37:
                return KV_GET_BLOB_REQ;
            case (byte) 0x77:
                return KV_GET_BLOB_RSP;
            case (byte) 0x27:
                return KV_SET_BLOB_REQ;
            case (byte) 0x67:
                return KV_SET_BLOB_RSP;

            // Any byte without a constant, such as 0x05, ends here. For a negative byte, %x prints
            // the unsigned value, so 0xC3 shows as c3.
            default:
                throw new IllegalArgumentException(String.format("Invalid cmd value: 0x%x", cmd));
        }
    }

    /**
     * The kind tests look only at the top two bits. For KV_SET_BLOB_RSP, 0x67 & 0xC0 = 0x40, so of
     * the four tests only isRsp is true.
     */
    public static boolean isReq(BcnfCmd cmd) {
        return (cmd.cmd() & 0xC0) == 0x00;
    }

    public static boolean isRsp(BcnfCmd cmd) {
        return (cmd.cmd() & 0xC0) == 0x40;
    }

    public static boolean isCmd(BcnfCmd cmd) {
        return (cmd.cmd() & 0xC0) == 0x80;
    }

    public static boolean isEvt(BcnfCmd cmd) {
        return (cmd.cmd() & 0xC0) == 0xC0;
    }

    /**
     * Setting bit 0x40 maps a request to its response, e.g. KV_GET_INT8_REQ 0x38 to
     * KV_GET_INT8_RSP 0x78. A response or event already has the bit set and maps to itself.
     */
    public static BcnfCmd getRsp(BcnfCmd cmd) {
        byte rsp = (byte) ((cmd.cmd() & 0xFF) | ((byte) 0x40));
        return from(rsp);
    }

    /**
     * Clearing bit 0x40 maps a response back to its request, e.g. 0x78 to 0x38, and a request maps
     * to itself. from() throws when the result has no constant, as for CONFIG_ACTION_EVT 0xC5,
     * which gives 0x85.
     */
    public static BcnfCmd getReq(BcnfCmd cmd) {
        byte req = (byte) ((cmd.cmd() & 0xFF) & ~((byte) 0x40));
        return from(req);
    }
}
