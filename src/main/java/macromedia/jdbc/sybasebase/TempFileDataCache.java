/*
 * Copies every row of an underlying result-set cursor into a temporary file index and serves the
 * rows back in sorted order. open creates the temp file, opens the base cursor, sizes the row
 * buffers and then loads all rows; setPositions must be called first because the sort columns come
 * from positions. The file holds one 4-byte big-endian int per sorted slot, and slot i stores the
 * underlying row number of the (i+1)-th row in sort order. loadAllRows inserts each underlying row
 * by binary search, and fetchRow maps a sorted row number back through that index.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public final class TempFileDataCache extends AbstractRowCursor {
    private static String footprint = "$Revision$";
    /**
     * Set once loadAllRows has walked the whole base cursor.
     */
    boolean loaded = false;

    private macromedia.sybaseutil.TempFile tempStore;
    /**
     * 1-based column numbers that define the sort order, compared in list order.
     */
    IntList positions;
    
    /**
     * rowBuffer holds the row read back from the index; rowTemplate holds the row currently being
     * inserted.
     */
    private BaseData[] rowBuffer;
    private BaseData[] rowTemplate;

    public TempFileDataCache(BaseConnection conn) {
	super();
	this.valueFactory = conn.implConnection;
    }
    
    public void open() throws SQLException {
	tempStore = new macromedia.sybaseutil.TempFile();
	try {
	    tempStore.open("tdc_");
	}catch(macromedia.sybaseutil.CodecException ce) {
	    throw valueFactory.errorFactory.translateException(ce);
	}
	super.open();
	allocateBuffers();
	loadAllRows();
    }

    public void setPositions(IntList positions) {
	this.positions = positions;
    }

    /**
     * The temp file is deleted even if super.close throws, and an IOException from deleting it is
     * dropped.
     */
    public void close() throws SQLException {
	try {
	    super.close();
	} finally {
	    try {
		tempStore.closeAndDelete();    
	    }catch(java.io.IOException ce) {
		// ignore this exception.
	    }
	}
    }
    
    public int getTypeCode() {
	return 1004;
    }

    public int getCursorMode() {
	return 2;
    }

    public void setFetchSize(int size) {
	// This is a cursor for a temporary cache. We ignore call to set fetch
	// size. 
    }
    
    /**
     * Rows are numbered from 1 in sorted order; with 3 rows loaded, row 4 returns false. All
     * columns are filled into rowBuffer.
     */
    public boolean fetchRow(int row) throws SQLException {
	if(row > rowCount) {
	    return false;
	}else {
	    fetchRow(row, false);
	    return true;
	}
    }

    /**
     * Fetches base rows 1, 2, 3 and so on until fetchRow returns false, copying each one fully
     * into rowTemplate before inserting it. After 3 rows count is 4, so rowCount becomes 3; an
     * empty result gives 0.
     */
    private final void loadAllRows() throws SQLException {
	int count = 1;
	boolean rv;
	do {
	    rv = ((AbstractRowCursor) super.resultSet).fetchRow(count);
	    if(rv) {
		fillRowBuffer(rowTemplate, false);
		storeRows(count);
		count++;
	    }
	}while(rv);
	loaded = true;
	rowCount = count - 1;
    }
    
    /**
     * Inserts base row number row into the sorted index, which already holds row-1 entries. Row 1
     * skips the search and is written to slot 0.
     */
    private final void storeRows(int row) throws SQLException {
	try {
	    int pos = 0;
	    int prev = row;
	    int next = 0;
	    if(row != 1) {
		// binary search for the slot of the new row among the rows stored so far
		int l = 1;
		int r = row;
		boolean first = true;
		// l moves up when the new row sorts at or after the row stored at mid, and r moves down
		// otherwise. The loop ends once mid stops changing, which happens when r is l+1.
		int mid = (l + r) / 2;
		int tmp;
		do {
		    tmp = mid;
		    fetchRow(mid, true);
		    if(compareCurrentRow()) {
			l = mid;
			first = true;
		    }else {
			r = mid;
			first = false;
		    }
		    mid = (l + r) / 2;
		}while(tmp != mid);
		// first records the last comparison. If the new row sorts at or after row mid, it goes
		// into slot mid (after mid); otherwise it goes into slot mid-1 (before mid). Example with
		// row=2: l=1 and r=2 give mid=1. If the new row is smaller, pos=0 and the index becomes
		// [2,1]; otherwise pos=1 and it becomes [1,2].
		pos = mid - 1;
		if(first) {
		    pos++;
		}
	    }
	    // insert the new entry and shift the following entries by one slot
	    for(int i = pos;i < row;i++) {
		// Slot row-1 is new and empty, so it is written without reading the old value.
		if(i != row-1) {
		    next = readIntAt(i << 2);
		}
		writeIntAt(i << 2, prev);
		prev = next;
	    }
	}catch(macromedia.sybaseutil.CodecException ce) {
	    SQLException se = statement.connection.errorFactory.translateException(ce);
	    throw statement.connection.errorFactory.chainWithMessageText(se, 6043, "TMPDIR");
	}
    }
    
    /**
     * Reads the base row number from slot requestedRow-1 (byte offset 4*(requestedRow-1)) and
     * positions the base cursor on that row. With ordered set, only the sort columns are copied,
     * which is all compareCurrentRow needs.
     */
    private final void fetchRow(int requestedRow, boolean ordered) throws SQLException {
	try {
	    int offset = readIntAt((requestedRow-1) << 2);
	    ((AbstractRowCursor) super.resultSet).fetchRow(offset);
	    fillRowBuffer(rowBuffer, ordered);
	}catch(macromedia.sybaseutil.CodecException ce) {
	    SQLException se = statement.connection.errorFactory.translateException(ce);
	    throw statement.connection.errorFactory.chainWithMessageText(se, 6043, "TMPDIR");
	}
    }

    /**
     * Reuses the existing BaseData in each slot when it is compatible with the column's source
     * type, and otherwise creates a new one from the raw value. Column numbers are 1-based and
     * array slots are 0-based.
     */
    private final void fillRowBuffer(BaseData[] rowBuffer, boolean ordered) throws SQLException {
	if(ordered) {
	    int count = positions.size();
	    for(int i = 0;i < count;i++) {
		int current = positions.getValue(i);
		ColumnInfo info =  super.metadata.getColumn(current);
		int nativeType = info.sourceType;
		BaseData tmp = super.resultSet.getColumnValue(current, nativeType);
		if(rowBuffer[current-1] == null || !rowBuffer[current-1].isCompatible(nativeType)) {
		    rowBuffer[current-1] = super.valueFactory.createDataObjectFor(tmp.getRawValue(), info);
		}
		rowBuffer[current-1].copyFrom(tmp);
	    }
	}else {
	    int count = super.metadata.getCountByKind(1);
	    for(int i = 1;i <= count; i++) {
		ColumnInfo info =  super.metadata.getColumn(i);
		int nativeType = info.sourceType;
		BaseData tmp = super.resultSet.getColumnValue(i, nativeType);
		if(rowBuffer[i-1] == null || !rowBuffer[i-1].isCompatible(nativeType)) {
		    rowBuffer[i-1] = super.valueFactory.createDataObjectFor(tmp.getRawValue(), info);
		}
		rowBuffer[i-1].copyFrom(tmp);
	    }
	}
    }

    /**
     * Compares the sort columns one by one until one differs. It returns false only when the
     * template row sorts strictly before the buffered row, so equal rows are placed after those
     * already stored and keep their load order.
     */
    private final boolean compareCurrentRow() throws SQLException {
	int index = 0, cmp = 0;
	while(index < positions.size() && cmp == 0) {
	    int pos = positions.getValue(index);
	    int nativeType = BaseData.getDataType(super.metadata.getColumn(pos).type);
	    cmp = BaseData.compareValues(rowTemplate[pos-1], rowBuffer[pos-1], nativeType, null, statement.connection.errorFactory);
	    index++;
	}
	if(cmp < 0) {
	    return false;	    
	}else {
	    return true;
	}
    }

    private final int readIntAt(int offset) throws macromedia.sybaseutil.CodecException {
	byte[] b = new byte[4];
	tempStore.readAt(offset, b);
	// Big-endian decode, matching writeIntAt: bytes 00 00 01 02 give 258.
	return ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    private final void writeIntAt(int offset, int value) throws macromedia.sybaseutil.CodecException {
	tempStore.writeAt(offset, new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    private final void allocateBuffers() {
	// Both arrays get one slot per counted column; allocateBuffers must run before loadAllRows
	// fills them.
	int count = super.metadata.getCountByKind(1);
	rowBuffer = new BaseData[count];
	rowTemplate = new BaseData[count];
    }
    
    public BaseData getColumnValue(int row, int column) throws SQLException {
	return rowBuffer[row-1];
    }
}
