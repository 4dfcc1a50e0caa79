/*
 * Holds one parameter of a request and turns its JDBC value into the bytes the server reads. init
 * takes the input or output value for an ordinal from a ParameterList. resolveWireType then picks
 * tdsType, dataLength, precision, scale and subType from the SQL type, the value's size and the
 * server version, converts value to the shape the writers cast it to, and computes wireLength.
 * writeMetaData writes the parameter's format entry and writeValue its data. The calls must run in
 * that order because the writers read the fields resolveWireType sets; setType and setSubType may
 * adjust the type before resolving.
 */
package macromedia.jdbc.sybase.tds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.sybase.DateTimeUtil;
import macromedia.jdbc.sybase.TypeDescriptor;
import macromedia.jdbc.sybase.SybaseImplConnection;
import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbc.sybasebase.ZeroCounter;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.TrackedInputStream;
import macromedia.jdbc.sybasebase.ParameterValue;
import macromedia.jdbc.sybasebase.ParameterList;
import macromedia.jdbc.sybasebase.DateTimeValue;
import macromedia.jdbc.sybasebase.LengthLimitedReader;
import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.DebugLog;
import macromedia.sybaseutil.CodecException;

public class RpcParameter extends TdsColumnBase {

    //
    // private data members
    //

    private static String footprint =
        "$Revision$";
    ExceptionFactory	errorFactory;

    //
    // public data members
    //

    public boolean      isInput;        // a value was supplied for the parameter
    public boolean      isOutput;       // Output  (ex: result of procedure call)
    /**
     * The JDBC type that drives resolveWireType; init takes it from the descriptor, and setType
     * can replace it.
     */
    public int          type;

    /**
     * An extra type code written in the format entry; resolveWireType sets it for national
     * character data and for type 36 data.
     */
    public int          subType;
    /**
     * Cleared by setType; only the BIGINT narrowing to int checks it.
     */
    private boolean     valueLoaded;    // value is loaded from input spec.

    /**
     * The wire type code chosen by resolveWireType. It is -1 after init until resolved, and
     * writeMetaData and writeValue both switch on it.
     */
    public short        tdsType;
    /**
     * The byte length of the value as sent. It stays 0 for a null or output-only parameter, which
     * most types then write as a bare zero length.
     */
    public int          dataLength;
    public int          precision;
    public int          scale;
    /**
     * The signum of a decimal value, kept separately because value ends up holding only the
     * magnitude.
     */
    public int          sign;
    private static final BigInteger ZERO = new BigInteger("0");
    /**
     * The output descriptor's scale; for an output decimal it becomes the starting scale, capped
     * at 38.
     */
    public int			declaredScale;


    public Object       value;

    /**
     * Tells which shape value holds. The casts below pair 2 with byte[], 10 with String, 14 and 15
     * with TrackedInputStream, and 18 with LengthLimitedReader. resolveWireType converts kinds 19
     * and 20 into 14 and 18.
     */
    public int          valueKind;
    public String       paramName;      // name of param to use if
                                        // named parameters are being used

    public int          wireLength;     // # bytes to send for parameter format

    public TypeDescriptor lobLocator = null;

    //
    // private data members
    //

    ParameterValue      descriptor;
    int                 ordinal;
    TdsSettings         tdsConfig;
    BaseConnection      connection;

    /**
     * A single space sent in place of an empty character value, with dataLength 1.
     */
    static String BLANK = new String(" ");

    // number of bytes needed for a decimal, indexed by precision
    static final byte decimalByteSizes[] = {
        2, 2, 2, 3, 3, 4, 4, 4, 5, 5, 6, 6, 6, 7, 7, 8, 8,
        9, 9, 9, 10, 10, 11, 11, 11, 12, 12, 13, 13, 14,
        14, 14, 15, 15, 16, 16, 16, 17, 17, 18, 18, 19, 19,
        19, 20, 20, 21, 21, 21, 22, 22, 23, 23, 24, 24, 24,
        25, 25, 26, 26, 26, 27, 27, 28, 28, 28, 29, 29, 30,
        30, 31, 31, 31, 32, 32, 33, 33, 33
    };

    //
    // public methods
    //

    public RpcParameter( ExceptionFactory errorFactory )
    {
        this.errorFactory = errorFactory;
    }

