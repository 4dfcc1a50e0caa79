package macromedia.jdbc.sybasebase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import macromedia.sybaseutil.ObjectList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a data file row by row. The columns of the data file are described by an XML format
 * file; when no format file is available, the data file itself is read to determine how many
 * character columns it contains.
 */

public class DataFileReader {

	/**
	 * Not read anywhere in this class.
	 */
	private static String footprint = "$Revision$";

	/**
	 * The input file from which data is read.
	 */
	private File file;
	/**
	 * The input stream opened on the data file.
	 */
	private FileInputStream inputStream = null;
	/**
	 * The reader associated with the input file (if input file contains multi-byte data).
	 */
	private Reader reader;

	private String xmlPath = null;

	/**
	 * The size (in bytes) of the buffer to use for the parser.
	 * 
	 */
	private int bufferSize = 2048000;

	/**
	 * Indicates whether or not strict Mode is in effect for the parser.
	 * 
	 */
	private boolean strictMode;

	/**
	 * Indicates whether this data file is currently open.
	 */
	private boolean open;

	/**
	 * The default Local CodePage to use for Character conversions.
	 */
	private String codePage;

	/**
	 * The column set associated with this parse.
	 */
	private ColumnSet columnSet;

	/**
	 * The number of columns in the column set.
	 */
	private int columnCount = 0;

	/**
	 * The number of rows fetched per fetch.
	 */
	int fetchSize;

	/**
	 * The maximum number of rows to read from input.
	 */
	long rowLimit;

	/**
	 * The current row in the column set.
	 */
	int currentRow = 0;

	/**
	 * The parser being used for parsing the file.
	 */
	private DataFileParser parser;

	/**
	 * Indicates whether the column set contains a row.
	 */
	private boolean hasRow;

	/**
	 * Indicates whether the end of the input file has been reached.
	 */
	private boolean endOfData;

	public BaseConnection connection;

	/**
	 * Indicates whether the code page to be used is a single-byte code page.
	 */
	private boolean singleByte = false;

	/**
	 * Indicates whether the code page to be used is the same as the connection character encoding.
	 */
	private boolean sameCodePage = false;

	private String userName;
	private String password;

	/**
	 * Maps codepage names to Java charset names, and Java charset names back to codepage names.
	 */
	private static final Map<String, String> codePageToJava = new HashMap<String, String>();
	private static final Map<String, String> javaToCodePage = new HashMap<String, String>();


