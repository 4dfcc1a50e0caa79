package macromedia.sybaseutil;

/**
* Class that represents a discrete page within a paged temp buffer.
* Package-private.
*/
class TempBufferPage {

// -- Debugging --

	private static String footprint = "Contained By: UtilPagedTempBuffer";

// -- Fields --

	/**
	* The data for the temp buffer page.
	*/
	public byte data[];
	
	/**
	* The page number.
	*/
	public long pageNumber;
	
	/**
	* Set to true if data has been updated.
	*/
	public boolean dirty;

// -- Public Interface --
	/**
	* Create a page with the given size.
	*/
	TempBufferPage(int pageSize) {
		// A page number of -1 marks the page as holding no data.
		data = new byte[pageSize];
		pageNumber = -1;
		dirty = false;
	}
	
	/**
	* Reset a page prior to reuse.
	*/
	final void reset() {
		pageNumber = -1;
		dirty = false;
	}

}
