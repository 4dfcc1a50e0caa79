/*
 * Wraps another UtilDataProvider and passes its bytes through in blocks of blockSize bytes,
 * counting bytes read in the current block. The startBlock hook runs before the first byte of each
 * block, and endBlock runs when a block fills or a read fails, resetting the count. A new instance
 * starts closed, and reads throw CodecException(1001) until finish() has been called. reset drains
 * input until the closed flag becomes true.
 */
package macromedia.sybaseutil;

public abstract class BufferedDataProvider implements UtilDataProvider {

    static private String footprint = "$Revision$";

	protected UtilDataProvider source;
	protected int blockCount;
	protected boolean closed;
	/**
	 * Defaults to 1024. setBlockSize ignores zero or negative values.
	 */
	protected int blockSize;
	
	public BufferedDataProvider(UtilDataProvider source) {
		super();
		this.source = source;
		this.blockCount = 0;
		this.blockSize = 1024;
		this.closed = true;
	}
	
	public void setBlockSize(int blockSize) {
		if (blockSize > 0) {
			this.blockSize = blockSize;
		}
	}

	protected void startBlock() throws CodecException {
		
	}

	protected void endBlock() throws CodecException {
		blockCount = 0;
	}
	
	public byte readByte() throws CodecException {
		if (closed) {
			throw new CodecException(1001);
		}
		try {
		    // A count of zero means a new block begins, so the hook runs lazily on the first byte.
		    if (blockCount == 0) {
				startBlock();
			}
			if (blockCount >= blockSize) {
				throw new CodecException(1001);
			}
			byte b = source.readByte();
			++blockCount;
			// Resetting the count here makes the next read start a fresh block.
			if (blockCount == blockSize) {
				endBlock();
			}
			return b;
		}
		catch (CodecException ex) {
			endBlock();
			throw ex;
		}
	}
	
	public int readBytes(byte[] bytes, int off, int len) throws CodecException {
		
		if (len <= 0) {
			return 0;
		}
		if (closed) {
			throw new CodecException(1001);
		}
		try {
			int toRead = len;
			int totalRead = 0;
			while (toRead != 0 && !closed) {
				if (blockCount == 0) {
					startBlock();
				}
				int c;
				// Reads stop at the block boundary. For example, with blockSize 1024, blockCount
				// 1000 and toRead 100, c is 24; that block ends, and the next pass reads the
				// remaining 76 bytes in a new block.
				if (toRead <= (blockSize - blockCount)) {
					c = toRead;
				}
				else {
					c = blockSize - blockCount;
				}
				// The source may return fewer bytes than asked, so the loop goes on until toRead
				// reaches zero or closed is set.
				int bytesRead = source.readBytes(bytes, off + totalRead, c);
				toRead -= bytesRead;
				blockCount += bytesRead;
				totalRead += bytesRead;
				if (blockCount == blockSize) {
					endBlock();
				}
			}
			return totalRead;
		}
		catch (CodecException ex) {
			endBlock();
			throw ex;
		}
	}
	
	public void reset() throws CodecException {
		if (!closed) {
			// Consume the remainder:
			byte[] temp = new byte[1024];
			// Reads and discards 1024-byte chunks for as long as the provider stays open.
			while (!closed) {
				readBytes(temp, 0, temp.length);
			}
		}
	}
	
	public void finish() throws CodecException {
		source.finish();
		blockCount = 0;
		// Marks the provider open, which is what lets readByte and readBytes proceed.
		closed = false;
	}

	public boolean isReady() {
		return source.isReady();
	}

}