	static {

		codePageToJava.put("US-ASCII", "ASCII");
		codePageToJava.put("UTF-8", "UTF8");
		codePageToJava.put("UTF-16LE", "UTF-16LE");
		codePageToJava.put("UTF-16BE", "UTF-16BE");
		// Several codepages share a Java name (EUC_KR, EUC_CN, UTF8, Cp930, Cp939), so the reverse
		// map keeps whichever of them the HashMap iteration visits last.
		codePageToJava.put("UTF8MB4", "UTF8MB4");
		codePageToJava.put("WINDOWS-874", "MS874");
		codePageToJava.put("WINDOWS-1250", "Cp1250");
		codePageToJava.put("WINDOWS-1251", "Cp1251");
		codePageToJava.put("WINDOWS-1252", "Cp1252");
		codePageToJava.put("WINDOWS-1253", "Cp1253");
		codePageToJava.put("WINDOWS-1254", "Cp1254");
		codePageToJava.put("WINDOWS-1255", "Cp1255");
		codePageToJava.put("WINDOWS-1256", "Cp1256");
		codePageToJava.put("WINDOWS-1257", "Cp1257");
		codePageToJava.put("WINDOWS-1258", "Cp1258");
		codePageToJava.put("ISO-8859-1", "ISO8859_1");
		codePageToJava.put("ISO-8859-2", "ISO8859_2");
		codePageToJava.put("ISO-8859-3", "ISO8859_3");
		codePageToJava.put("ISO-8859-4", "ISO8859_4");
		codePageToJava.put("ISO-8859-5", "ISO8859_5");
		codePageToJava.put("ISO-8859-7", "ISO8859_7");
		codePageToJava.put("ISO-8859-8", "ISO8859_8");
		codePageToJava.put("ISO-8859-9", "ISO8859_9");
		codePageToJava.put("ISO-8859-13", "ISO8859_13");
		codePageToJava.put("ISO-8859-15", "ISO8859_15");
		codePageToJava.put("SHIFT_JIS", "MS932");
		codePageToJava.put("EUC-JP", "EUC_JP");
		codePageToJava.put("KS_C_5601", "EUC_KR");
		codePageToJava.put("ISO-2022-KR", "ISO2022KR");
		codePageToJava.put("EUC-KR", "EUC_KR");
		codePageToJava.put("ISO-2022-JP", "ISO2022JP");
		codePageToJava.put("GB2312", "EUC_CN");
		codePageToJava.put("GBK", "GBK");
		codePageToJava.put("BIG5", "Big5");
		codePageToJava.put("MACINTOSH", "MacCentralEurope");
		codePageToJava.put("KOI8-R", "KOI8_R");
		codePageToJava.put("HZ-GB-2312", "EUC_CN");
		codePageToJava.put("IBM037", "Cp037");
		codePageToJava.put("IBM273", "Cp273");
		codePageToJava.put("IBM277", "Cp277");
		codePageToJava.put("IBM278", "Cp278");
		codePageToJava.put("IBM280", "Cp280");
		codePageToJava.put("IBM284", "Cp284");
		codePageToJava.put("IBM285", "Cp285");
		codePageToJava.put("IBM290", "Cp930");
		codePageToJava.put("IBM297", "Cp297");
		codePageToJava.put("IBM420", "Cp420");
		codePageToJava.put("IBM424", "Cp424");
		codePageToJava.put("IBM437", "Cp437");
		codePageToJava.put("IBM500", "Cp500");
		codePageToJava.put("IBM775", "Cp775");
		codePageToJava.put("IBM850", "Cp850");
		codePageToJava.put("IBM852", "Cp852");
		codePageToJava.put("IBM855", "Cp855");
		codePageToJava.put("IBM857", "Cp857");
		codePageToJava.put("IBM00858", "Cp858");
		codePageToJava.put("IBM860", "Cp860");
		codePageToJava.put("IBM861", "Cp861");
		codePageToJava.put("IBM862", "Cp862");
		codePageToJava.put("IBM863", "Cp863");
		codePageToJava.put("IBM864", "Cp864");
		codePageToJava.put("IBM865", "Cp865");
		codePageToJava.put("IBM866", "Cp866");
		codePageToJava.put("IBM869", "Cp869");
		codePageToJava.put("IBM870", "Cp870");
		codePageToJava.put("IBM871", "Cp871");
		codePageToJava.put("IBM-939", "Cp939");
		codePageToJava.put("IBM-943_P14A-2000", "Cp943");
		codePageToJava.put("IBM1026", "Cp1026");
		codePageToJava.put("IBM01140", "Cp1140");
		codePageToJava.put("IBM01141", "Cp1141");
		codePageToJava.put("IBM01142", "Cp1142");
		codePageToJava.put("IBM01143", "Cp1143");
		codePageToJava.put("IBM01144", "Cp1144");
		codePageToJava.put("IBM01145", "Cp1145");
		codePageToJava.put("IBM01146", "Cp1146");
		codePageToJava.put("IBM01147", "Cp1147");
		codePageToJava.put("IBM01148", "Cp1148");
		codePageToJava.put("IBM01149", "Cp1149");
		codePageToJava.put("IBM-4396", "UTF8");
		codePageToJava.put("IBM-5026", "Cp930");
		codePageToJava.put("IBM-5035", "Cp939");

		// Reverse keys are upper-cased so toSybaseCharset can match any case; for example "Cp1252"
		// is stored as "CP1252" and maps back to "WINDOWS-1252".
		for (Map.Entry<String, String> entry : codePageToJava.entrySet()) {
			javaToCodePage.put(entry.getValue().toUpperCase(), entry.getKey());
		}
	}