    public void init(TdsSettings tdsConfig, BaseConnection connection,
        ParameterList input, int ordinal, boolean named) throws SQLException
    {
        this.ordinal = ordinal;
        this.tdsConfig = tdsConfig;
        this.connection = connection;

        // Only ordinals 2 to 5 get a name, and only when named is true. Every other parameter
        // keeps an empty name, which still costs one count byte in the format entry.
        paramName = "";
        if (named)
        switch (ordinal)
        {
            case 2:
                paramName = "@name";
                break;
            case 3:
                paramName = "@status";
                break;
            case 4:
                paramName = "@flags";
                break;
            case 5:
                paramName = "@mode";
                break;
        }

        tdsType = (short) -1;
        dataLength = 0;

        // Selector 1 yields the input value and 2 the output one; at least one must exist, because
        // descriptor is dereferenced right after.
        ParameterValue inputValue = input.getParameter(ordinal, 1);
        isInput = inputValue != null;
        ParameterValue outputValue = input.getParameter(ordinal, 2);
        isOutput = outputValue != null;
		if (isOutput) declaredScale = outputValue.scale;
        // An in/out parameter takes its value and type from the input side; the output side
        // contributes only declaredScale.
        descriptor = isInput? inputValue: outputValue;
        type = descriptor.sqlType;
        valueLoaded = true;
        value = descriptor.getValue();
        valueKind = descriptor.getValueKind();
        subType = 0;
    }

    // check if the type is a typical CHAR/VARCHAR type suitable for encoding
    private final boolean isCharacterType(int type)
    {
        // Unlike resolveWireType's character branch, 998 and 999 are not listed here, so a type 36
        // value of those types that is not raw bytes takes writeValue's binary path.
        switch (type)
        {
        case Types.LONGNVARCHAR:
        case Types.NCHAR:
        case -10:
        case Types.NVARCHAR:
        case -8:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            return true;
        }
        return false;
    }

    // checks if server will receive a textual type
    private final boolean isTextual()
    {
        // writeMetaData and the type 36 branch of writeValue use this check to pick the length
        // byte and the ucs2 codec.
        switch (type)
        {
        case Types.LONGNVARCHAR:
        case Types.NCHAR:
        case -10:
        case Types.NVARCHAR:
        case -8:
        case Types.NCLOB:
            return true;
        default:
            switch (subType)
            {
            case 34:
            case 35:
                    return true;
            }
            return false;
        }
    }

    // overrides the SQL type; the value no longer counts as loaded
    public void setType(int type)
    {
        // Clearing valueLoaded means resolveWireType will no longer narrow a BIGINT to int.
        this.type = type;
        valueLoaded = false;
    }

    // sets the subtype sent with the parameter format
    public void setSubType(int subType)
    {
        this.subType = subType;
    }

