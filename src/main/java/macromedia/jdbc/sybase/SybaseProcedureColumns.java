/*
 * Turns raw catalog rows, mostly about procedure parameters, into JDBC metadata column values by
 * remapping column positions, type codes, lengths and "NULL" text markers according to the
 * statement's count value. next moves the row and, for count 24, fills a shared
 * ProcedureColumnInfo once per row, which getColumnValue then reads for that kind. getColumnValue
 * either returns a rewritten value directly, drops into a shared switch or a short fixed switch,
 * or hands the possibly renumbered column to the inherited reader. resolveDirection works out a
 * parameter's direction from procedure text, a marker column or a raw code. Small helpers wrap
 * ints, shorts and strings into connection-made BaseData values.
 */
package macromedia.jdbc.sybase;

import java.sql.SQLException;

import macromedia.jdbc.sybase.tds.TdsResponseReader;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.ResultSetBase;
import macromedia.jdbc.sybasebase.Counter;
import macromedia.jdbc.sybasebase.BaseData;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.jdbc.sybasebase.ZeroCounter;

public class SybaseProcedureColumns
  extends SybaseResultSetBase
{
  private static String footprint = "$Revision$";
  /**
   * Lengths of the marker texts used by resolveDirection when spColumnTypes is 2: 11 for "Return
   * Type", 2 for "in", 3 for "out" and 5 for "inout". Only the length of the source text is
   * compared against them, never the text itself.
   */
  private static final int returnTypeLength = "Return Type".length();
  private static final int inLength = "in".length();
  private static final int outLength = "out".length();
  private static final int inoutLength = "inout".length();
  /**
   * Info for the current row only: next clears it before moving, so a value built for an earlier
   * row is never read for a later one. When set, it refers to the same object as info.
   */
  ProcedureColumnInfo cachedInfo;
  /**
   * One reused instance changed in place by every fetchColumnInfo call; its ordinal keeps counting
   * across rows, so the order of calls matters.
   */
  private ProcedureColumnInfo info = new ProcedureColumnInfo();
  
  public SybaseProcedureColumns(TdsResponseReader tdsRequest)
  {
    super(tdsRequest);
    ((ResultSetBase)this).resultSetType = 1;
  }
  
  /**
   * Fetching the info here, once per successful move, keeps info.ordinal in step with the rows
   * even when no column is read. When the move fails the cache stays null.
   */
  @Override
  public boolean next(int row)
    throws SQLException
  {
    cachedInfo = null;
    boolean moved = super.next(row);
    if ((moved) && (((ResultSetBase)this).statement != null) && (((ResultSetBase)this).statement.count == 24)) {
      cachedInfo = fetchColumnInfo();
    }
    return moved;
  }
  
  @Override
  public BaseData getColumnValue(int column, int type)
    throws SQLException
  {
    // Three exits: break inherited jumps to super.getColumnValue with the current, possibly
    // rewritten, column; break procedureColumns jumps to the short fixed switch near the end; a
    // plain break out of the outer switch reaches the larger shared switch after it. A direct
    // return bypasses all of them.
    inherited:
    {
      if (((ResultSetBase)this).statement != null)
      {
        procedureColumns:
        {
          // The statement's count value selects the kind of request; values with no case here go
          // straight to the inherited reader.
          switch (((ResultSetBase)this).statement.count)
          {
          case 1: 
            // Columns beyond 5 get a new string value with nothing set on it; lower columns come
            // from the inherited reader.
            if (column > 5) {
              return getImplConnection().newStringValue();
            }
            break inherited;
          case 2: 
            // Columns past 18 have no source column: 23 is YES when the type name in source column
            // 6 contains "identity" and NO otherwise, and every other one is a null string.
            if (column > 18)
            {
              if (column == 23)
              {
                if (((String)super.source.getValue(6, 10)).indexOf("identity") == -1) {
                  return stringResult("NO");
                }
                return stringResult("YES");
              }
              return nullStringResult();
            }
            // Column 5 is the type code, read from source column 14 in legacy catalogs and 16
            // otherwise, and delivered as either a Short or an Integer.
            if (column == 5)
            {
              Object dataType;
              if (getImplConnection().legacyCatalog) {
                dataType = super.source.getValue(14, 4);
              } else {
                dataType = super.source.getValue(16, 4);
              }
              short sqlType;
              if ((dataType instanceof Short)) {
                sqlType = (Short)dataType;
              } else {
                sqlType = ((Integer)dataType).shortValue();
              }
              // wide character types are reported as national character types unless mapped to plain ones
              if (!((ProtocolBase)getImplConnection()).connection.isUnicodeAsChar())
              {
                if (sqlType == -8) {
                  return shortResult(-15);
                }
                if (sqlType == -9) {
                  return shortResult(-9);
                }
                if (sqlType == -10) {
                  return shortResult(-16);
                }
              }
              // Codes 34 and -8 report 1, 35 and -9 report 12; -8 and -9 only get this far when
              // unicode is mapped to char, since otherwise they already returned above.
              if ((sqlType != 34) && (sqlType != -8))
              {
                if ((sqlType != 35) && (sqlType != -9))
                {
                  if (sqlType == 8) {
                    return shortResult(6);
                  }
                  if (sqlType == -10) {
                    return shortResult(-1);
                  }
                  // Some codes are narrowed by the exact length of the type name in source column
                  // 6: -5 with a 15-character name reports 3, 5 with 17 reports 4, 4 with 12
                  // reports -5; any other length keeps the code.
                  if (sqlType == -5)
                  {
                    String typeName = (String)super.source.getValue(6, 10);
                    if ((typeName != null) && (typeName.length() == 15)) {
                      return shortResult(3);
                    }
                  }
                  else if (sqlType == 5)
                  {
                    String typeName = (String)super.source.getValue(6, 10);
                    if ((typeName != null) && (typeName.length() == 17)) {
                      return shortResult(4);
                    }
                  }
                  else if (sqlType == 4)
                  {
                    String typeName = (String)super.source.getValue(6, 10);
                    if ((typeName != null) && (typeName.length() == 12)) {
                      return shortResult(-5);
                    }
                  }
                  else if ((sqlType == 92) && (!getImplConnection().mapTimeToTime))
                  {
                    return shortResult(93);
                  }
                  return shortResult(sqlType);
                }
                return shortResult(12);
              }
              return shortResult(1);
            }
            // Column 7 is the length. In non-legacy catalogs a type name starting with unichar or
            // univarchar halves it, e.g. 20 becomes 10; otherwise, with mapTimeToTime off and type
            // code 92, 11 is added, e.g. 8 becomes 19. Other cases fall through to the shift
            // below.
            if (column == 7)
            {
              SybaseImplConnection connection = getImplConnection();
              if (!connection.legacyCatalog)
              {
                String typeName = (String)super.source.getValue(6, 10);
                if ((typeName.indexOf("unichar") == 0) || (typeName.indexOf("univarchar") == 0)) {
                  return intResult(((Integer)super.source.getValue(column, 4)).intValue() / 2);
                }
              }
              if (!connection.mapTimeToTime)
              {
                int typeColumn = getImplConnection().legacyCatalog ? 14 : 16;
                Object dataType = super.source.getValue(typeColumn, 4);
                // The type code is taken from the same place column 5 reads it, source column 14
                // or 16, as a Short or an Integer.
                if ((dataType instanceof Short ? ((Short)dataType).shortValue() : ((Integer)dataType).shortValue()) == 92) {
                  return intResult(((Integer)super.source.getValue(column, 4)).intValue() + 11);
                }
              }
            }
            // Non-legacy rows are read two positions further on from column 13: requested 13 reads
            // source 15 and requested 14 reads source 16.
            if ((!getImplConnection().legacyCatalog) && (column >= 13)) {
              column += 2;
            }
            // After the shift, requested column 14 in either layout points at the type code, which
            // gets the same -10 and name-length narrowing as column 5 but none of the unicode or
            // time rewrites.
            if (((getImplConnection().legacyCatalog) && (column == 14)) || ((!getImplConnection().legacyCatalog) && (column == 16)))
            {
              Object dataType = super.source.getValue(column, 4);
              if ((dataType instanceof Short))
              {
                Short shortType = (Short)dataType;
                int intValue = shortType.intValue();
                if (intValue == -10) {
                  return shortResult(-1);
                }
                if (intValue == -5)
                {
                  String typeName = (String)super.source.getValue(6, 10);
                  if ((typeName != null) && (typeName.length() == 15)) {
                    return shortResult(3);
                  }
                }
                else if (intValue == 5)
                {
                  String typeName = (String)super.source.getValue(6, 10);
                  if ((typeName != null) && (typeName.length() == 17)) {
                    return shortResult(4);
                  }
                }
                else if (intValue == 4)
                {
                  String typeName = (String)super.source.getValue(6, 10);
                  if ((typeName != null) && (typeName.length() == 12)) {
                    return shortResult(-5);
                  }
                }
                return shortResult(shortType.shortValue());
              }
              Integer integerType = (Integer)dataType;
              int intValue = integerType;
              if (intValue == -10) {
                return shortResult(-1);
              }
              if (intValue == -5)
              {
                String typeName = (String)super.source.getValue(6, 10);
                if ((typeName != null) && (typeName.length() == 15)) {
                  return shortResult(3);
                }
              }
              else if (intValue == 5)
              {
                String typeName = (String)super.source.getValue(6, 10);
                if ((typeName != null) && (typeName.length() == 17)) {
                  return shortResult(4);
                }
              }
              else if (intValue == 4)
              {
                String typeName = (String)super.source.getValue(6, 10);
                if ((typeName != null) && (typeName.length() == 12)) {
                  return shortResult(-5);
                }
              }
              return shortResult(integerType.intValue());
            }
            // Any other column of this kind is read unchanged, at its possibly shifted position,
            // by the inherited reader.
            break inherited;
          // This kind uses only the short fixed switch at the end.
          case 5: 
            break procedureColumns;
          // This kind uses the shared switch that follows the outer one.
          case 6: 
            break;
          case 7: 
            // In this kind the type code sits in source column 3 and the type name in source
            // column 4.
            switch (column)
            {
            case 3: 
              {
                Object dataType = super.source.getValue(column, 4);
                short sqlType;
                if ((dataType instanceof Short)) {
                  sqlType = (Short)dataType;
                } else {
                  sqlType = ((Integer)dataType).shortValue();
                }
                if (!((ProtocolBase)getImplConnection()).connection.isUnicodeAsChar())
                {
                  if (sqlType == -8) {
                    return shortResult(-15);
                  }
                  if (sqlType == -10) {
                    return shortResult(-16);
                  }
                }
                // -10 reaches this check only when unicode is mapped to char, and then reports -1.
                if (sqlType == -10) {
                  return shortResult(-1);
                }
                if (sqlType == -5)
                {
                  String typeName = (String)super.source.getValue(4, 10);
                  if ((typeName != null) && (typeName.length() == 15)) {
                    return shortResult(3);
                  }
                }
                else if (sqlType == 5)
                {
                  String typeName = (String)super.source.getValue(4, 10);
                  if ((typeName != null) && (typeName.length() == 17)) {
                    return shortResult(4);
                  }
                }
                else if (sqlType == 4)
                {
                  String typeName = (String)super.source.getValue(4, 10);
                  if ((typeName != null) && (typeName.length() == 12)) {
                    return shortResult(-5);
                  }
                }
                else if (sqlType == 10)
                {
                  // Code 10 becomes 92 or 93 depending on mapTimeToTime, while 11 always becomes
                  // 93.
                  sqlType = (short)(getImplConnection().mapTimeToTime ? 92 : 93);
                }
                else if (sqlType == 11)
                {
                  sqlType = 93;
                }
                return shortResult(sqlType);
              }
            case 5: 
              {
                // The length in column 5 grows by 11 for source type 10 unless mapTimeToTime is
                // on, e.g. 8 becomes 19.
                BaseData value = wrapColumn(5);
                if (!getImplConnection().mapTimeToTime)
                {
                  Object dataType = super.source.getValue(3, 4);
                  if ((dataType instanceof Short ? ((Short)dataType).shortValue() : ((Integer)dataType).shortValue()) == 10)
                  {
                    int length = value.getInt(super.context);
                    length += 11;
                    value = intResult(length);
                  }
                }
                return value;
              }
            case 6: 
              {
                // Value 8 with a type name starting with "u" reports 10; otherwise a Short keeps
                // its value as a short and an Integer comes back as an int.
                Object dataType = super.source.getValue(column, 4);
                if ((dataType instanceof Short))
                {
                  int intValue = ((Short)dataType).intValue();
                  if (intValue == 8)
                  {
                    String typeName = (String)super.source.getValue(4, 10);
                    if ((typeName != null) && (typeName.startsWith("u"))) {
                      return shortResult(10);
                    }
                    return shortResult(intValue);
                  }
                  return shortResult(intValue);
                }
                int intValue = (Integer)dataType;
                if (intValue == 8)
                {
                  String typeName = (String)super.source.getValue(4, 10);
                  if ((typeName != null) && (typeName.startsWith("u"))) {
                    return shortResult(10);
                  }
                  return intResult(intValue);
                }
                return intResult(intValue);
              }
            case 8: 
              // Column 8 is always 1 for this kind; columns with no case here go to the inherited
              // reader.
              return intResult(1);
            default: 
              break inherited;
            }
          case 10: 
          case 11: 
          case 12: 
            // Only non-legacy catalogs rewrite columns here: 12 and 13 become null strings and 14
            // becomes 5; everything else is read by the inherited reader.
            if (!getImplConnection().legacyCatalog)
            {
              switch (column)
              {
              case 12: 
              case 13: 
                return nullStringResult();
              case 14: 
                return intResult(5);
              default: 
                break;
              }
            }
            break inherited;
          case 13: 
            // Source values here may arrive as text, where a value ending in "NULL" means no value
            // and other text is trimmed and parsed as a Short; Short.valueOf throws
            // NumberFormatException for text that is not a number.
            switch (column)
            {
            case 4: 
              {
                // A missing value or "NULL" text gives FALSE; any other value is wrapped as it is.
                Object value = super.source.getValue(4, type);
                if (value == null) {
                  value = Boolean.FALSE;
                } else if ((value instanceof String) && (value.toString().endsWith("NULL"))) {
                  value = Boolean.FALSE;
                }
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
            case 8: 
              {
                // A missing value or "NULL" text gives 0; other text is trimmed first, e.g. " 3"
                // becomes 3.
                Object value = super.source.getValue(8, 3);
                if (value == null) {
                  value = new Short((short) 0);
                } else if ((value instanceof String))
                {
                  if (!value.toString().endsWith("NULL")) {
                    return getImplConnection().createDataObjectFor(Short.valueOf(value.toString().trim()), ZeroCounter.ZERO);
                  }
                  value = new Short((short) 0);
                }
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
            case 11: 
              {
                // Columns 11 and 12 both read source column 11; a value that is not text leaves
                // the switch, and the inherited reader then reads the requested column itself.
                Object value = super.source.getValue(11, 3);
                if ((value instanceof String))
                {
                  if (value.toString().endsWith("NULL")) {
                    return nullShortResult();
                  }
                  return getImplConnection().createDataObjectFor(Short.valueOf(value.toString().trim()), ZeroCounter.ZERO);
                }
                break;
              }
            case 12: 
              {
                Object value = super.source.getValue(11, 3);
                if ((value instanceof String))
                {
                  if (value.toString().endsWith("NULL")) {
                    return nullShortResult();
                  }
                  return getImplConnection().createDataObjectFor(Short.valueOf(value.toString().trim()), ZeroCounter.ZERO);
                }
                break;
              }
            case 13: 
              return nullStringResult();
            default: 
              break;
            }
            break inherited;
          case 14: 
            // Non-legacy catalogs report column 6 as a null string; all other columns come from
            // the inherited reader.
            if (!getImplConnection().legacyCatalog)
            {
              switch (column)
              {
              case 6: 
                return nullStringResult();
              default: 
                break;
              }
            }
            break inherited;
          case 15: 
            // column 1 is read from column 2; column 2 prefers the request argument and falls back to column 1
            if (column == 1)
            {
              column = 2;
              break inherited;
            }
            if (column == 2)
            {
              String name = null;
              // A null or empty value from the descriptor, or a missing descriptor, sends column 2
              // to source column 1 through the inherited reader.
              if (((ResultSetBase)this).statement.descriptor != null) {
                name = (String)((ResultSetBase)this).statement.descriptor.getValueForColumn(2);
              }
              if ((name != null) && (!name.equals("")))
              {
                BaseData value = getImplConnection().newStringValue();
                value.setString(name);
                return value;
              }
              column = 1;
            }
            break inherited;
          case 23: 
            // Column 3 uses the source name and falls back to a null string; 4 and 6 are null
            // strings and 5 is 1. Any other column goes to the short fixed switch, which supplies
            // 8 and 9.
            switch (column)
            {
            case 3: 
              {
                String name = (String)super.source.getValue(column, 10);
                if (name != null) {
                  return stringResult(name);
                }
                break;
              }
            case 4: 
              break;
            case 5: 
              return intResult(1);
            case 6: 
              return nullStringResult();
            default: 
              break procedureColumns;
            }
            return nullStringResult();
          case 24: 
            // This lazy fetch only runs if next left the cache empty; each fetch also advances the
            // shared ordinal.
            if (cachedInfo == null) {
              cachedInfo = fetchColumnInfo();
            }
            // Column 3 is read directly. The cached info serves columns 4 to 8, 11, 14 and 15,
            // while 9, 10, 12, 13, 16 and 17 read the current row. Columns 1, 2 and those above 17
            // continue in the shared switch.
            if (column == 3) {
              break inherited;
            }
            switch (column)
            {
            case 4: 
              // Columns 4 and 5 give the name and the direction fetchColumnInfo derived: 4 for the
              // "Return Type" row, 1 for other named rows and 0 when the name is null.
              return stringResult(cachedInfo.name);
            case 5: 
              return shortResult(cachedInfo.direction);
            case 6: 
              // Column 6 returns the very object built by fetchColumnInfo, which already holds the
              // converted type code rather than the raw one.
              return cachedInfo.column;
            case 7: 
              // Column 7 reports the type name text that getSqlTypeName wrote into the reused
              // buffer.
              return stringResult(cachedInfo.typeName.toString());
            case 8: 
              {
                // The length comes from source column 7, plus 11 when the converted type is 92 and
                // mapTimeToTime is off.
                BaseData value = wrapColumn(7);
                if ((!getImplConnection().mapTimeToTime) && (cachedInfo.sqlType == 92))
                {
                  int length = value.getInt(super.context);
                  length += 11;
                  value = intResult(length);
                }
                return value;
              }
            case 9: 
              {
                // Source column 8 with value 8 and a type name starting with "u" reports 10; text
                // ending in "NULL" reports 0, and other text is parsed as a short.
                Object dataType = super.source.getValue(8, 4);
                String typeName = cachedInfo.typeName.toString();
                if ((dataType instanceof Short))
                {
                  if ((((Short)dataType).intValue() == 8) && (typeName != null) && (typeName.startsWith("u"))) {
                    return shortResult(10);
                  }
                  return getImplConnection().createDataObjectFor(dataType, ZeroCounter.ZERO);
                }
                if ((dataType instanceof Integer))
                {
                  Integer integerType = (Integer)dataType;
                  if ((integerType.intValue() == 8) && (typeName != null) && (typeName.startsWith("u"))) {
                    return shortResult(10);
                  }
                  return intResult(integerType.intValue());
                }
                if ((dataType instanceof String))
                {
                  String text = dataType.toString().trim();
                  if (text.endsWith("NULL")) {
                    return shortResult(0);
                  }
                  return shortResult(new Short(text).intValue());
                }
                return getImplConnection().createDataObjectFor(dataType, ZeroCounter.ZERO);
              }
            case 10: 
              {
                // Column 10 reads source column 9 and turns "NULL" text into a null short.
                Object value = super.source.getValue(9, 4);
                if ((value instanceof Short)) {
                  return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
                }
                if ((value instanceof Integer)) {
                  return shortResult(((Integer)value).intValue());
                }
                if ((value instanceof String))
                {
                  String text = value.toString().trim();
                  if (text.endsWith("NULL")) {
                    return nullShortResult();
                  }
                  return getImplConnection().createDataObjectFor(new Short(text), ZeroCounter.ZERO);
                }
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
            case 11: 
              // The radix depends on the converted type: 2 for -7, -2 and 16, 10 for the numeric
              // group listed, and null for every other type.
              switch (cachedInfo.sqlType)
              {
              case -7: 
              case -2: 
              case 16: 
                return intResult(2);
              case -6: 
              case -5: 
              case 2: 
              case 3: 
              case 4: 
              case 5: 
              case 6: 
              case 8: 
                return intResult(10);
              default: 
                return nullShortResult();
              }
            case 12: 
              // Bit 0x8 of source column 10 decides nullability, e.g. 24 (0x18) has it set and
              // gives 1, while 16 gives 0; column 16 uses the same bit for YES or NO.
              if ((wrapColumn(10).getInt(super.context) & 0x8) == 0) {
                return shortResult(0);
              }
              return shortResult(1);
            case 13: 
              return nullStringResult();
            case 14: 
              // As fetchColumnInfo set it, precision is the source length for variable-width types
              // and 0 otherwise.
              return intResult(cachedInfo.precision);
            case 15: 
              return intResult(cachedInfo.ordinal);
            case 16: 
              if ((wrapColumn(10).getInt(super.context) & 0x8) == 0) {
                return stringResult("NO");
              }
              return stringResult("YES");
            case 17: 
              // Column 17 wraps the text of source column 12 unchanged.
              return getImplConnection().createDataObjectFor((Object)(String)super.source.getValue(12, 10), (Counter)ZeroCounter.ZERO);
            default: 
              break;
            }
            break;
          default: 
            break inherited;
          }
          // Reached by kind 6 and by the columns kind 24 leaves to it; in this source layout the
          // type code sits at 17 and the type name at 7.
          switch (column)
          {
          case 3: 
            {
              String name = (String)super.source.getValue(3, 10);
              // drop a ";n" procedure number suffix
              int separator = name.indexOf(';');
              if (separator != -1)
              {
                // E.g. "proc;1" becomes "proc" in every mode, while "proc;2" is cut only when
                // procedureNumberMode() is 0. A suffix that is not a number makes parseInt throw
                // NumberFormatException.
                int number = Integer.parseInt(name.substring(separator + 1));
                if ((((ResultSetBase)this).statement.connection.connection.procedureNumberMode() == 0) || (number == 1)) {
                  name = name.substring(0, separator);
                }
              }
              return stringResult(name);
            }
          case 5: 
            return resolveDirection();
          case 6: 
            {
              // The type code may be a Short, an Integer or text that is trimmed and parsed; any
              // other value is wrapped as it is, without the rewrites below.
              Object dataType = super.source.getValue(17, 4);
              short sqlType;
              if ((dataType instanceof Short)) {
                sqlType = (Short)dataType;
              } else if ((dataType instanceof Integer)) {
                sqlType = ((Integer)dataType).shortValue();
              } else {
                if (!(dataType instanceof String)) {
                  return getImplConnection().createDataObjectFor(dataType, ZeroCounter.ZERO);
                }
                sqlType = Short.valueOf(dataType.toString().trim());
              }
              // Unless unicode is mapped to char, -8 reports -15 and -10 reports -16 before the
              // general -10 rule is reached.
              if (!((ProtocolBase)getImplConnection()).connection.isUnicodeAsChar())
              {
                if (sqlType == -8) {
                  return shortResult(-15);
                }
                if (sqlType == -10) {
                  return shortResult(-16);
                }
              }
              if (sqlType == -10) {
                return shortResult(-1);
              }
              // Same name-length narrowing as in the other kinds, with the type name taken from
              // source column 7.
              if (sqlType == -5)
              {
                String typeName = (String)super.source.getValue(7, 10);
                if ((typeName != null) && (typeName.length() == 15)) {
                  return shortResult(3);
                }
              }
              else if (sqlType == 5)
              {
                String typeName = (String)super.source.getValue(7, 10);
                if ((typeName != null) && (typeName.length() == 17)) {
                  return shortResult(4);
                }
              }
              else if (sqlType == 4)
              {
                String typeName = (String)super.source.getValue(7, 10);
                if ((typeName != null) && (typeName.length() == 12)) {
                  return shortResult(-5);
                }
              }
              else if ((sqlType == 92) && (!getImplConnection().mapTimeToTime))
              {
                return shortResult(93);
              }
              return shortResult(sqlType);
            }
          case 8: 
            {
              BaseData value = wrapColumn(column);
              if (!getImplConnection().mapTimeToTime)
              {
                Object dataType = super.source.getValue(17, 4);
                // The length gains 11 when the type code is 92 and mapTimeToTime is off, e.g. 10
                // becomes 21.
                if ((dataType instanceof Short ? ((Short)dataType).shortValue() : (dataType instanceof String ? Short.valueOf(dataType.toString().trim()).shortValue() : ((Integer)dataType).shortValue())) == 92)
                {
                  int length = value.getInt(super.context);
                  length += 11;
                  value = intResult(length);
                }
              }
              return value;
            }
          case 9: 
            {
              // Same 8-to-10 rule for type names starting with "u" as column 9 of kind 24, but
              // reading source column 9.
              Object dataType = super.source.getValue(column, 4);
              if ((dataType instanceof Short))
              {
                if (((Short)dataType).intValue() == 8)
                {
                  String typeName = (String)super.source.getValue(7, 10);
                  if ((typeName != null) && (typeName.startsWith("u"))) {
                    return shortResult(10);
                  }
                }
                return getImplConnection().createDataObjectFor(dataType, ZeroCounter.ZERO);
              }
              if ((dataType instanceof Integer))
              {
                Integer integerType = (Integer)dataType;
                if (integerType.intValue() == 8)
                {
                  String typeName = (String)super.source.getValue(7, 10);
                  if ((typeName != null) && (typeName.startsWith("u"))) {
                    return shortResult(10);
                  }
                }
                return intResult(integerType.intValue());
              }
              if ((dataType instanceof String))
              {
                String text = dataType.toString().trim();
                if (text.endsWith("NULL")) {
                  return shortResult(0);
                }
                return shortResult(new Short(text).intValue());
              }
              return getImplConnection().createDataObjectFor(dataType, ZeroCounter.ZERO);
            }
          // Columns 10 to 12 share one conversion: Shorts are wrapped, Integers become shorts and
          // trimmed text is parsed unless it ends in "NULL"; for that text 10 and 11 give a null
          // short, while 12 gives a wrapped null.
          case 10: 
            {
              Object value = super.source.getValue(column, 4);
              if ((value instanceof Short)) {
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
              if ((value instanceof Integer)) {
                return shortResult(((Integer)value).intValue());
              }
              if ((value instanceof String))
              {
                String text = value.toString().trim();
                if (text.endsWith("NULL")) {
                  return nullShortResult();
                }
                return getImplConnection().createDataObjectFor(new Short(text), ZeroCounter.ZERO);
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 11: 
            {
              Object value = super.source.getValue(column, 4);
              if ((value instanceof Short)) {
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
              if ((value instanceof Integer)) {
                return shortResult(((Integer)value).intValue());
              }
              if ((value instanceof String))
              {
                String text = value.toString().trim();
                if (text.endsWith("NULL")) {
                  return nullShortResult();
                }
                return getImplConnection().createDataObjectFor(new Short(text), ZeroCounter.ZERO);
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 12: 
            {
              Object value = super.source.getValue(column, 4);
              if ((value instanceof Short)) {
                return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
              }
              if ((value instanceof Integer)) {
                return shortResult(((Integer)value).intValue());
              }
              if ((value instanceof String))
              {
                String text = value.toString().trim();
                if (text.endsWith("NULL")) {
                  return getImplConnection().createDataObjectFor((Object)null, (Counter)ZeroCounter.ZERO);
                }
                return getImplConnection().createDataObjectFor(new Short(text), ZeroCounter.ZERO);
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 13: 
            {
              // Text ending in "NULL" becomes a null string; column 14 does the same with source
              // column 16.
              Object value = super.source.getValue(column, 10);
              if ((value != null) && (value.toString().endsWith("NULL"))) {
                return nullStringResult();
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 14: 
            {
              Object value = super.source.getValue(16, 10);
              if ((value != null) && (value.toString().endsWith("NULL"))) {
                return nullStringResult();
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 15: 
            return nullStringResult();
          case 16: 
            return nullStringResult();
          case 17: 
            {
              // The value is taken as an int, but when the row holder's sourceType is 10 and its
              // raw text trims to exactly "NULL", the result is null.
              Object value = super.source.getValue(19, 4);
              ValueHolder rowData = super.source.getRow(19);
              if ((rowData.sourceType == 10) && (rowData.value != null) && (((String)rowData.value).trim().equals("NULL"))) {
                value = null;
              }
              return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
            }
          case 18: 
            // Columns 18 and 19 read source columns 20 and 21; column 20 reports the name from
            // source column 3 with any ";n" suffix kept.
            return getImplConnection().createDataObjectFor(super.source.getValue(20, 4), ZeroCounter.ZERO);
          case 19: 
            return getImplConnection().createDataObjectFor(super.source.getValue(21, 10), ZeroCounter.ZERO);
          case 20: 
            return getImplConnection().createDataObjectFor((Object)(String)super.source.getValue(3, 10), (Counter)ZeroCounter.ZERO);
          default: 
            break inherited;
          }
        }
        // Fixed switch for kind 5 and the leftover columns of kind 23: 4 to 6 are null strings, 8
        // is 2 and 9 repeats the raw name; anything else goes to the inherited reader.
        switch (column)
        {
        case 3: 
          {
            String name = (String)super.source.getValue(3, 10);
            // drop a ";n" procedure number suffix
            int separator = name.indexOf(';');
            if (separator != -1)
            {
              int number = Integer.parseInt(name.substring(separator + 1));
              if ((((ResultSetBase)this).statement.connection.connection.procedureNumberMode() == 0) || (number == 1)) {
                name = name.substring(0, separator);
              }
            }
            return stringResult(name);
          }
        case 4: 
        case 5: 
        case 6: 
          return nullStringResult();
        case 8: 
          return intResult(2);
        case 9: 
          return stringResult((String)super.source.getValue(3, 10));
        default: 
          break;
        }
      }
    }
    // Reached by every break inherited, with column possibly rewritten above, and by the inner
    // cases that only break out.
    return super.getColumnValue(column, type);
  }
  
  /**
   * The direction is taken from one of three places, chosen by spColumnTypes: 1 scans the
   * connection's SQL text, and 2 maps source column 22 by its length when the row has at least 22
   * columns of kind 0. Every other case, including a name not found in the text, uses source
   * column 5, where "NULL" text reports 0.
   */
  private final BaseData resolveDirection()
    throws SQLException
  {
    String text = getImplConnection().sqlBuffer.toString();
    if ((getImplConnection().spColumnTypes == 1) && (text != null))
    {
      // scan the procedure text after the parameter name for an OUT/OUTPUT marker
      String parameterName = (String)super.source.getValue(4, 10);
      // The first occurrence of the name that is not followed by further name characters is used.
      int index = text.indexOf(parameterName);
      // E.g. for the name "@a" in "@ab int, @a int output", the match inside "@ab" is skipped
      // because 'b' can continue a name.
      while ((index != -1) && (index + parameterName.length() < text.length()) && (Character.isJavaIdentifierPart(text.charAt(index + parameterName.length())))) {
        index = text.indexOf(parameterName, index + 1);
      }
      if (index != -1)
      {
        int position = index + parameterName.length();
        int depth = 0;
        // Parentheses raise and lower depth, so the comma in "numeric(10,2)" does not end the
        // parameter; a comma at depth 0 or an unmatched ')' does. An OUT or OUTPUT word before
        // that gives 4, the code mode 2 uses for "out": "@b int output" gives 4, "@a int," gives
        // 1.
        while (position < text.length())
        {
          char ch = text.charAt(position);
          // Block comments are skipped whole, so an OUT written inside one is not counted.
          if ((ch == '/') && (text.charAt(position + 1) == '*'))
          {
            position = text.indexOf("*/", position + 2) + 2;
            continue;
          }
          if (ch == '(') {
            depth++;
          } else if ((ch != 'o') && (ch != 'O')) {
            if (((ch == ',') && (depth == 0)) || ((ch == ')') && (--depth < 0))) {
              break;
            }
          } else if ((isWordAt(text, position, "OUTPUT")) || (isWordAt(text, position, "OUT"))) {
            return shortResult(4);
          }
          // An "as" followed by whitespace or the end of the text ends the parameter list, so scanning stops there.
          if ((text.regionMatches(true, position, "as", 0, 2)) && ((position + 2 == text.length()) || (Character.isWhitespace(text.charAt(position + 2))))) {
            break;
          }
          position++;
        }
        // The name was found but no OUT marker came before the parameter ended, so it reports the
        // code mode 2 uses for "in".
        return shortResult(1);
      }
    }
    else if ((getImplConnection().spColumnTypes == 2) && (super.source.getRows().getCountByKind(0) >= 22))
    {
      // Only the length of the text is compared, e.g. a 5-character value reports 2, and any
      // length other than 11, 2, 3 or 5 reports procedureColumnUnknown.
      int length = ((String)super.source.getValue(22, 10)).length();
      if (length == returnTypeLength) {
        return shortResult(java.sql.DatabaseMetaData.procedureColumnReturn);
      }
      if (length == inLength) {
        return shortResult(1);
      }
      if (length == outLength) {
        return shortResult(4);
      }
      if (length == inoutLength) {
        return shortResult(2);
      }
      return shortResult(java.sql.DatabaseMetaData.procedureColumnUnknown);
    }
    // A text value ending in "NULL" reports 0, other text is trimmed and parsed as a Short, and
    // any other value is wrapped unchanged.
    Object value = super.source.getValue(5, 3);
    if ((value instanceof String))
    {
      if (value.toString().endsWith("NULL")) {
        return shortResult(0);
      }
      return getImplConnection().createDataObjectFor(Short.valueOf(value.toString().trim()), ZeroCounter.ZERO);
    }
    return getImplConnection().createDataObjectFor(value, ZeroCounter.ZERO);
  }
  
  /**
   * Case-insensitive whole-word test: the match must not be preceded or followed by a character
   * that can continue a Java identifier, e.g. "OUT" fails inside "output", while "OUTPUT" matches
   * there.
   */
  private static boolean isWordAt(String text, int position, String word)
  {
    int end = position + word.length();
    return (text.regionMatches(true, position, word, 0, word.length())) && ((position == 0) || (!Character.isJavaIdentifierPart(text.charAt(position - 1)))) && ((end == text.length()) || (!Character.isJavaIdentifierPart(text.charAt(end))));
  }
  
  public ProcedureColumnInfo fetchColumnInfo()
    throws SQLException
  {
    this.info.ordinal += 1;
    this.info.name = ((String)super.source.getValue(4, 10));
    if (this.info.name != null)
    {
      // The return value row resets the ordinal, so the parameters after it count from 1.
      if ("Return Type".equalsIgnoreCase(this.info.name))
      {
        this.info.ordinal = 0;
        this.info.direction = 4;
      }
      else
      {
        this.info.direction = 1;
      }
    }
    else {
      this.info.direction = 0;
    }
    // The buffer is reused and cleared rather than replaced, so an earlier reference to it sees
    // the new row's text.
    if (this.info.typeName == null) {
      this.info.typeName = new StringBuffer();
    } else {
      this.info.typeName.setLength(0);
    }
    this.info.column = wrapColumn(5);
    // The raw type code is read here, before the wrapped value is overwritten with the converted
    // code at the end.
    int dataType = this.info.column.getInt(super.context);
    int userType = wrapColumn(6).getInt(super.context);
    BaseData lengthValue = wrapColumn(7);
    this.info.sqlType = super.source.getSqlTypeName(dataType, userType, this.info.typeName);
    // Fixed-width types get precision 0, whatever length the row carries.
    this.info.precision = (super.source.isVariableWidth(dataType) ? lengthValue.getInt(super.context) : 0);
    this.info.column.setInt(this.info.sqlType);
    return this.info;
  }
  
  /**
   * Turns a source column into an int value: Integer and Short are copied in, and text is trimmed
   * and parsed as an Integer, which throws NumberFormatException for text such as "NULL". Anything
   * else is handed to createDataObjectFor.
   */
  private final BaseData wrapColumn(int column)
    throws SQLException
  {
    SybaseImplConnection connection = getImplConnection();
    Object value = super.source.getValue(column, 4);
    BaseData result;
    if ((value instanceof Integer))
    {
      result = connection.newIntValue();
      result.setValue(value);
    }
    else if ((value instanceof Short))
    {
      Short shortValue = (Short)value;
      result = connection.newIntValue();
      result.setInt(shortValue.intValue());
    }
    else
    {
      String text;
      if ((value instanceof String))
      {
        text = value.toString().trim();
        result = connection.newIntValue();
        result.setValue(new Integer(text));
      }
      else
      {
        result = connection.createDataObjectFor(value, ZeroCounter.ZERO);
      }
    }
    return result;
  }
  
  private final BaseData stringResult(String text)
    throws SQLException
  {
    // Asks the connection for a string value and sets the text on it.
    BaseData value = getImplConnection().newStringValue();
    value.setString(text);
    return value;
  }
  
  private final BaseData intResult(int number)
    throws SQLException
  {
    BaseData value = getImplConnection().newIntValue();
    value.setInt(number);
    return value;
  }
  
  /**
   * The int argument is narrowed by a cast, so a value outside the short range wraps around, e.g.
   * 40000 becomes -25536.
   */
  private final BaseData shortResult(int number)
    throws SQLException
  {
    BaseData value = getImplConnection().newShortValue();
    value.setShort((short)number);
    return value;
  }
  
  private final BaseData nullStringResult()
    throws SQLException
  {
    // A typed null: the column reports SQL null while keeping the string type; nullShortResult
    // does the same for shorts.
    BaseData value = getImplConnection().newStringValue();
    value.setNull();
    return value;
  }
  
  private final BaseData nullShortResult()
    throws SQLException
  {
    BaseData value = getImplConnection().newShortValue();
    value.setNull();
    return value;
  }
}