	/**
	 * Constructor.
	 */
	public DataFileReader(BaseConnection con, String userNm, String passwd) {
		connection = con;

		// if the JDK version is lower than 1.5 fetchsize should be 1.
		if (macromedia.sybaseutil.JavaVersion.getVersion() < 1.5)
			fetchSize = 1;
		else
			fetchSize = 100;

		userName = userNm;
		password = passwd;
	}

	/**
	 * Sets the pathname of the data file from which data will be read.
	 * Required.
	 */
	public void setFile(File file) throws SQLException {
		// Configuration setters refuse changes while open because the parser and column set were
		// already built from the old values.
		if (open)
			throw connection.exceptionFactory.createWithCode(6158);
		else
			this.file = file;
	}

	/**
	 * Sets the pathname of the format file that contains information about the data structure. Optional.
	 */
	public void setXmlPath(String fPath) throws SQLException {
		if (open) {
			throw connection.exceptionFactory.createWithCode(6158);
		} else {
			xmlPath = fPath;
		}
	}

	/**
	 * Sets the size of the internal buffer (in KB) used for parsing. Optional.
	 */
	public void setBufferSize(int buffSize) throws SQLException {
		if (open) {
			throw connection.exceptionFactory.createWithCode(6158);
		} else if (buffSize <= 0) {
			throw connection.exceptionFactory.createWithCode(6069);
		} else {
			// The argument is in kilobytes; shifting by 10 converts to bytes, so 2000 gives
			// 2048000, the default. Values above about two million overflow the int.
			bufferSize = buffSize << 10;
		}
	}

	/**
	 * Sets the maximum number of rows to read from input.
	 */
	public void setRowLimit(long rowLim) throws SQLException {
		// Unlike the other setters this one is accepted while open, but the parser only sees the
		// value passed to it in open.
		rowLimit = rowLim;
	}

	/**
	 * Sets the codepage to use for parsing a multi-byte data file.
	 * Unknown codepages fall back to utf-8.
	 */
	public void setCodePage(String cPage) throws SQLException {

		// The name given is kept as is when known, not its Java form; open converts it later with
		// toJavaCharset.
		String codePageValue = toJavaCharset(cPage);
		if (codePageValue == null) {
			codePage = "utf-8";
		} else {
			codePage = cPage;
		}

	}

	/**
	 * Reads name and type information from the format file and creates a corresponding array of column
	 * descriptions stored in a {@link ColumnSet} object. This method also creates an input stream that is
	 * used to read data from the data file.
	 */
	public void open() throws SQLException {
		// Also checks that the data file is set and exists, so the later steps may assume file is
		// non-null.
		String tableName = getFileDirectory();

		// Find the XML format file
		if (xmlPath == null) {
			String filePath = file.getAbsolutePath();
			String fName = file.getName();
			int length = filePath.length();
			// The prefix keeps the trailing separator, so with "/d/x.csv" it is "/d/" and the
			// format file looked for is "/d//x.xml" in the dotted case.
			String prefix =
					filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + (length - length) + 1);
			int index = fName.lastIndexOf('.');
			String fileName;

			if (index == -1) {
				fileName = prefix + fName + ".xml";
			} else {
				fileName = prefix + File.separator + fName.substring(0, index) + ".xml";
			}

			// If XML file not found, load data file instead
			try {
				parseXmlFile(tableName, fileName);
			} catch (Exception e) {
				if (new File(fileName).exists()) {
					throw e;
				}
				loadDataFile(tableName);
			}
		} else if (xmlPath.length() == 0) {
			loadDataFile(tableName);
		} else if (xmlPath.indexOf('.') == -1) {
			parseXmlFile(tableName, xmlPath + ".xml");
		} else {
			parseXmlFile(tableName, xmlPath);
		}

		// Open a byte stream for reading in data.
		try {
			inputStream = new FileInputStream(file);
		} catch (IOException ioe) {
			String[] args = {file.getAbsolutePath()};
			throw connection.getExceptionFactory().createWithArgsDefault(6160, args);
		}