    /**
     * Types not listed below leave tdsType at -1, which only the logging default cases handle.
     */
    public void resolveWireType() throws SQLException
    {
        switch (type)
        {
        case Types.LONGNVARCHAR:
        case Types.NCHAR:
        case -10:
        case Types.NVARCHAR:
        case -8:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case 998:
        case 999:
        case Types.CLOB:
        case Types.NCLOB:
            // Null values and output-only parameters skip sizing and go out as type 39 with an
            // empty string.
            if (isInput && !descriptor.isNull())
            {
                long length = 0;
                // Lengths come from the value itself: String.length() counts chars, streams and
                // readers report their total length, and raw byte arrays for 998 and 999 their
                // size.
                if ((descriptor.sqlType != 998 && descriptor.sqlType != 999) ||
                    valueKind != 2)
                {
                    switch (valueKind)
                    {
                    case 10:
                        length = ((String)value).length();
                        break;

                    case 15:
                        length = ((TrackedInputStream)value).getTotalLength();
                        break;

                    case 18:
                        length = ((LengthLimitedReader)value).getLength();
                        break;

                    case 20:
                        // Kinds 20 and 19 (the latter in the binary case) are converted to a
                        // reader or stream first, and valueKind is updated, so writeValue sees
                        // only kinds it handles.
                        value = descriptor.toReader(-1, connection, errorFactory);
                        length = ((LengthLimitedReader)value).getLength();
                        valueKind = 18;
                        break;

                    default:
                        value = descriptor.toStringValue(-1, errorFactory);
                        length = ((String)value).length();
                        break;
                    }
                }
                else
                {
                    // raw bytes given for a character parameter
                    length = ((byte[])value).length;
                    tdsType = 39;
                    dataLength = (int) length;
                }
                // Empty text is replaced by one blank, so a zero length never reaches the server.
                if (length == 0)
                {
                    tdsType = 39;
                    dataLength = 1;
                    value = BLANK;
                }
                else
                if (((SybaseImplConnection)connection.implConnection).getServerVersion2() < 12.5)
                {
                    // Servers below 12.5 get only the short form, limited to 255, so a 300-char
                    // value fails with error 7004 and SQLState 22001 naming the ordinal. Otherwise
                    // the value is turned back into a String, replacing any stream, reader or byte
                    // array.
                    if (length > 255)
                        throw errorFactory.createWithArgsState(7004, new String[] { String.valueOf(ordinal) }, "22001");
                    tdsType = 39;
                    dataLength = (int) length;
                    value = descriptor.toStringValue(-1, errorFactory);
                }
                else
                if (length < ((SybaseImplConnection)connection.implConnection).getMaxPageSize())
                {
                    // Values shorter than the server's max page size go as type -81 with an exact
                    // length; for example, with a page size of 4096, 4000 chars qualify and 4096
                    // do not.
                    tdsType = -81;
                    dataLength = (int) length;
                }
                else
                {
                    // Longer values use type 36 and are written through ChunkedOutputStream;
                    // subType 36 marks textual data and 19 other character data.
                    tdsType = 36;
                    subType = isTextual()?
                        36:19;
                }
            }
            else
            {
                tdsType = 39;
                value = "";
            }
            // This runs after the size choice, so for -8 and NCHAR it replaces even the 36 or 19
            // just set. The other national types and 999 get 35 only when not sent as type 36.
            if (type == -8 || type == Types.NCHAR)
                subType = 34;
            else
            if ((type == Types.NVARCHAR || type == Types.LONGNVARCHAR ||
                 type == Types.NCLOB || type == -10 ||
                 descriptor.sqlType == 999) && tdsType != 36)
                subType = 35;
			break;

        case Types.BIT:
            // A null BIT is refused unless the parameter is also an output, failing with error
            // 7006 and SQLState 23000.
            if (descriptor.isNull() && !isOutput)
                throw errorFactory.createWithArgsState(7006, new String[] { String.valueOf(ordinal) }, "23000");
            tdsType = 50;
            if (isInput && !descriptor.isNull())
                value = new Boolean(descriptor.toBoolean(errorFactory));
            break;

        case Types.TINYINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            // All three integer types go out as a four-byte int; a null leaves dataLength at 0.
            tdsType = 38;
            if (isInput && !descriptor.isNull())
            {
                value = new Integer(descriptor.toInt(errorFactory));
                dataLength = 4;
            }
            break;

        case Types.BIGINT:
            // Only a loaded, input-only, non-null value of kind 5 can narrow. 42L goes out as int
            // 42, while 3000000000L, an output parameter, or a value after setType falls through
            // to the decimal path.
            if (valueLoaded && isInput && !isOutput && !descriptor.isNull() &&
                descriptor.getValueKind() == 5)
            {
                long longValue = descriptor.toLong(errorFactory);
                if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)
                {
                    tdsType = 38;
                    value = new Integer((int) longValue);
                    dataLength = 4;
                    break;
                }
            }
            // otherwise sent as a decimal
        case Types.NUMERIC:
        case Types.DECIMAL:
            tdsType = 106;
            // An output decimal starts from its declared scale, capped at 38, and writeMetaData
            // announces it with precision 38. An input-only decimal marks scale -1, so the value's
            // own scale is used.
            if (isOutput)
			{
				if (declaredScale > 38) scale = 38;
				else scale = declaredScale;
                precision = 38;

			}
            else
                scale = -1;
            if (isInput && !descriptor.isNull())
            {
                // Any nonzero value marks the parameter as non-null; writeValue replaces it with
                // the table size for the final precision.
                dataLength = 33;
				if (valueKind != 8)
					value = descriptor.toBigDecimal(errorFactory);

				BigDecimal bdValue = (BigDecimal) value;

				// A larger target scale pads the value, so 1.5 at scale 3 becomes 1.500; a
				// negative scale from the value is raised to 0.
				if (scale > bdValue.scale())
					value = bdValue.setScale(scale);
				else if (scale == -1)
					scale = bdValue.scale();

				if (scale < 0)
				{
					scale = 0;
					value = bdValue.setScale(scale);
				}

                // validate precision
                BigInteger  bigInteger = bdValue.movePointRight(scale).toBigInteger().abs();
                // The magnitude is taken from bdValue as first read, so digits beyond the target
                // scale are dropped. 12.345 at scale 2 gives 1234; at its own scale 3 it gives
                // 12345 with precision max(5, 3) = 5; and -0.05 gives 5 with precision 2.
                if( bigInteger.compareTo( ZERO ) == 0 )
                {
                        // zero is sent with precision 1 and scale 1
                        precision = 1;
                        scale = 1;
                }
                else
                precision = Math.max(bigInteger.toString().length(), scale);
                // The sign is kept separately because value is replaced by the absolute magnitude
                // below.
                sign = bdValue.signum();
                // A precision or scale above 38 fails with error 7005 and SQLState JZ00B.
                if (precision > 38 || scale > 38)
                    throw errorFactory.createWithArgsState(7005, new String[] { String.valueOf(ordinal) }, "JZ00B");

                value = bigInteger;
            }
            else
            if (scale == -1)
                scale = 19; // default scale
            break;

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.BLOB:
            // Null or output-only binary goes out as type 37, with dataLength left at 0.
            if (!isInput || descriptor.isNull())
            {
                tdsType = 37;
                break;
            }
            long desLength = 0;
            switch (valueKind)
            {
            case 2:
                desLength = ((byte[])value).length;
                break;
            case 14:
                desLength = ((TrackedInputStream) value).getTotalLength();
                break;
            case 19:
                value = descriptor.toBinaryStream(-1, connection, errorFactory);
                desLength = ((TrackedInputStream)value).getTotalLength();
                valueKind = 14;
                break;
            default:
                value = descriptor.toBytes(-1, null, errorFactory);
                desLength = ((byte[])value).length;
                break;
            }
            // Below 12.5, the same 255-byte limit and error 7004 apply as for text, and value is
            // re-read as a byte array even if a stream was given.
            if (((SybaseImplConnection)connection.implConnection).getServerVersion2() < 12.5)
            {
                if (desLength > 255)
                    throw errorFactory.createWithArgsState(7004, new String[] { String.valueOf(ordinal) }, "22001");
                tdsType = 37;
                dataLength = (int) desLength;
                value = descriptor.toBytes(-1, null, errorFactory);
                break;
            }
            // Binary data shorter than the max page size goes as -31 with an exact length;
            // otherwise it uses type 36 with subType 20 and is written through
            // ChunkedOutputStream.
            if (desLength < ((SybaseImplConnection)connection.implConnection).getMaxPageSize())
            {
                tdsType = -31;
                dataLength = (int) desLength;
                break;
            }
            subType = 20;
            tdsType = 36;
            break;

        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            // Every floating type, REAL included, is sent as an eight-byte double.
            tdsType = 109;
            if (isInput && !descriptor.isNull())
            {
                value = new Double(descriptor.toDouble(errorFactory));
                dataLength = 8;
            }
            break;

        case Types.DATE:
        case Types.TIME:
            // With serverFeature71, DATE goes as the four-byte type 123 after checkDate. TIME
            // input uses the eight-byte -68 from server 15.5 on and the four-byte -109 before it.
            // Without the feature, both fall through to TIMESTAMP.
            if (((SybaseImplConnection)connection.implConnection).serverFeature71) {
                if (type == Types.DATE) {
                    tdsType = 123;
                    if (isInput && !descriptor.isNull()) {
                        value = descriptor.toDate(errorFactory);
                        dataLength = 4;
                        DateTimeUtil.checkDate(errorFactory, (Date) value);
                    }
                    break;
                }
                if (isInput) {
                    tdsType = ((SybaseImplConnection)connection.implConnection).getServerVersion2() >= 15.5
                        ? (short) -68 : (short) -109;
                    if (!descriptor.isNull()) {
                        value = descriptor.toDateTime(errorFactory);
                        dataLength = tdsType == -68? 8: 4;
                    }
                    break;
                }
                // An output-only TIME is typed by the connection's truncateFractionalSeconds
                // setting instead of the server version.
                tdsType = ((SybaseImplConnection)connection.implConnection).truncateFractionalSeconds
                    ? (short) -109 : (short) -68;
                break;
            }
            // otherwise sent as a timestamp

        case Types.TIMESTAMP:
            if (isInput) {
                // From server 15.5 on, an input timestamp uses -69, and earlier servers use 111;
                // both carry eight bytes.
                tdsType = ((SybaseImplConnection)connection.implConnection).getServerVersion2() >= 15.5
                    ? (short) -69 : (short) 111;
                if (!descriptor.isNull()) {
                    try {
                        value = descriptor.toDateTime(errorFactory);
                        dataLength = 8;
                    } catch (SQLException dtex) {
                        // send the value as text when it cannot be read as a timestamp
                        value = descriptor.toStringValue(23, errorFactory);
                        tdsType = 39;
                        dataLength = ((String) value).length();
                    }
                    // checkTimestamp runs only on converted timestamps, not on the text fallback.
                    if (tdsType != 39) {
                        DateTimeUtil.checkTimestamp(errorFactory, (DateTimeValue) value, tdsType);
                    }
                }
                break;
            }

            // Output-only timestamps are also typed by truncateFractionalSeconds.
            tdsType = ((SybaseImplConnection)connection.implConnection).truncateFractionalSeconds
                ? (short) 111 : (short) -69;
            break;

        default:
            break;
        }

