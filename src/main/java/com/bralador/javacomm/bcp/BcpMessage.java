/*
 * Base of the BCP messages: it wraps a subclass payload with length, module id and CRC, splits the
 * result into CAN frames, and on receipt joins frames and picks the concrete message class.
 * Sending runs encodeFrames, which calls encode, which builds on encodeSansCrc and the subclass
 * getPayload and stores the new CRC in the crc field. Receiving runs a decode method, which strips
 * any tunnel path, reads the module id at index 2 and the command at index 3, and passes the bytes
 * to the matching subclass constructor.
 */
package com.bralador.javacomm.bcp;

import com.bralador.javacomm.bcp.exception.CrcException;
import com.bralador.javacomm.bcp.msgs.AddressRequestEvt;
import com.bralador.javacomm.bcp.msgs.AddressVerifyEvt;
import com.bralador.javacomm.bcp.msgs.AdvertiseFileEvt;
import com.bralador.javacomm.bcp.msgs.CloseRsp;
import com.bralador.javacomm.bcp.msgs.ConfigActionEvt;
import com.bralador.javacomm.bcp.msgs.HeartbeatEvt;
import com.bralador.javacomm.bcp.msgs.IndicatedEvt;
import com.bralador.javacomm.bcp.msgs.KvGetStringRsp;
import com.bralador.javacomm.bcp.msgs.KvGetUint16Rsp;
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp;
import com.bralador.javacomm.bcp.msgs.KvGetUint8Rsp;
import com.bralador.javacomm.bcp.msgs.KvSetUint32Rsp;
import com.bralador.javacomm.bcp.msgs.KvSetUint8Rsp;
import com.bralador.javacomm.bcp.msgs.OpenRsp;
import com.bralador.javacomm.bcp.msgs.ReadBlockRsp;
import com.bralador.javacomm.bcp.msgs.RestartRsp;
import com.bralador.javacomm.bcp.msgs.UnhandledMsg;
import com.bralador.javacomm.bcp.msgs.WriteBlockRsp;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * Bcp message.
 * <p>
 * Encoded as: an optional tunnel path (message type byte and path), a two-byte little-endian length (counting the
 * length field, module id, payload and CRC), the module id, the message specific payload and a big-endian CRC16.
 */
public abstract class BcpMessage {
	/**
	 * Chunk size used by encodeFrames() when no size is given.
	 */
	private final int THOR_COMM_API_BCP_MSG_FRAME_SIZE = 67;

	
	private BcpAddress fullAddress;
	private final ModuleId moduleId;
	/**
	 * Set from received bytes by the ByteBuffer constructor and overwritten by each encode or
	 * calculateCrc call.
	 */
	private int crc;

	protected BcpMessage(BcpAddress address, ModuleId moduleId) {
		this.fullAddress = address;
		this.moduleId = moduleId;
	}

	@Override
	public String toString() {
		return String.format("address=%s", fullAddress);
	}

	/**
	 * bb must start at the length field and is left just after the module id, where the subclass
	 * fields begin.
	 */
	protected BcpMessage(BcpAddress address, ByteBuffer bb) {
		bb.order(ByteOrder.LITTLE_ENDIAN);
		fullAddress = address;
		ByteBuffer dup = bb.duplicate();
		int pl = (bb.get() & 0xff) | (bb.get() & 0xff) << 8;
		// dup re-reads from the start: length field, module id and payload, then the CRC
		pl -= 2;
		// A length of 7 reads 5 covered bytes (length field, module id, two payload bytes) and
		// then 2 CRC bytes; lengths below 2 or a buffer too short for both are rejected.
		if (pl < 0 || pl > dup.remaining() - 2) {
			throw new RuntimeException("Malformed BCP message");
		}
		byte[] payload = new byte[pl];
		dup.get(payload); // everything except the crc
		// The CRC is read big-endian, unlike the little-endian length field.
		crc = (dup.get() & 0xff) << 8;
		crc |= dup.get() & 0xff;

		if (Crc.calculateCrc(payload) != crc) {
			throw new CrcException();
		}

		// Only bb moves past the module id; dup served just the CRC check.
		byte modId = bb.get();
		moduleId = ModuleId.from(modId);
	}

	public BcpAddress address() {
		return fullAddress;
	}

	/**
	 * Each byte is printed with a trailing space, so {1, -1} gives "0x01 0xff ".
	 */
	public static String hexString(byte[] b) {
		Formatter intermediateBuffer = new Formatter();
		for (byte a : b) {
			intermediateBuffer.format("0x%02x ", a);
		}
		return intermediateBuffer.toString();
	}

