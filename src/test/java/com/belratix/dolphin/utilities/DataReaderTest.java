/*
 * Checks that DataReader reads newline-terminated lines and little-endian ints and floats from a
 * byte stream, and fails at the end of an unterminated line.
 */
package com.belratix.dolphin.utilities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import org.junit.Test;

public class DataReaderTest {

    private static DataReader reader(byte... bytes) {
        return new DataReader(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void readsLinesAndLittleEndianNumbers() throws Exception {
        int one = Float.floatToIntBits(1.0f); // 0x3F800000
        // Two lines ("ab" and an empty one), then an int whose low byte comes first, then the
        // float's bits, low byte first.
        DataReader r = reader((byte) 'a', (byte) 'b', (byte) '\n', (byte) '\n',
                (byte) 0x01, (byte) 0x02, (byte) 0, (byte) 0,
                (byte) one, (byte) (one >> 8), (byte) (one >> 16), (byte) (one >> 24));
        assertEquals("ab", r.readLine());
        assertEquals("", r.readLine());
        // Bytes 01 02 00 00 read little-endian give 0x0201.
        assertEquals(0x0201, r.readInt());
        assertEquals(1.0f, r.readFloat(), 0f);
    }

    @Test(expected = EOFException.class)
    public void anUnendedLineThrowsAtTheEnd() throws Exception {
        // Without a newline before the end of the stream the reader throws EOFException rather
        // than returning "a".
        reader((byte) 'a').readLine();
    }
}
