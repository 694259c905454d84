/*
 * Converts CAN BCP frames between their byte form and their fields, and checks whether a list of
 * received frames forms a finished multi-frame sequence. The byte-array constructor parses a
 * received frame, asBytes serializes one for sending, and complete tells BcpMessage.decode callers
 * when all frames have arrived. MessageId maps the identifier bits above the low 7 address bits to
 * a direction.
 */
package com.bralador.javacomm.bcp;

import com.bralador.javacomm.bcp.exception.WrongOrderException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * CAN BCP frame.
 * <p>
 * Layout (little endian): a 32-bit message ID whose low 7 bits hold the address, one byte holding the frame type
 * (upper 3 bits) and the message type (lower 5 bits), followed by the payload.
 */
public class BcpFrame {
	/**
	 * Each constant holds the identifier bits without the address; both downstream kinds share one
	 * value and differ only by whether the address is zero.
	 */
	public enum MessageId {
		DOWNSTREAM_BROADCAST(DS_BC_ID_MASK), DOWNSTREAM_UNICAST(
				DS_BC_ID_MASK), UPSTREAM_UNICAST(
				USUC_ID_MASK), UPSTREAM_BROADCAST(
				USBC_ID_MASK), POINT_TO_POINT_BROADCAST(
				P2P_BC_ID_MASK), INVALID(-1);

		private int value;

		public int value() {
			return value;
		}

		private MessageId(int value) {
			this.value = value;
		}

		/**
		 * For example 0x1F000005 masks to 0x1F000000 with a non-zero address and gives
		 * DOWNSTREAM_UNICAST, while 0x1F000085 masks to 0x1F000080 and gives UPSTREAM_UNICAST.
		 */
		public static MessageId from(int v) {
			if (v == -1) {
				return INVALID;
			}
			// strip the address bits before matching the ID
			switch (0x1FFFFF80 & v) {
			case DS_BC_ID_MASK:
				if ((v & 0x7f) == 0) {
					return DOWNSTREAM_BROADCAST;
				} else {
					return DOWNSTREAM_UNICAST;
				}
			case USUC_ID_MASK:
				return UPSTREAM_UNICAST;
			case USBC_ID_MASK:
				return UPSTREAM_BROADCAST;
			case P2P_BC_ID_MASK:
				return POINT_TO_POINT_BROADCAST;
			default:
				throw new RuntimeException(String.format("Unknown msgId: 0x%08x", v));
			}
		}
	}

	private static final int DS_BC_ID_MASK = (int) 0x1F << 24;
	private static final int USUC_ID_MASK = (int) 0x1F << 24 | 0x080;
	private static final int USBC_ID_MASK = (int) 0x1F << 24 | 0x100;
	private static final int P2P_BC_ID_MASK = (int) 0x1F << 24 | 0x180;

	private final MessageType messageType;

	private final FrameType frameType;
	private final byte address;
	private final byte[] payload;
	private final MessageId id;

	public BcpFrame(MessageType messageType, FrameType frameType, byte address, MessageId id, byte[] payload) {
		this.messageType = messageType;
		this.frameType = frameType;
		this.address = address;
		this.id = id;
		// The copy lets callers reuse their array; encodeFrames relies on this when it refills one
		// chunk buffer for every frame.
		this.payload = Arrays.copyOfRange(payload, 0, payload.length);
	}

	public BcpFrame(MessageType messageType, FrameType frameType, byte address, byte[] payload) {
		this(messageType, frameType, address, MessageId.DOWNSTREAM_UNICAST, payload);
	}

	public BcpFrame(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data);
		b.order(ByteOrder.LITTLE_ENDIAN);
		int id_addr = b.getInt();
		this.id = MessageId.from(id_addr);
		this.address = (byte) (0x7F & id_addr);
		// get() sign-extends, so a type byte of 0x81 becomes -127; the masks still yield frame
		// type 4 and message type 1.
		int dlc_mt = b.get();
		this.frameType = FrameType.from((byte) ((dlc_mt >> 5) & (byte) 0x7));
		this.messageType = MessageType.from((byte) (dlc_mt & 0x1F));
		payload = new byte[b.remaining()];
		b.get(payload);
	}

	int size() {
		// id_adr + dlc
		return payload.length + 5;
	}

	FrameType ft() {
		return frameType;
	}
	
	MessageType mt() {
		return messageType;
	}

	byte[] getPayload() {
		return getPayload(0);
	}

	/**
	 * Decoders pass an offset to skip a tunnel prefix; an offset past the payload end makes
	 * Arrays.copyOfRange throw.
	 */
	byte[] getPayload(int offset) {
		return Arrays.copyOfRange(payload, offset, payload.length);
	}

	byte getAddress() {
		return address;
	}

	public ByteBuffer asBytes() {
		ByteBuffer b = ByteBuffer.allocate(5 + payload.length);
		b.order(ByteOrder.LITTLE_ENDIAN);
		// ORing the address into the low 7 bits restores the form that MessageId.from parses.
		if (id == MessageId.DOWNSTREAM_BROADCAST || id == MessageId.DOWNSTREAM_UNICAST) {
			b.putInt(id.value() | address);
		} else {
			throw new UnsupportedOperationException("Only downstream!");
		}
		b.put((byte) ((frameType.value() << 5) | messageType.value()));
		b.put(payload);

		((Buffer) b).flip();
		return b;
	}

	@Override
	public String toString() {
		return String.format("BcpFrame: id=0x%X, address=0x%X, ft=%d, mt=%d, payload=%s", id.value(), address,
				frameType.value(), messageType.value(), BcpMessage.hexString(payload));
	}

	/**
	 * A lone SINGLE_FRAME is complete, as is FIRST, EVEN, ODD, LAST; FIRST, EVEN returns false and
	 * FIRST, ODD throws.
	 */
	public static boolean complete(List<BcpFrame> frames) {
		int numberOfFrames = frames.size();
		if (numberOfFrames < 1) {
			throw new RuntimeException("no frames!");
		}
		BcpFrame firstFrame = frames.get(0);
		if (numberOfFrames == 1 && firstFrame.ft() == FrameType.SINGLE_FRAME) {
			return true;
		}
		if (firstFrame.ft() != FrameType.FIRST_FRAME) {
			throw new WrongOrderException();
		}

		// frames after the first must alternate even/odd until the last frame
		boolean isEven = true;
		for (int i = 1; i < numberOfFrames; i++) {
			BcpFrame frame = frames.get(i);
			if (frame.ft() == FrameType.LAST_FRAME) {
				return true;
			}
			if (isEven && frame.ft() != FrameType.EVEN_FRAME) {
				throw new WrongOrderException();
			}
			if (!isEven && frame.ft() != FrameType.ODD_FRAME) {
				throw new WrongOrderException();
			}

			isEven = !isEven;
		}

		// Reached while no LAST_FRAME has arrived, including a lone FIRST_FRAME, so more frames
		// are still expected.
		return false;
	}
}
