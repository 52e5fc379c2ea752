package com.belratix.dolphin.utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the engine's scene files: little-endian 32-bit ints and floats, and text lines ended by
 * '\n'. The end of the stream throws EOFException.
 */
public class DataReader {
	private final DataInputStream in;

	public DataReader(DataInputStream in) {
		this.in = in;
	}

	/** A UTF-8 line without its '\n'. */
	public String readLine() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte b;
		while ((b = in.readByte()) != '\n') {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	public int readInt() throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}
}