	public ModuleId moduleId() {
		return moduleId;
	}

	protected abstract byte[] getPayload();

	private int nonMsgDataSize() {
		// With a path, encode writes one message-type byte before it, so that byte is counted
		// here.
		return fullAddress.pathSizeInBytes() + (fullAddress.hasPath() ? 1 : 0);
	}

	/**
	 * Re-encodes the current fields against the CRC read at construction, so it holds only once
	 * getPayload reflects the parsed fields.
	 */
	protected void checkCrc() {
		if (!Crc.verifyCrc(encodeSansCrc(), crc)) {
			throw new CrcException();
		}
	}

	protected void calculateCrc() {
		byte[] sansCrc = encodeSansCrc();
		calculateCrc(sansCrc);
	}

	private void calculateCrc(byte[] data) {
		crc = Crc.calculateCrc(data);
	}

	private byte[] encodeSansCrc() {
		byte[] payload = getPayload();
		// For a 4-byte payload msgLen is 7 and the length field says 9, counting the 2 CRC bytes
		// that encode appends.
		int msgLen = 3 + payload.length;
		int plenLen = msgLen + 2;
		// payload + size field+ modid

		byte[] data = new byte[msgLen];
		data[0] = (byte) (plenLen & 0xff);
		data[1] = (byte) ((plenLen & 0xff00) >> 8);
		data[2] = moduleId.value();

		System.arraycopy(payload, 0, data, 3, payload.length);
		return data;
	}

	/**
	 * Keeps the low 16 bits: 70000 becomes 4464 and 0xFFFF becomes -1.
	 */
	protected static short toUint16(int x) {
		return (short) (x & 0xffff);
	}

	ByteBuffer encode() {
		byte[] data = encodeSansCrc();
		calculateCrc(data);
		// Sized exactly, so the remaining check below catches any mismatch between getPayload and
		// nonMsgDataSize.
		ByteBuffer ret = ByteBuffer.allocate(data.length + 2 + nonMsgDataSize());

		if (fullAddress.hasPath()) {
			ret.put(MessageType.PL_MT_GENERAL_MSG.value());
			ret.put(fullAddress.pathAsByteBuffer());
		}
		ret.put(data);
		ret.put((byte) ((crc & 0xff00) >> 8));
		ret.put((byte) (crc & 0xff));

		if (ret.remaining() != 0)
			throw new IllegalStateException("Misallocation");
		((Buffer) ret).flip();
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof BcpMessage) {
			BcpMessage bmsg = (BcpMessage) o;
			if (bmsg.address().equals(address())) {
				// encode recomputes the CRC, so equals also updates crc on both messages.
				return bmsg.encode().equals(encode());
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Only the module: BcnfResponse counts failed responses equal whatever their data, and
		// encode() throws for some responses.
		return moduleId.hashCode();
	}

	public List<BcpFrame> encodeFrames(int frame_size) {
		byte thorAddr = fullAddress.getAddress();
		ByteBuffer bb = encode();

		MessageType messageType = fullAddress.hasPath() ? MessageType.PL_MT_TUNNEL_MSG : MessageType.PL_MT_GENERAL_MSG;

		List<BcpFrame> ret = new ArrayList<BcpFrame>();
		if (bb.remaining() <= frame_size) {
			// bb.array() is the whole message because encode allocates its buffer to the exact
			// size.
			ret.add(new BcpFrame(messageType, FrameType.SINGLE_FRAME, thorAddr, bb.array()));
			return ret;
		}
		// 150 bytes at size 67 give FIRST 67, EVEN 67, LAST 16; 134 bytes give FIRST 67 and LAST
		// 67, since middle chunks are taken only while more than one full chunk remains.
		byte[] chunkBytes = new byte[frame_size];
		bb.get(chunkBytes);
		ret.add(new BcpFrame(messageType, FrameType.FIRST_FRAME, thorAddr, chunkBytes));

		boolean isEven = true;
		while (bb.remaining() > frame_size) {
			bb.get(chunkBytes);
			FrameType ft = isEven ? FrameType.EVEN_FRAME : FrameType.ODD_FRAME;
			ret.add(new BcpFrame(messageType, ft, thorAddr, chunkBytes));
			isEven = !isEven;
		}

		byte[] lastFrame = new byte[bb.remaining()];
		bb.get(lastFrame);
		if (bb.remaining() != 0) {
			throw new IllegalStateException();
		}
		ret.add(new BcpFrame(messageType, FrameType.LAST_FRAME, fullAddress.getAddress(), lastFrame));

		return ret;
	}

	public List<BcpFrame> encodeFrames() {
		return encodeFrames(THOR_COMM_API_BCP_MSG_FRAME_SIZE);
	}

	public static BcpMessage decode(BcpFrame bf) {
		BcpAddress address;
		if (bf.mt() == MessageType.PL_MT_TUNNEL_MSG) {
			// The path starts after the payload's first byte and is skipped with it, leaving the
			// length field at index 0, module id at 2 and command at 3.
			byte[] path = bf.getPayload(1);
			address = new BcpAddress(bf.getAddress(), path);
		} else {
			address = new BcpAddress(bf.getAddress());
		}

		int addressAndPlSize = address.hasPath() ? 1 + address.pathSizeInBytes() : 0;
		byte[] payload = bf.getPayload(addressAndPlSize);

		ModuleId m = ModuleId.from(payload[2]);
		switch (m) {
		case BCNF:
			return decodeBcnf(address, payload);
		case FSRV:
			return decodeFsrv(address, payload);
		}

		throw new RuntimeException("Unhandled module");
	}

	/**
	 * Only the first frame carries a tunnel prefix, so only its payload is offset; later frames
	 * are appended whole in list order without checking their frame types.
	 */
	public static BcpMessage decode(List<BcpFrame> frames) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BcpFrame f = frames.get(0);
		BcpAddress address;
		if (f.mt() == MessageType.PL_MT_TUNNEL_MSG) {
			byte[] path = f.getPayload(1);
			address = new BcpAddress(f.getAddress(), path);
		} else {
			address = new BcpAddress(f.getAddress());
		}
		
		int addressAndPlSize = address.hasPath() ? 1 + address.pathSizeInBytes() : 0;
		byte[] payload = f.getPayload(addressAndPlSize);

		baos.write(payload, 0, payload.length);
		for (int i = 1; i < frames.size(); i++) {
			baos.write(frames.get(i).getPayload(), 0, frames.get(i).getPayload().length);
		}

		byte[] bytes = baos.toByteArray();
		ModuleId m = ModuleId.from(bytes[2]);
		switch (m) {
		case BCNF:
			return decodeBcnf(address, bytes);
		case FSRV:
			return decodeFsrv(address, bytes);
		}

		throw new RuntimeException("Unhandled module");
	}