		//
		// determine the format length
		//

        wireLength = 1 + paramName.length() + 4 + 1 + 1;

        // wireLength mirrors writeMetaData: the name with its count byte, a four-byte subtype, the
        // type byte, and the closing zero. Add the status as four bytes with supportsParamFmt2 or
        // one without, and the switch adds the type's length bytes. "@name" as type 38 without the
        // flag gives 1 + 5 + 4 + 1 + 1 + 1 + 1 = 14.
        if (tdsConfig.supportsParamFmt2)
            wireLength += 4;
        else
            wireLength++;

        switch (tdsType)
        {
            case -109:
            case 37:
            case 38:
            case 39:
            case 109:
            case 111:
            case 123:
                wireLength++;
                break;
            case -81:
            case -31:
                wireLength += 4;
                break;
            case -69:
            case -68:
                wireLength += 2;
                break;
            case 36:
                wireLength += 3;
                break;
            case 50:
                break;
            case 106:
                wireLength += 3;
                break;
			default:
				DebugLog.log("Unexpected TDS Type", false);
				break;
        }

    }

    /**
     * Writes, in this order: the name, the status (1 for output, otherwise 0, as an int or a byte
     * according to useName), a four-byte subtype, the type byte, the type-specific length bytes,
     * and a closing zero byte.
     */
    public void writeMetaData(TdsResponseReader statement, DataOutputWriter writer, boolean useName)
        throws CodecException
    {

		writer.writeString8(paramName);

		if (useName)
		{
			writer.writeInt(isOutput? 1: 0);
		}
		else
		{
			writer.writeByte(isOutput? 1: 0);
		}

		// National data of type -81 is announced as type -31 carrying its subType, but the length
		// field below still follows tdsType -81.
		if ((subType != 34 && subType != 35) || tdsType != -81)
		{
			// Type 36 sends its subType only to servers 15.7 or newer, and only when the statement
			// is not a ChunkedSender; otherwise the field is 0.
			if (tdsType == 36 && ((SybaseImplConnection)connection.implConnection).getServerVersion2() >= 15.7f &&
	            !(statement instanceof ChunkedSender))
			{
				writer.writeInt(subType);
			}
			else
			{
				writer.writeInt(0);
			}
	        writer.writeByte(tdsType);
		}
		else
		{
			// unicode long character data is announced as long binary
			writer.writeInt(subType);
			writer.writeByte(-31);
		}

        switch (tdsType)
        {
        case -109:
        case 123:
            writer.writeByte(4);
            break;
        case -81:
            // A fixed 16384 is announced for -81, whatever dataLength is.
            writer.writeInt(16384);
            break;
        case -69:
        case -68:
            writer.writeByte(8);
            writer.writeByte(0);
            break;
        case -31:
            writer.writeInt(Integer.MAX_VALUE);
            break;
        case 36:
            if (isCharacterType(type))
            {
                if (isTextual())
                    writer.writeByte(5);
                else
                    writer.writeByte(3);
            }
            else
                writer.writeByte(4);
			writer.writeShort(0);
            break;
        case 37:
        case 39:
            writer.writeByte(255);
            break;
        case 38:
            writer.writeByte(4);
            break;
        case 50:
            break;
        case 106:
            writer.writeByte(33);
			// Output decimals announce precision 38; input ones announce the precision
			// resolveWireType computed from the value.
			if (isOutput) writer.writeByte(38);
			else
			writer.writeByte(precision);
            writer.writeByte(scale);
            break;
        case 109:
            writer.writeByte(8);
            break;
        case 111:
            writer.writeByte(8);
            break;
        default:
            DebugLog.log("Unexpected TDS Type", false);
            break;
        }
		writer.writeByte(0);

    }

    /**
     * Writes the value in the form writeMetaData announced. For most fixed-size types a zero
     * dataLength writes only the length byte, which marks a null.
     */
    public void writeValue(DataOutputWriter writer) throws CodecException, SQLException
    {
        switch(tdsType)
        {
        case -109:
            writer.writeByte(dataLength);
            if (dataLength != 0)
                writer.writeInt(DateTimeUtil.toTicks((DateTimeValue) value));
            break;

        case -81:
            try {
                // Raw bytes given for 998 or 999 go out unchanged with a four-byte length, before
                // any codec is switched.
                if (descriptor != null &&
                    (descriptor.sqlType == 998 ||
                     descriptor.sqlType == 999) &&
                    valueKind == 2) {
                    writer.writeInt(dataLength);
                    writer.writeBytes((byte [])value);
                    break;
                }
                // The codec is swapped for this value and restored both on success and on
                // CodecException, so later writes on the same writer use the default codec again.
                if (subType != 34 && subType != 35)
                    writer.setCodec(tdsConfig.dataTransliterator);
                else
                    writer.setCodec(tdsConfig.ucs2Transliterator);

                switch (valueKind)
                {
                case 15:
                    writer.writeEncodedStream((InputStream)value, (int)((TrackedInputStream)value).getTotalLength());
                    break;
                case 18:
                    writer.writeReader((Reader)value, (int)((LengthLimitedReader)value).getLength());
                    break;
                default:
                    writer.writeString32((String) value);
                    break;
                }
                writer.setCodec(tdsConfig.defaultTransliterator);
            } catch (CodecException ce) {
                writer.setCodec(tdsConfig.defaultTransliterator);
                throw errorFactory.translateException(ce);
            }
            break;

        case -69:
            writer.writeByte(dataLength);
            if (dataLength != 0)
                writer.writeLong(DateTimeUtil.toEpochMicros((DateTimeValue) value));
            break;

        case -68:
            writer.writeByte(dataLength);
            if (dataLength != 0)
                writer.writeLong(DateTimeUtil.toMicros((DateTimeValue) value));
            break;

        case -31:
            try
            {
                switch(valueKind) {
                case 14:
                    // Streams are copied using their tracked total length; byte arrays get an
                    // explicit four-byte length first.
                    writer.writeStream((InputStream) value, (int)((TrackedInputStream) value).getTotalLength());
                    break;
                default:
                    writer.writeInt(dataLength);
                    writer.writeBytes((byte[]) this.value);
                    break;
                }
            }
            catch (CodecException ce)
            {
                throw errorFactory.translateException(ce);
            }
            break;

        case 36:
            {
            if (descriptor != null &&
                (descriptor.sqlType == 998 ||
                 descriptor.sqlType == 999) &&
                valueKind == 2) {
                writer.writeInt(dataLength);
                writer.writeBytes((byte [])value);
                break;
            }

            // Character data is encoded into this wrapper, textual data with the ucs2 codec and
            // other text with the data codec; binary data is copied into it.
            ChunkedOutputStream chunked = new ChunkedOutputStream(writer);
            if (isCharacterType(type))
            {
                Transliterator codec;
                if (isTextual())
                {
                    codec = tdsConfig.ucs2Transliterator;
                }
                else
                {
                    codec = tdsConfig.dataTransliterator;
                }

                switch (valueKind)
                {
                case 15:
                    {
                    TrackedInputStream ins = (TrackedInputStream)value;
                    codec.encodeStream(ins, (int)ins.getTotalLength(), chunked);
                    }
                    break;
                case 18:
                    {
                    Reader rdr = (Reader)value;
                    codec.encodeReader(rdr, (int)((LengthLimitedReader)rdr).getLength(), chunked);
                    }
                    break;
                default:
                    // Other kinds are turned into their String form through a data object built
                    // from the value.
                    String stringVal = connection.implConnection.createDataObjectWithValue(valueKind, ZeroCounter.ZERO, value).getString(-1, errorFactory);
                    codec.encodeReader(new StringReader(stringVal), stringVal.length(), chunked);
                    break;
                }
            }
            else
            {
                InputStream binStream = null;
                switch (valueKind)
                {
                case 14:
                    binStream = (TrackedInputStream)value;
                    break;
                default:
                    byte [] byteArray = connection.implConnection.createDataObjectWithValue(valueKind, ZeroCounter.ZERO, value).getBytes(-1, null, errorFactory);
                    binStream = new ByteArrayInputStream(byteArray);
                    break;
                }

                try {
                    byte [] buffer = new byte[2048];
                    int byteCount;
                    // Copies in 2048-byte blocks until read returns a negative count; a 5000-byte
                    // array takes reads of 2048, 2048 and 904.
                    while ((byteCount = binStream.read(buffer, 0, 2048)) >= 0)
                        chunked.write(buffer, 0, byteCount);
                }
                catch (IOException ioe)
                {
                    throw errorFactory.translateException(ioe);
                }
            }

            try
            {
                // The wrapper is closed only after all data has been written; an IOException here
                // or in the copy is translated into an SQLException.
                chunked.close();
            }
            catch (IOException ioe)
            {
                throw errorFactory.translateException(ioe);
            }
            }
            break;

        case 37:
            writer.writeByte(dataLength);
            writer.writeBytes((byte[])this.value);
            break;

        case 38:
            // resolveWireType sets only 0 or 4 for this type, so a non-null value goes out as a
            // four-byte Integer.
            writer.writeByte(dataLength);
            switch (dataLength)
            {
            case 1:
                 writer.writeByte(((Byte)value).byteValue());
                 break;
            case 2:
                 writer.writeShort(((Short)value).shortValue());
                 break;
            case 4:
                 writer.writeInt(((Integer)value).intValue());
                 break;
            }
            break;

        case 39:
            // The data codec applies only to this string; the default codec is restored right
            // after.
            writer.setCodec(tdsConfig.dataTransliterator);
            writer.writeString8((String) this.value);
            writer.setCodec(tdsConfig.defaultTransliterator);
            break;

        case 50:
            // A null BIT, allowed only for outputs, is sent as 0.
            if (value != null)
                writer.writeByte(((Boolean) value).booleanValue()? 1: 0);
            else
                writer.writeByte(0);
            break;

        case 106:
            if (dataLength == 0) {
                writer.writeByte(dataLength);
                break;
            }
            int skip = 0;
            byte[] magnitude = ((BigInteger) value).toByteArray();
            // The byte count comes from the precision, not the value, so zero bytes fill any gap.
            dataLength = decimalByteSizes[precision];
            // toByteArray adds a leading zero byte when the top bit is set; it is dropped when the
            // field is wider than 2.
            if (magnitude[0] == 0 && dataLength > 2)
                ++skip;
            writer.writeByte(dataLength);
            writer.writeByte(sign >= 0? 0: 1);
            // left-pad the magnitude with zero bytes
            for (int i = magnitude.length-skip+1; dataLength > i; ++i)
                writer.writeByte(0);
            // After the sign byte, the padding plus the magnitude fill exactly dataLength minus
            // one: if the table gives 4 and the magnitude is 12345, or bytes 0x30 0x39, one zero
            // byte precedes them.
            writer.writeBytes(magnitude, skip, magnitude.length-skip);
            break;

        case 109:
            writer.writeByte(dataLength);
            // resolveWireType only produces an eight-byte Double for this type; a null writes just
            // the zero length.
            switch (dataLength)
            {
            case 4:
                writer.writeFloat(((Float)value).floatValue());
                break;
            case 8:
                writer.writeDouble(((Double)value).doubleValue());
                break;
            }
            break;

        case 111:
            writer.writeByte(dataLength);
            if (dataLength != 0) {
                // toSybaseDateTime splits the value into two ints, written in array order.
                int[] parts = DateTimeUtil.toSybaseDateTime((DateTimeValue) value);
                writer.writeInt(parts[0]);
                writer.writeInt(parts[1]);
            }
            break;

        case 123:
            writer.writeByte(dataLength);
            if (dataLength != 0) {
                writer.writeInt(DateTimeUtil.toDays((Date) value));
            }
            break;

        default:
			DebugLog.log("Not implmented input data type", false);
			break;
        }
    }
}
