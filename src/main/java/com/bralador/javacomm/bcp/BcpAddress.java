/*
 * Models a one-byte bus address with an optional routing path of two-byte hops through connection
 * points. A path is built hop by hop with via(), parsed from bytes up to the hop flagged last, or
 * absent (null). An absent path differs from an empty list in hasPath, equals and toString. Each
 * hop encodes as [cpId][last flag in bit 7 | 7-bit address], and equality and hashing go through
 * that byte form.
 */
package com.bralador.javacomm.bcp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BcpAddress {
    private byte address;
    private List<PathComponent> path;

    /**
     * Keeps the given list itself, so later via() calls on this address change that same list.
     */
    public BcpAddress(byte address, List<PathComponent> path) {
        this.address = address;
        this.path = path;
    }

    public BcpAddress(byte address) {
        this.address = address;
        this.path = null;
    }

    public BcpAddress(int address) {
        this((byte) address);
    }

    /**
     * Reads two bytes per hop from the buffer's current position and stops after the first hop
     * whose last bit is set. For example, 01 05 02 86 gives two hops, the second flagged last. If
     * no such hop arrives, get() runs out of bytes and throws BufferUnderflowException.
     */
    public BcpAddress(byte address, ByteBuffer buffer) {
        this.address = address;

        this.path = new ArrayList<>();

        byte[] bytes = new byte[2];
        PathComponent component;

        do {
            buffer.get(bytes);
            component = new PathComponent(bytes);
            path.add(component);
        } while (!(component.isLast()));
    }

    public BcpAddress(byte address, byte[] bytes) {
        this(address, ByteBuffer.wrap(bytes));
    }

    /**
     * Appends a hop flagged last and clears the flag on the previous hop, so a path built this way
     * has only its final hop flagged. Returns this for chaining: new BcpAddress(5).via(1,
     * 0x10).via(2, 0x20) encodes as 01 10 02 A0.
     */
    public BcpAddress via(int cpId, int cpAddr) {
        if (this.path == null) {
            this.path = new ArrayList<>();
        } else if (!path.isEmpty()) {
            path.get(path.size() - 1).last = false;
        }
        path.add(new PathComponent(cpId, cpAddr, true));
        return this;
    }

    public byte getAddress() {
        return address;
    }

    public List<PathComponent> getPath() {
        return path;
    }

    /**
     * Creates each new hop from its byte form, so changing the copy's hops leaves this address
     * untouched. Returns null when there is no path.
     */
    public List<PathComponent> copyPath() {
        if (!hasPath()) {
            return null;
        }
        List<PathComponent> copy = new ArrayList<>(path.size());
        for (PathComponent c : path) {
            copy.add(c.copy());
        }
        return copy;
    }

    public boolean hasPath() {
        return path != null;
    }

    public int pathSizeInBytes() {
        if (!hasPath()) {
            return 0;
        }
        return path.size() * 2;
    }

    /**
     * flip() sets the limit to the bytes written and the position to 0, so the whole path can be
     * read or compared.
     */
    public ByteBuffer pathAsByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(pathSizeInBytes());
        for (PathComponent c : path) {
            buffer.put(c.toByteArray());
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Returns a new address with the same byte and a copied path in the same hop order, so
     * changing either address afterwards does not affect the other.
     */
    public BcpAddress getReturnAddress() {
        List<PathComponent> copy = copyPath();
        return new BcpAddress(address, copy);
    }

    private String pathAsString() {
        if (!hasPath()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (PathComponent c : path) {
            builder.append("[");
            builder.append(c.toString());
            builder.append("]");
        }
        return builder.toString();
    }

    public static BcpAddress broadcastAddress() {
        return new BcpAddress(0);
    }

    @Override
    public String toString() {
        if (!hasPath()) {
            return String.format("0x%02X", address);
        }
        return String.format("0x%02X %s", address, pathAsString());
    }

    /**
     * Paths compare by their encoded bytes, so hop lists with the same id, address and last flag
     * in the same order are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BcpAddress)) {
            return false;
        }

        BcpAddress other = (BcpAddress) obj;

        if (address != other.getAddress()) {
            return false;
        }

        if (hasPath() != other.hasPath()) {
            return false;
        }

        if (hasPath()) {
            return pathAsByteBuffer().equals(other.pathAsByteBuffer());
        }

        return true;
    }

    /**
     * Stays consistent with equals because the list hash is built from each hop's hashCode, which
     * hashes the same bytes equals compares.
     */
    @Override
    public int hashCode() {
        if (path == null) {
            return address;
        } else {
            return address + path.hashCode();
        }
    }

    /**
     * Only 0x00 to 0x7F pass, since bytes 0x80 and above are negative in Java.
     */
    public static boolean isValid(byte address) {
        return address >= 0;
    }

    /**
     * One hop of the path: a connection point id, a 7-bit address and a flag marking the final
     * hop.
     */
    public class PathComponent {
        private byte conPointId;
        private byte conPointAddr;
        private boolean last;

        /**
         * Decodes a wire hop: the low nibble of the first byte is the id, bit 7 of the second byte
         * is the last flag, and its low 7 bits are the address. For example, 0x13 0x85 gives id 3,
         * address 5, last.
         */
        public PathComponent(byte[] bytes) {
            if (bytes.length != 2) {
                throw new IllegalArgumentException("Component must be 2 bytes");
            }

            this.conPointId = (byte) (bytes[0] & 0x0F);
            this.last = (bytes[1] & 0x80) != 0;

            setAddress((byte) (bytes[1] & 0x7F));
        }

        /**
         * Address values of 0x80 and above become negative bytes, so setAddress rejects them, e.g.
         * addr 0x90.
         */
        PathComponent(int cpId, int addr, boolean last) {
            this.conPointId = (byte) (cpId & 0xFF);
            setAddress((byte) (addr & 0xFF));
            this.last = last;
        }

        public boolean isLast() {
            return last;
        }

        /**
         * ORs the last flag into bit 7 of the address byte. setAddress keeps that bit of the
         * address clear, so the flag and the address never overlap.
         */
        public byte[] toByteArray() {
            byte[] bytes = new byte[2];
            bytes[0] = conPointId;
            int lastByte = last ? 0x80 : 0x00;
            bytes[1] = (byte) (conPointAddr | lastByte);
            return bytes;
        }

        public byte conPointId() {
            return conPointId;
        }

        public byte address() {
            return conPointAddr;
        }

        /**
         * Rejects negative bytes (0x80 to 0xFF), which keeps the top bit free for the last flag.
         */
        public void setAddress(byte address) {
            if (address < 0) {
                throw new IllegalArgumentException("Illegal address");
            }
            this.conPointAddr = address;
        }

        @Override
        public String toString() {
            return "last: " + last + ", cpId: " + conPointId + ", cpAddr: " + String.format("0x%02X", conPointAddr);
        }

        /**
         * Compares the encoded bytes, which cover the id, the address and the flag.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof PathComponent)) {
                return false;
            }

            PathComponent other = (PathComponent) obj;
            return Arrays.equals(this.toByteArray(), other.toByteArray());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(this.toByteArray());
        }

        /**
         * Builds the copy by decoding this hop's own encoded bytes.
         */
        PathComponent copy() {
            return new PathComponent(this.toByteArray());
        }
    }
}