		// singleByte is set only by loadColumns, so a reader built by loadDataFile always goes
		// through the character reader branch.
		if (singleByte) {
			parser = new DataFileParser(inputStream, columnSet, this.bufferSize, strictMode,
					connection.exceptionFactory, fetchSize, rowLimit, false, userName, password);
		} else {
			try {
				// toJavaCharset returns null for a name it does not know, such as the "utf-8"
				// default is upper-cased to "UTF-8" and does map, but any other unknown codepage
				// reaches InputStreamReader as null.
				String javaCharset = toJavaCharset(codePage);
				reader = new InputStreamReader(inputStream, javaCharset);

			} catch (IOException ioe) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				inputStream = null;
				String[] args = {file.getAbsolutePath()};
				throw connection.getExceptionFactory().createWithArgsDefault(6160, args);
			}
			parser = new DataFileParser(reader, columnSet, this.bufferSize, strictMode,
					connection.exceptionFactory, fetchSize, rowLimit, false, userName, password);
		}

		// Set last so that a failure in any earlier step leaves the setters usable.
		open = true;
	}

	/**
	 * Parses the XML information file for column descriptions and creates a {@link ColumnSet} object.
	 */
	public void parseXmlFile(String tableName, String xmlFilePath) throws SQLException {
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		FileInputStream fStream = null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			builder = factory.newDocumentBuilder();
			fStream = new FileInputStream(xmlFilePath);

			// If the XML contains a BOM signature, ignore it.
			int b = fStream.read();
			if (b == 239) {
				fStream.read();
				fStream.read();
			} else {
				// With no mark the stream is reopened so the parser still sees the first byte that
				// was consumed by the check.
				fStream.close();
				fStream = new FileInputStream(xmlFilePath);
			}

			document = builder.parse(fStream);
			loadColumns(document, tableName);
		} catch (IOException ioex) {
			throw connection.getExceptionFactory().translateException(ioex);
		} catch (SAXException saxe) {
			throw connection.getExceptionFactory().translateException(saxe);
		} catch (ParserConfigurationException pe) {
			throw connection.getExceptionFactory().translateException(pe);
		} finally {
			try {
				if (fStream != null) {
					fStream.close();
					fStream = null;
				}
			} catch (IOException ioex) {
			}
		}
	}

	/**
	 * Reads the data file to count its columns and creates a set of character columns for them.
	 */
	private final void loadDataFile(String tableName) throws SQLException {
		if (codePage == null) {
			codePage = "utf-8";
		}

		// Create a template data column for the data file
		BaseCsvColumn[] tmpnColumns = new BaseCsvColumn[1];
		BaseCsvColumn newColumn = new BaseCsvColumn(tableName, connection, fetchSize);
		newColumn.serverCharset = codePage;
		newColumn.columnCodePage = codePage;
		newColumn.sourceCodePage = codePage;
		newColumn.ordinal = 0;
		newColumn.dataType = 1;
		newColumn.jdbcType = Types.VARCHAR;
		newColumn.length = 0;
		newColumn.precision = 0;
		newColumn.scale = 0;
		newColumn.nullable = true;
		tmpnColumns[0] = newColumn;
		ColumnSet tmpColumnSet = new ColumnSet(tmpnColumns, tableName, connection, fetchSize, codePage);

		// Parse the data file to determine how many columns are needed
		int originalColumnCount;
		BufferedReader dataReader = null;
		FileInputStream dataInputStream = null;

		try {
			dataInputStream = new FileInputStream(file);
			dataReader = new BufferedReader(new InputStreamReader(dataInputStream, toJavaCharset(codePage)));
			// The local parser reads one row with fetch size 1 and its last flag set, only to
			// count fields.
			DataFileParser localParser = new DataFileParser(dataReader, tmpColumnSet, this.bufferSize,
					strictMode, connection.exceptionFactory, 1, 1L, true, userName, password);
			originalColumnCount = localParser.countColumns();
		} catch (IOException ioe) {
			String[] args = {file.getAbsolutePath()};
			throw connection.getExceptionFactory().createWithArgsDefault(6160, args);
		} finally {
			try {
				if (dataReader != null) {
					dataReader.close();
					dataReader = null;
				}

				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (IOException ioex) {
			}
		}

		// Create a new set of columns
		if (originalColumnCount == 1) {
			// Use the original if only one column is needed
			columnSet = tmpColumnSet;
			columnCount = columnSet.getColumnCount();
		} else {
			// Create more columns
			BaseCsvColumn[] tmpnGroupColumns = new BaseCsvColumn[originalColumnCount];
			tmpnGroupColumns[0] = newColumn;
			for (int i = 1; i < originalColumnCount; i++) {
				newColumn = new BaseCsvColumn(tableName, connection, fetchSize);
				newColumn.serverCharset = codePage;
				newColumn.columnCodePage = codePage;
				newColumn.sourceCodePage = codePage;
				// All generated columns share ordinal 0, like the template.
				newColumn.ordinal = 0;
				newColumn.dataType = 1;
				newColumn.jdbcType = Types.VARCHAR;
				newColumn.length = Integer.MAX_VALUE;
				newColumn.precision = 0;
				newColumn.scale = 0;
				newColumn.nullable = true;
				tmpnGroupColumns[i] = newColumn;
			}

			// Combine the new columns into a ColumnSet
			columnSet = new ColumnSet(tmpnGroupColumns, tableName, connection, fetchSize, codePage);
			columnCount = columnSet.getColumnCount();
		}
	}

	/**
	 * Close the file.
	 */
	public void close() {
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		} catch (IOException e) {
		}

		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
		}

		// Flags are cleared before the column data is released so getters reject access during and
		// after closing.
		open = false;
		endOfData = true;
		hasRow = false;

		// Release columns and clear the column set
		if (columnSet != null) {
			// Rows 0 through currentRow are released for every column; the counters are reset
			// afterwards so a second close releases nothing.
			for (int i = 0; i < columnCount; i++) {
				for (int j = 0; j <= currentRow; j++) {
					columnSet.columns[i].reset(j);
				}
			}
		}

		columnSet = null;
		columnCount = 0;
		if (parser != null) {
			parser.close();
			parser = null;
		}
	}

	/**
	 * Copies the records whose numbers (1-based, as Long) are listed from the data file to the file
	 * at path, as they stand in the data file.
	 */
	public void copyRecords(ObjectList rowNumbers, String path) throws SQLException {
		HashSet<Object> wanted = new HashSet<Object>();
		for (int i = 0; i < rowNumbers.size(); i++)
			wanted.add(rowNumbers.get(i));
		String charset = singleByte ? "ISO8859_1" : toJavaCharset(codePage);
		DataFileParser copy = null;
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), charset)) {
			FileInputStream in = new FileInputStream(file);
			copy = singleByte
					? new DataFileParser(in, columnSet, bufferSize, false, connection.exceptionFactory, 1, 0L, true,
							userName, password)
					: new DataFileParser(new InputStreamReader(in, charset), columnSet, bufferSize, false,
							connection.exceptionFactory, 1, 0L, true, userName, password);
			String record;
			for (long n = 1; (record = copy.nextRecordText()) != null; n++)
				if (wanted.contains(Long.valueOf(n)))
					out.write(record);
		} catch (IOException ioe) {
			throw connection.getExceptionFactory().translateException(ioe);
		} finally {
			if (copy != null)
				copy.close();
		}
	}

	/**
	 * Advances the current row to the next row.
	 */
	public boolean next() throws SQLException {
		if (parser == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}

		if (endOfData) {
			return false;
		}

		// A result of -1 marks the end; later calls return false at once without asking the parser
		// again.
		int newRow = parser.nextRow();
		if (newRow == -1) {
			endOfData = true;
			hasRow = false;
			return false;
		}

		currentRow = newRow;
		hasRow = true;
		return true;
	}

	/**
	 * Returns the number of columns in the column set.
	 */
	public int getColumnCount() throws SQLException {
		return columnCount;
	}

	/**
	 * Returns a boolean value representing the contents of the specified column.
	 */
	public boolean getBoolean(int columnID) throws SQLException {
		// Value getters need a row: before open they report a closed reader, after open but before
		// next they raise codec error 1001.
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getBoolean(currentRow);
	}

	/**
	 * Returns a byte value representing the contents of the specified column.
	 */
	public byte getByte(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getByte(currentRow);
	}

	/**
	 * Returns a byte array representing the contents of the specified column.
	 */
	public long getBytes(int columnID, long fieldOffset, byte[] array, int arrayOffset, int maxLen)
			throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		BaseCsvColumn column = columnSet.columns[columnID];

		// Offsets and length are checked only after the row check, so a call without a row fails
		// with the row error first.
		if (maxLen < 0)
			throw connection.exceptionFactory.createWithCode(6069);
		if (fieldOffset < 0)
			throw connection.exceptionFactory.createWithCode(6069);
		if (arrayOffset < 0)
			throw connection.exceptionFactory.createWithCode(6069);
		// A null array skips the bounds check and is handed to the column as is.
		if (array != null && array.length <= arrayOffset)
			throw connection.exceptionFactory.createWithCode(6069);

		return column.readBytes(currentRow, fieldOffset, array, arrayOffset, maxLen);
	}

	/**
	 * Returns the contents of the specified column as a {@link DateTimeValue}.
	 */
	public DateTimeValue getStream(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getObjectValue(currentRow);
	}

	/**
	 * Returns a BigDecimal representing the contents of the specified column.
	 */
	public BigDecimal getBigDecimal(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getBigDecimal(currentRow);
	}

	/**
	 * Returns a double value representing the contents of the specified column.
	 */
	public double getDouble(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getDouble(currentRow);
	}

	/**
	 * Returns the JDBC type associated with the specified column.
	 */
	public int getJdbcType(int columnID) throws SQLException {

		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return columnSet.columns[columnID].jdbcType;
	}

	/**
	 * Returns a boolean indicating whether the specified column is nullable.
	 */
	public boolean isNullable(int columnID) throws SQLException {

		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return columnSet.columns[columnID].nullable;

	}

	/**
	 * Returns the precision of the specified column.
	 */
	public short getPrecision(int columnID) throws SQLException {
		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return (short) columnSet.columns[columnID].precision;

	}

	/**
	 * Returns the scale of the specified column.
	 */
	public short getScale(int columnID) throws SQLException {
		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return (short) columnSet.columns[columnID].scale;

	}

	/**
	 * Returns the length of the specified column.
	 */
	public int getLength(int columnID) throws SQLException {
		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		// The length is cast to short, so the Integer.MAX_VALUE length of generated columns comes
		// back as -1.
		return (short) columnSet.columns[columnID].length;

	}

	/**
	 * Returns the codepage of the specified column.
	 */
	public String getSourceCodePage(int columnID) throws SQLException {
		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return columnSet.columns[columnID].sourceCodePage;

	}

	/**
	 * Returns a float value representing the contents of the specified column.
	 */
	public float getFloat(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getFloat(currentRow);
	}

	/**
	 * Returns a short value representing the contents of the specified column.
	 */
	public short getShort(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getShort(currentRow);
	}

	/**
	 * Returns an int value representing the contents of the specified column.
	 */
	public int getInt(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getInt(currentRow);
	}

	/**
	 * Returns a long value representing the contents of the specified column.
	 */
	public long getLong(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getLong(currentRow);
	}

	/**
	 * Returns the default value for the specified column, taken from the text content of the
	 * column element in the format file.
	 */
	public String getDefaultValue(int columnID) throws SQLException {

		if (columnSet == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		}
		return columnSet.columns[columnID].defaultValue;
	}

	/**
	 * Returns a String representing the contents of the specified column.
	 */
	public String getString(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		return columnSet.columns[columnID].getString(currentRow);
	}

	/**
	 * Indicates whether the specified column contains a null value.
	 */
	public boolean wasNull(int columnID) throws SQLException {
		if (!hasRow) {
			if (!open) {
				throw connection.exceptionFactory.createWithCode(6158);
			} else {
				macromedia.sybaseutil.CodecException cex =
						new macromedia.sybaseutil.CodecException(1001, true);
				throw connection.getExceptionFactory().translateException(cex);
			}
		}

		// The null flag is read straight from the column's array at the current row without
		// calling a column method.
		return columnSet.columns[columnID].nullFlags[currentRow];
	}

	// ////////////////////////////////// private methods ///////////////////////////////////////

	/**
	 * Reads the information in the supplied Document object and creates a {@link ColumnSet} object.
	 */
	final void loadColumns(Document document, String tConnection) throws SQLException {
		Node table, column, attrNode, data;
		NamedNodeMap attrs;
		NodeList tables, columns;
		String attrName;

		// Get a list of table nodes (should never be more than one)
		tables = document.getElementsByTagName("table");
		if (tables.getLength() != 1) {
			throw connection.getExceptionFactory().createWithCode(6159);
		}
		table = tables.item(0);

		// Retrieve the desired codepage from the table node attributes
		attrs = table.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attrNode = attrs.item(i);
			// If the attribute appears more than once the last match wins; with none, the codepage
			// set earlier is kept.
			if (attrNode.getNodeName().equalsIgnoreCase("codepage")) {
				codePage = attrNode.getNodeValue();
			}
		}

		// Determine whether the codepage is a single-byte codepage
		if (isSingleByteCodePage(codePage)) {
			singleByte = true;
		} else {
			singleByte = false;
		}

		// Check if the codepage is the same as the connection character encoding.
		String connectionCharEncoding = connection.getCommunicationCharset();
		if (connectionCharEncoding != null && connectionCharEncoding.equalsIgnoreCase(codePage)) {
			sameCodePage = true;
		} else {
			sameCodePage = false;
		}

		// Get the column information from the column nodes
		int ordinal = 0;
		columns = document.getElementsByTagName("column");
		int columnCount = columns.getLength();
		BaseCsvColumn[] tmpnColumns;
		if (singleByte) {
			// The array type follows the single-byte flag so every element is a BaseCsvColumnBinary in
			// that case.
			tmpnColumns = new BaseCsvColumnBinary[columnCount];
		} else {
			tmpnColumns = new BaseCsvColumn[columnCount];
		}

		// Create and initialize a BaseCsvColumn object for each column
		for (int i = 0; i < columnCount; i++) {
			BaseCsvColumn newColumn;

			if (singleByte) {
				newColumn = new BaseCsvColumnBinary(tConnection, connection, fetchSize, sameCodePage);
			} else {
				newColumn = new BaseCsvColumn(tConnection, connection, fetchSize);
			}
			tmpnColumns[i] = newColumn;
			newColumn.serverCharset = codePage;
			newColumn.columnCodePage = codePage;
			newColumn.sourceCodePage = codePage;
			newColumn.ordinal = ordinal++;


			column = columns.item(i);
			attrs = column.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				attrNode = attrs.item(j);
				attrName = attrNode.getNodeName();

				if (attrName.equalsIgnoreCase("datatype")) {
					newColumn.dataType = BaseCsvColumn.typeCodeFor(attrNode.getNodeValue());
					newColumn.jdbcType = BaseCsvColumn.jdbcTypeOf(newColumn.dataType);
				} else if (attrName.equalsIgnoreCase("length")) {
					String length = attrNode.getNodeValue();
					if (length == null)
						newColumn.length = 0;
					else
						newColumn.length = Integer.parseInt(length);
				} else if (attrName.equalsIgnoreCase("precision")) {
					String precision = attrNode.getNodeValue();
					if (precision == null)
						newColumn.precision = 0;
					else
						newColumn.precision = Integer.parseInt(precision);
				} else if (attrName.equalsIgnoreCase("scale")) {
					String scale = attrNode.getNodeValue();
					if (scale == null)
						newColumn.scale = 0;
					else
						newColumn.scale = Integer.parseInt(scale);
				} else if (attrName.equalsIgnoreCase("nullable")) {
					String nullable = attrNode.getNodeValue();
					if (nullable == null)
						newColumn.nullable = true;
					else
						newColumn.nullable = Boolean.parseBoolean(nullable);
				} else if (attrName.equalsIgnoreCase("sourcecodepage")) {
					String code = attrNode.getNodeValue();
					if (code == null)
						newColumn.sourceCodePage = null;
					else
						newColumn.sourceCodePage = code;
				} else if (attrName.equalsIgnoreCase("externalfilecodepage")) {
					String code = attrNode.getNodeValue();
					if (code != null)
						newColumn.columnCodePage = code;
				}
			}

			// The first child, usually the element's text, becomes the default value; an empty
			// element gives "".
			data = column.getFirstChild();
			if (data == null) {
				newColumn.defaultValue = "";
			} else {
				newColumn.defaultValue = data.getNodeValue();
			}
		}

		// Pass the array of columns to a new ColumnSet
		columnSet = new ColumnSet(tmpnColumns, tConnection, connection, fetchSize, codePage);
		this.columnCount = columnSet.getColumnCount();
	}

	/**
	 * Returns the directory of the data file, which is used as the table name.
	 */
	private final String getFileDirectory() throws SQLException {
		int startingIndex;

		if (file == null) {
			throw connection.exceptionFactory.createWithCode(6158);
		} else if (file.exists()) {
			String filePath = file.getAbsolutePath();
			startingIndex = 1;
			int index = filePath.lastIndexOf(File.separatorChar) + startingIndex;
			// Returns the parent path without the trailing separator; for "/d/x.csv" this is "/d".
			return (filePath.substring(0, index - 1));
		} else {
			String[] msgArgs = {file.getAbsolutePath()};
			throw connection.exceptionFactory.createWithArgsDefault(6160, msgArgs);
		}
	}

	/**
	 * Returns the Java counterpart for a codepage.
	 * 
	 * @param codePage
	 *            - The codepage name.
	 * @return The Java name corresponding to the codepage name.
	 */
	static String toJavaCharset(String codePage) {
		if (codePage == null) {
			return null;
		}
		return codePageToJava.get(codePage.toUpperCase());
	}

	/**
	 * Returns the codepage for a Java charset.
	 * 
	 * @param charset
	 *            - The Java charset name.
	 * @return The codepage corresponding to the Java charset name.
	 */
	public static String toSybaseCharset(String charset) {
		if (charset == null) {
			return null;
		}
		return javaToCodePage.get(charset.toUpperCase());
	}

	/**
	 * Indicates whether the supplied code page is a single-byte codepage.
	 * 
	 * @param cp
	 *            the name of the code page
	 * @return true if the code page is a single-byte; false otherwise
	 */
	final boolean isSingleByteCodePage(String cp) {

		// Only the windows-125x, the listed ISO-8859 sets and US-ASCII count as single-byte,
		// compared without regard to case.
		if (!cp.equalsIgnoreCase("windows-1250") && !cp.equalsIgnoreCase("windows-1251")
				&& !cp.equalsIgnoreCase("windows-1252") && !cp.equalsIgnoreCase("windows-1253")
				&& !cp.equalsIgnoreCase("windows-1254") && !cp.equalsIgnoreCase("windows-1255")
				&& !cp.equalsIgnoreCase("windows-1256") && !cp.equalsIgnoreCase("windows-1257")
				&& !cp.equalsIgnoreCase("windows-1258") && !cp.equalsIgnoreCase("iso-8859-1")
				&& !cp.equalsIgnoreCase("iso-8859-2") && !cp.equalsIgnoreCase("iso-8859-3")
				&& !cp.equalsIgnoreCase("iso-8859-4") && !cp.equalsIgnoreCase("iso-8859-5")
				&& !cp.equalsIgnoreCase("iso-8859-7") && !cp.equalsIgnoreCase("iso-8859-8")
				&& !cp.equalsIgnoreCase("iso-8859-9") && !cp.equalsIgnoreCase("iso-8859-13")
				&& !cp.equalsIgnoreCase("iso-8859-15") && !cp.equalsIgnoreCase("us-ascii")) {
			return false;
		} else {
			return true;
		}
	}

}
