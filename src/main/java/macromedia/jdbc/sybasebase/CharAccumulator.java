package macromedia.jdbc.sybasebase;

/**
 * Growable char buffer with direct access to its backing array.
 */
final class CharAccumulator {

	private static String footprint =
		"$Revision$";

	static int defaultCapacity = 64 * 1024;

	/**
	 * The value is used for character storage.
	 */
	char[] buffer;

	/**
	 * The capacity of the buffer.
	 */
	int capacity;

	/**
	 * The number of characters in the buffer.
	 */
	int count;

	/**
	 * Constructs an empty buffer with the default capacity.
	 */
	CharAccumulator() {
		this(defaultCapacity);
	}

	/**
	 * Constructs an empty buffer with the given initial capacity; a
	 * non-positive size selects the default capacity.
	 * @param   size   the initial capacity.
	 */
	CharAccumulator(int size) {
		if (size <= 0)
			size = defaultCapacity;

		buffer = new char[size];
		capacity = size;
		count = 0;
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
	final char[] getBuffer() {
		return buffer;
	}

	/**
	 * Returns the number of characters.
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
	 * Appends characters from the given array to this buffer, growing it if
	 * needed.
	 *
	 * @param   array    the characters to be appended.
	 * @param   offset   start offset in the array.
	 * @param   len      number of characters to append.
	 * @return  this buffer.
	 */
	final CharAccumulator append(char[] array, int offset, int len) {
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
	 * number of additional characters.
	 */
	private final void grow(int minimumCapacity) {
		// The new size is exact, with no spare room. For example, count 100 plus 20 gives capacity
		// 120.
		int newCapacity = (count + minimumCapacity);

		char[] newValue = new char[newCapacity];
		System.arraycopy(buffer, 0, newValue, 0, count);

		buffer = newValue;
		capacity = newCapacity;
	}
}
