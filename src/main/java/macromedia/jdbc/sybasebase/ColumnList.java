package macromedia.jdbc.sybasebase;

import java.util.HashMap;

/**
 * ColumnList is a collection of ColumnInfo objects. Used by the implementation
 * of ResultSetMetaData and within JDBC.
 * 
 * @version $Revision$
 */
public class ColumnList {

  private static String footprint = "$Revision$";

  private ColumnInfo columns[]; // Collection of columns.

  private int columnCount; // The current used length of this array. Note that
  // this array

  // is never shrunk only grows as new columns are added

  private boolean valid; // is our cache of results up to date and valid?

  private int keyCount; // count of primary key columns

  private int nonKeyCount;

  private int totalCount;

  private int flaggedCount;

  private int nullableKeyCount;

  // lazily built caches of column name to 1-based index
  private HashMap nameToIndex;

  private HashMap baseNameToIndex;

  // constructor
  public ColumnList() {
    columns = new ColumnInfo[16];
    columnCount = 0;
    valid = false;
  }

  //
  // Add a ColumnInfo to the collection.
  //
  public void addColumn(ColumnInfo col) {
    // The array grows one slot early, so one slot always stays empty. For example, with 16 slots
    // the 16th add first doubles the array to 32.
    if (columnCount == columns.length - 1) {
      ColumnInfo array[] = columns;
      // double the array
      columns = new ColumnInfo[columns.length << 1];
      System.arraycopy(array, 0, columns, 0, array.length);

    }
    // add
    columns[columnCount++] = col;
    // invalidate, since counts have changed
    valid = false;
  }

  //
  // return count of requested number of columns.
  //
  public int getCountByKind(int kind) {
    if (!valid)
      computeCounts();

    switch (kind) {
    case 0:
      // After computeCounts this is the same as columnCount.
      return totalCount; // totalCount is same as columnCount.

    case 1:
      return nonKeyCount;

    case 2:
      return keyCount;

    case 3:
      return flaggedCount;

    case 4:
      return nullableKeyCount;

    default:
      return 0;
    }
  }

  // internal method to compute column count numbers
  private final void computeCounts() {
    int currentCol = 0;

    totalCount = columnCount;
    keyCount = 0;
    nonKeyCount = 0;
    flaggedCount = 0;
    nullableKeyCount = 0;

    while (currentCol < totalCount) {
      ColumnInfo col = columns[currentCol];

      if (col.isKey)
        keyCount++;
      else
        nonKeyCount++;

      // The flagged count tallies unmapped columns, not the flagged field.
      if (col.unmapped) {
        flaggedCount++;
      }
      // This counts auto-increment columns that are not keys, under the name nullableKeyCount.
      if (col.autoIncrement && !col.isKey)
        nullableKeyCount++;
      currentCol++;
    }

    valid = true;
  }

  //
  // Return a single column information.
  //
  public ColumnInfo getColumn(int num) {
    // The index is 1-based, and no range check is made, so 0 or a number past the last column
    // throws ArrayIndexOutOfBoundsException.
    return columns[num - 1];
  }

  public ColumnInfo[] getColumns() {
    // This returns the backing array itself. It can be longer than the column count, and its
    // trailing slots are null.
    return columns;
  }

  //
  // Utility to check for validity of the passed in column index.
  //
  public boolean isValidIndex(int colIndex) {
    if (!valid)
      computeCounts();

    // A valid index runs from 1 to the non-key count, so key columns at the end of the list fall
    // outside the range.
    return colIndex > 0 && (colIndex <= nonKeyCount);
  }

  //
  // Given a column name return the 1-based index, matching names first and
  // then base names; 0 if none matches.
  //
  public int findColumnIndex(String name) {
    int size = columnCount;

    if (nameToIndex == null)
      nameToIndex = new HashMap(size);
    else {
      // Only found names are cached, so a name that misses is rescanned on every call.
      Object o = nameToIndex.get(name);
      if (o != null)
        return ((Integer) o).intValue();
    }

    for (int i = 0; i < size; i++) {

      // Names are matched ignoring case, and the first match wins. A null name on any column
      // scanned here throws NullPointerException.
      if (columns[i].name.equalsIgnoreCase(name)) {
        nameToIndex.put(name, new Integer(i + 1));
        return i + 1;
      }
    }

    // Base names are searched only when no column name matches.
    if (baseNameToIndex == null)
      baseNameToIndex = new HashMap(size);
    else {
      Object o = baseNameToIndex.get(name);
      if (o != null)
        return ((Integer) o).intValue();
    }

    for (int i = 0; i < size; i++) {
      if (columns[i].baseName.equalsIgnoreCase(name)) {
        baseNameToIndex.put(name, new Integer(i + 1));
        return i + 1;
      }
    }
    return 0;
  }

  //
  // Mark the columns from startsAt on as unmapped where their updatability
  // and source type call for it, and as keys if requested.
  //
  public void markColumns(int startsAt, boolean key, ProtocolBase proto) {
    // A startsAt value of 1 begins at the first column.
    int currentCol = startsAt - 1; // startsAt is really 1-based

    totalCount = columnCount;

    while (currentCol < totalCount) {
      ColumnInfo cl = columns[currentCol];

      // The unmapped check runs before isKey is set below, so columns being marked as keys in this
      // same call can still be flagged.
      if ((cl.updatability == 4 || cl.updatability == 3)
          && !cl.isKey
          && !proto.isUpdatableType(cl.sourceType)) {
        cl.unmapped = true;
      }
      if (key)
        cl.isKey = true;

      currentCol++;
    }

    // changed markings; need to recompute counts
    valid = false;
  }
}
