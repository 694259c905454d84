/*
 * Stores one or more timestamps as Joda Instants and converts each to and from six bytes: whole
 * seconds as an unsigned 32-bit count, then leftover milliseconds as an unsigned 16-bit count.
 * parse builds fresh Instants from a ByteBuffer, and the setters store copies of the Instants they
 * are given. asByteArray rejects values whose parts do not fit, then writes each part lowest byte
 * first.
 */
package com.bralador.bml.datatypes;

import com.bralador.bml.BmlException;
import com.bralador.bml.BmlNode;

import java.nio.ByteBuffer;

import org.joda.time.Instant;

public class DataStoreSysTime extends DataStoreBase {

    Instant[] data;

    public DataStoreSysTime(String name) {
        this(name, 1);
    }

    public DataStoreSysTime(String name, int arrayLength) {
        super(name, arrayLength);
        data = new Instant[arrayLength];
    }

    @Override
    public DataType type() {
        return DataType.SYSTIME;
    }

    @Override
    public String valueAsString() {
        StringBuilder buffer = new StringBuilder();

        if (length() > 1) {
            buffer.append("[");
            for (Instant i : data) {
                buffer.append(i);
                buffer.append(", ");
            }
            // remove last comma
            buffer.delete(buffer.length() - 2, buffer.length()).append("]");
        } else {
            buffer.append(data[0]);
        }
        return buffer.toString();
    }

    @Override
    public DataStoreBase parse(BmlNode node, ByteBuffer inBuffer) {
        data = new Instant[length()];

        for (int i=0; i < length(); i++) {
            // Masking drops sign extension, so each field is read as unsigned, in whatever byte
            // order inBuffer is set to; for example, seconds 1 and millis 500 give an Instant of
            // 1500 ms.
            long originSeconds = ((long)inBuffer.getInt()) & 0xffffffffL;
            long originMillis = ((long)inBuffer.getShort()) & 0xffffL;

            data[i] = new Instant(originSeconds * 1000 + originMillis);
        }

        return this;
    }

    @Override
    public Instant getDateTime() throws BmlException {
        assertArrayLength(1);
        return data[0];
    }

    @Override
    public Instant[] getDateTimeArray() throws BmlException {
        assertIsArray();
        // Returns the internal array itself, so changes a caller makes to it alter this store.
        return data;
    }

    @Override
    public void setDateTime(Instant value) throws BmlException {
        assertArrayLength(1);
        data[0] = new Instant(value);
    }

    @Override
    public void setDateTimeArray(Instant[] value) throws BmlException {
        assertArrayLength(value.length);
        for (int i=0; i < length(); i++) {
            data[i] = new Instant(value[i]);
        }
    }

    @Override
    public byte[] asByteArray() {
        ByteBuffer convBuffer = ByteBuffer.allocate(length()*6);

        // Example: an Instant of 1500 ms splits into seconds 1 and millis 500 (0x01F4), written as
        // 01 00 00 00 F4 01; the buffer is sized at six bytes per element to match.
        for (Instant value : data)
        {
            long seconds = value.getMillis() / 1000;
            long millis = value.getMillis() % 1000;

            if (seconds < 0 || seconds > 4294967295L) {
                // 4294967295L is max value of uint32
                throw new BmlException("SYSTIME seconds out of range");
            }
            if (millis < 0 || millis > 65535) {
                // 65535 is max value of uint16
                throw new BmlException("SYSTIME milliseconds out of range");

            }

            convBuffer.put((byte) (seconds & 0xff));
            seconds >>= 8;
            convBuffer.put((byte) (seconds & 0xff));
            seconds >>= 8;
            convBuffer.put((byte) (seconds & 0xff));
            seconds >>= 8;
            convBuffer.put((byte) (seconds & 0xff));

            convBuffer.put((byte) (millis & 0xff));
            millis >>= 8;
            convBuffer.put((byte) (millis & 0xff));
        }

        return convBuffer.array().clone();
    }
}
