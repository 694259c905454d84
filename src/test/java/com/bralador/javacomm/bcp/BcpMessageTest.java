/*
 * Round-trips BCP messages: each is encoded to frames, every frame goes through its byte form and
 * is parsed again, and the result is decoded and compared field by field. One test builds a single
 * frame by hand to check how a stored error byte decodes, one checks how a long block is split
 * across frames, and one checks that a changed byte makes decoding fail with CrcException.
 */
package com.bralador.javacomm.bcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralador.javacomm.bcp.exception.CrcException;
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp;
import com.bralador.javacomm.bcp.msgs.KvSetUint8Rsp;
import com.bralador.javacomm.bcp.msgs.OpenRsp;
import com.bralador.javacomm.bcp.msgs.ReadBlockRsp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BcpMessageTest {

    /**
     * Address 5 serves as the sender of every message in these tests.
     */
    private static final BcpAddress DEVICE = new BcpAddress(5);

    /** Sends the message's frames through their byte form, as they travel over the link. */
    private static List<BcpFrame> transmit(BcpMessage msg) {
        List<BcpFrame> received = new ArrayList<>();
        for (BcpFrame frame : msg.encodeFrames()) {
            // Rebuilding each frame from its bytes tests the frame parser as well as the encoder.
            received.add(new BcpFrame(toArray(frame.asBytes())));
        }
        return received;
    }

    private static byte[] toArray(ByteBuffer bb) {
        byte[] bytes = new byte[bb.remaining()];
        // get() advances the buffer's position, so each frame's buffer is read only once here.
        bb.get(bytes);
        return bytes;
    }

    @Test
    public void kvGetResponseDecodesAsSent() {
        BcpMessage decoded = BcpMessage.decode(transmit(new KvGetUint32Rsp(DEVICE, 7, KvErrorCode.NONE, 0x12345678)));

        // The cast also checks the decoded type: a different message class would throw
        // ClassCastException.
        KvGetUint32Rsp rsp = (KvGetUint32Rsp) decoded;
        assertEquals(0x12345678, rsp.value());
        assertEquals(7, rsp.seqId());
        assertEquals(DEVICE, rsp.address());
    }

    @Test
    public void routeOfTwoHopsDecodesWhole() {
        // Each via() adds one hop, so this route has a path of 2, which must survive encoding
        // unchanged.
        BcpAddress route = new BcpAddress(5).via(1, 2).via(3, 4);
        BcpMessage decoded = BcpMessage.decode(transmit(new KvGetUint32Rsp(route, 7, KvErrorCode.NONE, 42)));

        assertEquals(2, decoded.address().getPath().size());
        assertEquals(route, decoded.address());
    }

    @Test
    public void kvSetResponseCarriesStorageErrorCode() {
        // length, module, command, sequence, error STORAGE_READ_EMPTY_FILE, then the CRC
        byte[] msg = {8, 0, ModuleId.BCNF.value(), BcnfCmd.KV_SET_UINT8_RSP.cmd(), 3, (byte) 0x82};
        // The CRC covers the six bytes before it and is appended high byte first, making the
        // 8-byte payload.
        int crc = Crc.calculateCrc(msg);
        byte[] payload = Arrays.copyOf(msg, msg.length + 2);
        payload[6] = (byte) (crc >> 8);
        payload[7] = (byte) crc;
        // The frame is built directly from the payload, with address byte 5, so the test fixes
        // every byte instead of taking the encoder's output.
        BcpFrame frame = new BcpFrame(MessageType.PL_MT_GENERAL_MSG, FrameType.SINGLE_FRAME, (byte) 5, payload);

        KvSetUint8Rsp rsp = (KvSetUint8Rsp) BcpMessage.decode(frame);
        assertEquals(KvErrorCode.STORAGE_READ_EMPTY_FILE, rsp.error());
        assertEquals(3, rsp.seqId());
    }

    @Test
    public void fileServiceResponsesDecodeAsSent() {
        OpenRsp open = (OpenRsp) BcpMessage.decode(transmit(new OpenRsp(DEVICE, 9, FsrvError.NONE)));
        assertEquals(9, open.seqId());
        assertEquals(FsrvError.NONE, open.error());

        // A block longer than one frame goes out as FIRST, EVEN, LAST.
        byte[] block = new byte[150];
        Arrays.fill(block, (byte) 0xA5);
        List<BcpFrame> frames = transmit(new ReadBlockRsp(DEVICE, 10, FsrvError.NONE, block));
        // 150 bytes do not fit one frame and go out as three, which complete() must accept as a
        // whole message.
        assertEquals(3, frames.size());
        assertTrue(BcpFrame.complete(frames));
        ReadBlockRsp read = (ReadBlockRsp) BcpMessage.decode(frames);
        // The decoded blob has one byte before the data, so bytes 1 to 150 are compared with the
        // sent block.
        assertArrayEquals(block, Arrays.copyOfRange(read.data().blob(), 1, 151));
    }

    @Test(expected = CrcException.class)
    public void frameWithBrokenCrcIsRefused() {
        // Pins the CRC routine to a fixed value for the ASCII digits 1 to 9 before relying on it.
        assertEquals(0x29B1, Crc.calculateCrc("123456789".getBytes(StandardCharsets.US_ASCII)));
        byte[] bytes = toArray(new KvGetUint32Rsp(DEVICE, 7, KvErrorCode.NONE, 42).encodeFrames().get(0).asBytes());
        // Flipping the lowest bit of the frame's last byte must make decoding throw CrcException.
        bytes[bytes.length - 1] ^= 1;
        BcpMessage.decode(new BcpFrame(bytes));
    }
}
