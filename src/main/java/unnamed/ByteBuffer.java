package unnamed;

public class ByteBuffer {

	private byte[] buffer;
	private int position;

	/**
	 * Leaves buffer null, so the other methods cannot be used on this instance.
	 */
	public ByteBuffer() {}

	/**
	 * Creates a buffer of 1000 bytes; the capacity argument is ignored.
	 */
	public ByteBuffer(int capacity) {
		buffer = new byte[1000];
		position = 0;
	}

	/**
	 * Sets this buffer's data to the contents of an array.
	 * 
	 * @param	data
	 *		The new contents of this buffer
	 */
	public void setData(byte[] data) {
		int dataLength = data.length;
		// The buffer only grows. Shorter data leaves older bytes after dataLength, and getData
		// still returns them.
		if (dataLength > buffer.length) {
			buffer = new byte[dataLength];
		}
		for (int i = 0; i < dataLength; i++) {
			buffer[i] = data[i];
		}
		position = 0;
	}

	/**
	 * Writes the bytes of a String to the buffer, starting from the
	 * current position.
	 *
	 * @param	text
	 * 		The String to write
	 */
	public void writeString(String text) {
		// Uses the platform default encoding and writes no length. Writing past capacity throws.
		byte[] data = text.getBytes();
		for (int i = 0; i < data.length; i++) {
			buffer[position+i] = data[i];
		}
		position += data.length;
	}

	/**
	 * Reads an integer from the buffer, reading the four bytes starting
	 * from the current position. Little endian is used.
	 *
	 * @return	The next int in the buffer
	 */
	public int readInt() {
		long i = 0L;
		byte[] data = buffer;
		// For example, the bytes 04 03 02 01 read as 0x01020304.
		for (int j = position + 3; j >= position; j--) {
			i <<= 8;
			i |= data[j] & 0xFF;
		}
		position += 4;
		return (int) i;
	}

	/**
	 * Writes an integer to the buffer, starting from the current position.
	 * <code>int</code>s are four bytes long. Little endian is used.
	 *
	 * @param	i
	 * 		The int to write
	 */
	public void writeInt(int i) {
		for (int j = 0; j < 4; j++) {
			buffer[position] = (byte) i;
			i >>= 8;
			position++;
		}
	}

	/**
	 * Gets the contents of the buffer.
	 */
	public byte[] getData() {
		// Returns the internal array at full capacity, not just the bytes written.
		return buffer;
	}

	/**
	 * Returns the given line (spaces removed) of the text following the
	 * first blank line in the data, or <code>null</code> if there is none.
	 */
	public static String readLine(byte[] data, int line) {

		// determine the newline type

		boolean dos = false; // does the data contain '\n'? then '\r' is dropped, else turned into '\n'

		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') dos = true;
		}

		// parse out the useless chars

		byte[] newData = new byte[data.length];
		int i = 0;
		int j = 0;
		// Needs at least one byte. Skipped bytes are not counted in j, so the next byte overwrites
		// them.
		do {
			newData[j] = data[i++];
			if (newData[j] == ' ') continue;
			if (newData[j] == '\r') {
				if (dos) continue;
				newData[j] = '\n';
			}
			j++;
		} while (i != data.length);

		data = new byte[j];
		for (i = 0; i < data.length; i++) {
			data[i] = newData[i];
		}

		// find the start of the relevant paragraph

		for (i = 0; i != data.length; i++) {
			if (data[i] != '\n') continue;
			if (i > 0 && data[i - 1] != '\n') continue;
			i++;
			break;
		}

		// count the requested line

		int count = 0;
		// Skips line lines, so line 0 is the first one after the blank line.
		for (int k = 0; k < line; k++) {
			while (true) {
				if (i == data.length) return null;
				if (data[i++] != '\n') continue;
				count++;
				break;
			}
		}
		
		String s = "";
		while (true) {
			// A line must end in '\n' to be returned. For example, with "ab\n\nx\ny\n", line 1 is
			// "y".
			if (i == data.length) return null;
			if (data[i] == '\n') break;
			s += (char) data[i++];
		}

		return s;
	}
}
