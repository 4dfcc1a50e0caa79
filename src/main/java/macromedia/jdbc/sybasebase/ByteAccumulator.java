package macromedia.jdbc.sybasebase;

/**
 * Growable byte buffer with direct access to its backing array.
 */
final class ByteAccumulator {

	private static String footprint =
		"$Revision$";

	/**
	 * The value is used for byte storage.
	 */
	byte[] buffer;

	/**
	 * The capacity of the buffer.
	 */
	int capacity;

	/**
	 * The number of bytes in the buffer.
	 */
	int count;

	/**
	 * Scratch array of the initial size.
	 */
	byte scratch[];

	/**
	 * Constructs an empty buffer with the default capacity.
	 */
	ByteAccumulator() {
		// Shares the char buffer's default of 64K.
		this(CharAccumulator.defaultCapacity);
	}

	/**
	 * Constructs an empty buffer with the given initial capacity; a
	 * non-positive size selects the default capacity.
	 * @param   size   the initial capacity.
	 */
	ByteAccumulator(int size) {
		if (size <= 0)
			size = CharAccumulator.defaultCapacity;

		buffer = new byte[size];
		capacity = size;
		count = 0;
		// The scratch array keeps the initial size and is not resized by grow.
		scratch = new byte[size];
	}

	final void clear() {
		count = 0;
	}

	final void release() {
		buffer = null;
	}

	/**
	 * Returns the value.
	 */
	final byte[] getBuffer() {
		return buffer;
	}

	/**
	 * Returns the number of bytes.
	 */
	final int getCount() {
		return count;
	}

	/**
	 * This is not checked against capacity. Callers writing into getBuffer() directly must keep
	 * count within the array length.
	 */
	final void setCount(int count) {
		this.count = count;
	}

	/**
	 * Appends bytes from the given array to this buffer, growing it if
	 * needed.
	 *
	 * @param   array    the bytes to be appended.
	 * @param   offset   start offset in the array.
	 * @param   len      number of bytes to append.
	 * @return  this buffer.
	 */
	final ByteAccumulator append(byte[] array, int offset, int len) {
		// Null or empty input is a no-op. offset and len are not checked, so bad values throw from
		// arraycopy.
		if (array == null)
			return this;
		if (len == 0)
			return this;

		if ((capacity < count + len)) {
			grow(len);
		}
		System.arraycopy(array, offset, buffer, count, len);
		count += len;
		return this;
	}

	/**
	 * Resizes the buffer to exactly hold the current content plus the given
	 * number of additional bytes.
	 */
	private final void grow(int minimumCapacity) {
		// The new size is exact, with no spare room, so every append that overflows copies the
		// whole buffer. For example, count 10 plus 5 gives capacity 15.
		int newCapacity = (count + minimumCapacity);

		byte[] newValue = new byte[newCapacity];
		System.arraycopy(buffer, 0, newValue, 0, count);

		buffer = newValue;
		capacity = newCapacity;
	}
}