	/**
	 * A command with no case here becomes an UnhandledMsg tagged BCNF rather than an error.
	 */
	private static BcpMessage decodeBcnf(BcpAddress address, byte[] bytes) {
		BcnfCmd bcnfCmd = BcnfCmd.from(bytes[3]);
		switch (bcnfCmd) {
		case HEARTBEAT_EVT:
			return new HeartbeatEvt(address, bytes);
		case CONFIG_ACTION_EVT:
			return new ConfigActionEvt(address, bytes);
		case ADDRESS_REQUEST_EVT:
			return new AddressRequestEvt(address, bytes);
		case ADDRESS_VERIFY_EVT:
			return new AddressVerifyEvt(address, bytes);
		case INDICATED_EVT:
			return new IndicatedEvt(address, bytes);
		case RESTART_RSP:
			return new RestartRsp(address, bytes);
		case KV_SET_UINT8_RSP:
			return new KvSetUint8Rsp(address, bytes);
		case KV_SET_UINT32_RSP:
			return new KvSetUint32Rsp(address, bytes);
		case KV_GET_UINT32_RSP:
			return new KvGetUint32Rsp(address, bytes);
		case KV_GET_UINT8_RSP:
			return new KvGetUint8Rsp(address, bytes);
		case KV_GET_UINT16_RSP:
			return new KvGetUint16Rsp(address, bytes);
		case KV_GET_STRING_RSP:
			return new KvGetStringRsp(address, bytes);
		}
		return new UnhandledMsg(address, bytes[3], bytes, ModuleId.BCNF);
	}

	private static BcpMessage decodeFsrv(BcpAddress address, byte[] bytes) {
		FsrvCmd fsrvCmd = FsrvCmd.from(bytes[3]);
		switch (fsrvCmd) {
		case OPEN_RSP:
			return new OpenRsp(address, bytes);
		case WRITE_BLOCK_RSP:
			return new WriteBlockRsp(address, bytes);
		case READ_BLOCK_RSP:
			return new ReadBlockRsp(address, bytes);
		case CLOSE_RSP:
			return new CloseRsp(address, bytes);
		case ADVERTISE_FILE_EVT:
			return new AdvertiseFileEvt(address, bytes);
		}

		return new UnhandledMsg(address, bytes[3], bytes, ModuleId.FSRV);
	}
}
