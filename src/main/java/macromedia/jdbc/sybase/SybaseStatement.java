package macromedia.jdbc.sybase;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.sybase.tds.ChunkedSender;
import macromedia.jdbc.sybase.tds.CreateProcedureRequest;
import macromedia.jdbc.sybase.tds.DynamicStatement;
import macromedia.jdbc.sybase.tds.LanguageRequest;
import macromedia.jdbc.sybase.tds.RpcParameter;
import macromedia.jdbc.sybase.tds.TdsCloseRequest;
import macromedia.jdbc.sybase.tds.TdsResponseReader;
import macromedia.jdbc.sybase.tds.TdsSettings;
import macromedia.jdbc.sybasebase.AbstractStatement;
import macromedia.jdbc.sybasebase.ParameterList;
import macromedia.jdbc.sybasebase.BatchSource2;
import macromedia.jdbc.sybasebase.BulkLoader;
import macromedia.jdbc.sybasebase.ClassCreatorFactory;
import macromedia.jdbc.sybasebase.ColumnInfo;
import macromedia.jdbc.sybasebase.BaseData;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.ScannerToken;
import macromedia.jdbc.sybasebase.SqlScanner;
import macromedia.jdbc.sybasebase.ParameterValue;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.ColumnList;
import macromedia.jdbc.sybasebase.ResultSetBase;
import macromedia.jdbc.sybasebase.BaseSQLParser;
import macromedia.jdbc.sybasebase.ZeroCounter;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.ObjectList;
import macromedia.sybaseutil.StringSupport;

public class SybaseStatement extends AbstractStatement {
    
	private static String footprint = "$Revision$";
	
	/** The TDS connection */
	public TdsSettings tdsConnection;

	/** The internal request object */
	TdsResponseReader tdsRequest;

	/** Cached prepared procedure request, re-used for the same SQL text */
	CreateProcedureRequest cachedRequest;
    
	/** The internal result cursor */
    SybaseResultSetBase resultCursor;
	
	/** The state of the current request's results */
	int tdsState;
	
	/** The bound parameters */
	RpcParameter[] paramBindings;
	private int paramCount;
	
	/** Whether to use a server-side cursor for this execution */
	boolean useCursor; 

	/** Whether the request contains an assignment (to set procedure return code) */
	boolean hasAssignment;
	
	/** The name of the procedure to execute */
	String procedureName;
	
	/** The word tokens in a column definition */
	private ObjectList tokenList;
	private int tokenIndex;
	
	int offsetValue;
	
	int typeCode;
	
	/** The error factory to use */
	public ExceptionFactory errorFactory;

	public DataOutputWriter localeInfo;
	
	public DataInputReader charsetInfo;
	
	/** Whether the exec syntax still has to be parsed */
	private boolean needsPrepare;
	
	/** Whether the parameters have been changed beyond simple setXXX */
	private boolean paramsChanged;
	
	/** Whether a procedure name was parsed from the exec syntax */
	private boolean isProcCall;
	
	/** Whether the statement is an EXECUTE or EXEC call */
	private boolean isExecute;
	
	/** The current/last value from @@identity */
	private BigDecimal identityValue;
	
	private boolean batchEnded = false;
	
	/** The SQL Statement text pending preparation */
	private String pendingSql;
	
	private final int STATE_IDLE = 0;
	private final int STATE_ACTIVE = 1;
	private final int STATE_DONE = 2;
	
	/** 
	 * The current state of a batch bulk-load transfer. Possible values: 
	 * 0 - idle, waiting for bulk load eligibility determination 
	 * 1 - preparation work succeeded, ready for data transfer
	 * 2 - preparation work failed (bulk load is not possible)
	 */
	private int bulkState = STATE_IDLE;
	
	/** Whether the statement is currently flushing a batch */
	private boolean batchExecuting = false;
	
	/** The bulk insert wrapper */
	private BulkInsert bulkLoader;

	/** The exception chain thrown after batch execution */
	public BatchUpdateException batchException = null;

	/** The error from bulk load preparation */
	public SQLException bulkException;
	public boolean bulkFailed;

    public SybaseStatement(TdsSettings tdsSettings, int offsetValue, int typeCode, ExceptionFactory errorFactory) {
		bulkException = null;
		bulkFailed = false;
		tdsConnection = tdsSettings;
		this.offsetValue = offsetValue;
		this.typeCode = typeCode;
		this.errorFactory = errorFactory;
		localeInfo = tdsSettings.getProtocol();
		charsetInfo = tdsSettings.createTdsReader();
		resetState();
	}

	/**
	 * Resets the variable state for this statement
	 */
	private final void resetState() {
		// cachedRequest, the bulk fields and identityValue are not reset here, so the cached
		// prepared request outlives a change of statement.
		tdsRequest = null;
		resultCursor = null;
		tdsState = STATE_IDLE;
		useCursor = false;
		hasAssignment = false;
		procedureName = null;
		paramBindings = null;
		needsPrepare = true;
		paramsChanged = false;
		isProcCall = false;
	}
	
	/**
	 * Clears the current request and, for a prepared procedure, sends its handle.
	 * @throws SQLException
	 */
	@Override
    public void prepare() throws SQLException {
		// Read first because clearCancelRequest drops tdsRequest unless it is a prepared
		// procedure.
		TdsResponseReader request = tdsRequest;
		clearCancelRequest();
		if (request instanceof CreateProcedureRequest) {
			((CreateProcedureRequest) request).sendProcHandle(context);
		}
	}

	/**
	 * Finishes the current request/response
	 * @throws SQLException
	 */
	public void finishRequest() throws SQLException {
		// If a request object exists, reset it
		if (tdsRequest != null) {
			// resetAfterError runs before the cursor close. useCursor being true implies
			// tdsRequest is a DynamicStatement, since execute clears the flag whenever it swaps
			// the request.
			tdsRequest.resetAfterError();
			// If we opened a cursor statement, close it now
			if (useCursor) {
				((DynamicStatement) tdsRequest).closeStatement(context);
			}
		}
	}

	/**
	 * Finishes the current request and releases it unless it is a prepared procedure.
	 * @throws SQLException
	 */
	@Override
    public void clearCancelRequest() throws SQLException {
	    // Finish the current request
	    finishRequest();
	    // Only a prepared procedure survives, reset to version 0 so execute can reuse it; every
	    // other request is dropped.
	    if (tdsRequest != null) {
	        // A prepared procedure request is kept for re-use
    		if (tdsRequest instanceof CreateProcedureRequest) {
	    	    tdsRequest.setTdsVersion(0);
		    } else {
	    	    tdsRequest = null;
		    }
	    }
	    super.clearCancelRequest();
    }
    
	/**
	 * Prepares a statement for execution for a new request.
	 * @param newState The new statement state
	 * @throws SQLException
	 */
	@Override
    protected void setStatementState(BaseSQLParser newState) throws SQLException {
		// Finish the current request
		finishRequest();
		// finishRequest must run before resetState, which clears the tdsRequest and useCursor it
		// needs to close a cursor. Setting bulkState back to IDLE makes hasMoreResults repeat the
		// bulk-load check.
		resetState();
		super.setStatementState(newState);
		// Always reset the bulk load state for a new request
		bulkState = STATE_IDLE;
		bulkException = null;
		bulkFailed = false;
	}

	/**
	 * Initializes a stored procedure call object (prepares if necessary).
	 */
	@Override
	public void executeWith(ParameterList paramList) throws SQLException {
		// These flags are set before any early return, so the next buildSqlText parses the EXEC
		// syntax again even when nothing is prepared.
		needsPrepare = false;
		paramsChanged = true;
		// Don't prepare when the cursor disallows it
		if ((super.cursor != null) && (super.cursor.cacheable != true)) {
			return;
		}
		String sql = super.statementState.getSqlText();
		// Don't call prepare for Execute and Exec scripts
		if (sql.equalsIgnoreCase("execute") || sql.equalsIgnoreCase("exec")) {
			return;
		}
		// Save the SQL text to prepare
		pendingSql = super.statementState.getSqlTextRaw();
		// Don't prepare SQL select statements when maxRows is not 2
		if ((sql.equalsIgnoreCase("select")) && (super.maxRows != 2)) {
			return;
		}
        //don't prepare if the user asked not to
        String prepareMethodPref = super.connection.connectionInfo.getProperty("PrepareMethod");
        // Direct never prepares. Without parameters, a statement is prepared only when the value
        // is StoredProc and no identity select is wanted.
        if(prepareMethodPref.equalsIgnoreCase("Direct")) {
            return;
        }
        else if(statementState.getParameterCount() == 0) {
            if( prepareMethodPref.equalsIgnoreCase("StoredProcIfParam") || 
                super.dirty || !prepareMethodPref.equalsIgnoreCase("StoredProc")) {
                return;
            }
        }
        // Force an identity result if required
		String localSql = pendingSql;
		// Cleared only once preparing goes ahead; every earlier return leaves the text for
		// addBatch.
		pendingSql = null;
		if (super.dirty) {
			localSql += " select @@identity";
		}
		// Make sure the procedure object is ready for use
		try {
			// If a prepared statement already exists, just re-use it
		    // Otherwise create a new object for this statement
			if ((cachedRequest != null) && localSql.equals(cachedRequest.body)) {
				// One request is cached, matched on its body text, and only when that text equals
				// getSql(); alternating between two texts rebuilds each time.
				tdsRequest = cachedRequest;
			} else {
			    // Create a TDS prepared statement call
				tdsRequest = prepareRequest(localSql, paramList);
				// Only cache a prepared statement if it is for the original SQL text
				if (localSql.equals(statementState.getSql())) {
					cachedRequest = (CreateProcedureRequest) tdsRequest;
				}
			}	
		} catch (SQLException e) {
			// If the error indicated unsupported functionality, use traditional statement logic
			if ((e.getErrorCode() == 2782) || (e.getErrorCode() == 192) || (e.getErrorCode() == 111) || 
			        (e.getErrorCode() == 12828) || (e.getErrorCode() == 7332)) {
				// Disable preparing for the cursor
				if (super.cursor != null) {
					// For the listed error codes preparing is switched off for the cursor, if any,
					// and warning 7026 replaces the error; any other code propagates.
					super.cursor.cacheable = false;
				}
				context.addWarning(7026, new String[] {e.getMessage()});
			} else {
				throw e;
			}
		}
	}

	/**
	 * Creates a prepared statement wrapper for the TDS connection.
	 */
	private final TdsResponseReader prepareRequest(String sql, ParameterList paramList) throws SQLException {
		// Create the internal request object
		CreateProcedureRequest request = new CreateProcedureRequest(tdsConnection, charsetInfo, localeInfo, sql);
		request.createProc(context);
		// Bind the paramList values (null indicates no binding is needed)
		if (paramList == null) {
			return request;
		}
		// Each described parameter is registered with mode 1 and nullable 2. Precision and scale
		// are copied only for types with a scale and for TIME and TIMESTAMP. Indexes here are
		// 0-based.
		if (request.params2 != null) {
			for (int i = 0; i < request.params2.size(); i++) {
				// Set the bindings into the list of parameters
				ColumnInfo info = new ColumnInfo();
				TypeDescriptor param = (TypeDescriptor) request.params2.get(i);
				info.typeName = param.typeName;
				info.length = param.length;
				info.parameterMode = 1;
				info.nullable = 2;
				info.loadTypeInfo(param.jdbcType);
				if (BaseData.hasScale(param.jdbcType) || (param.jdbcType == Types.TIME) || (param.jdbcType == Types.TIMESTAMP)) {
					info.precision = param.precision;
					info.scale = param.scale;
				}
				paramList.setColumnInfo(i, info);
			}
		}
		return request;
	}

	/**
	 * Picks up the parameter metadata of the pending SQL text for a batch.
	 */
	@Override
	public void addBatch(ParameterList batch) throws SQLException {
		// The request built here is discarded; it exists only to give the batch its parameter
		// info, and a failure leaves the batch without it.
		if (pendingSql != null) {
			try {
				prepareRequest(pendingSql, batch);
			} catch (SQLException e) {
				// Errors are ignored here
			}
		}
	}

	/**
	 * Executes the statement. Uses a cursor if appropriate.
	 */
	@Override
    public void execute() throws SQLException {
        int i;
		// Reset the batch mode
		batchExecuting = false;
		SybaseImplConnection iConn = (SybaseImplConnection) super.connection;
		// If a prepared statement was previously prepared, reuse it
		if ((tdsRequest != null) && (tdsRequest instanceof CreateProcedureRequest)) {
			// Bind any input and/or output parameters
			bindParameters(true);
			tdsRequest.setParams(paramBindings, paramCount);
			tdsRequest.stopAtRowFormat = super.dirty;
			try {
				((CreateProcedureRequest) tdsRequest).executeProc(context);
			} catch (SQLException e) {
				// Record a DDTEK1 error on the connection
				if (e.getMessage().indexOf("DDTEK1") != -1) {
					// A message containing DDTEK1 sets closed2 on the connection before the error
					// is rethrown; the plain send below does the same.
					iConn.closed2 = true;
				}
				throw e;
			}
			// Reset the state to initial (no results available)
			tdsState = STATE_IDLE;
			tdsRequest.setTdsVersion(0);
			// Prepared procedures return here, skipping the cursor, textsize and language-request
			// logic below.
			return;
		}

		// Send the query, using a cursor if possible. Otherwise send a procedure call
		String sql = buildSqlText();
		// Type 1 statements use a cursor when the connection allows it and maxRows isn't 1. When
		// parameters and LIKE are both present, a read-only statement fails with 7022 and other
		// statements run without a cursor.
		boolean isProc = super.statementState.isReadOnly();
		
		// Whether to use a cursor depends on more than the read-only status
		if (isProcedure() && iConn.useCursor && (super.maxRows != 1)) {
			// If parameters and a LIKE clause are present, don't use a cursor
			if ((paramCount > 0) && (StringSupport.indexOfIgnoreCase(sql, "LIKE") != -1)) {
			    // If required, throw an error, otherwise default to false
				if (isProc) { 
					throw errorFactory.createWithCode(7022);
				}
				useCursor = false;
			} else {
				useCursor = true;
			}
		} else {
			useCursor = false;
		}

		// A read-only statement always uses a cursor
		if (!useCursor && isProc) {
			useCursor = true;
		}

		// Set the text size as needed (for the local connection)
		if (super.queryTimeout == 0) {
			// Zero becomes Integer.MAX_VALUE before use. The connection keeps the last size sent,
			// so "set textsize" goes out only when the size changes.
			super.queryTimeout = Integer.MAX_VALUE;
		}
		if (super.queryTimeout != iConn.textSize) {
			createRequest("set textsize " + super.queryTimeout);
			iConn.textSize = super.queryTimeout;
		}
		// Create a TDS language or cursor call to execute the SQL text
		if (useCursor) {
			tdsRequest= new DynamicStatement(tdsConnection, charsetInfo, localeInfo, sql, isProc);
			((DynamicStatement) tdsRequest).setBufferSize(super.maxFieldSize, super.fetchSize);
		} else if (isProcCall) {
		    // If a procedure name was parsed OK, generate a proc call
			tdsRequest = new LanguageRequest(tdsConnection, charsetInfo, localeInfo, procedureName);
		} else {
			// For execute and exec scripts, check parameter modes before building 
			if (isExecute) {
				// An output-only parameter in an EXEC script is rejected with 7019 before anything
				// is sent.
				for (i = 0; i < paramCount; i++) {
					RpcParameter param = paramBindings[i];
					if (param.isOutput && !param.isInput) {
						throw tdsConnection.exceptionFactory.createWithCode(7019);
					}
				}
			}
			// Language calls can use a separate connection if autocommit is off
			if (iConn.catalogFunctionsInTransactions && (super.count != 0) && 
					(!((ProtocolBase) iConn).connection.getAutoCommit())) {
				// Perform one-time initialization for the connection if needed
				if (iConn.altTdsConnection == null) {
					// The second connection is created on first use and then kept on the
					// connection object.
					iConn.initAltConnection();
				}
				// Use the separate connection
				tdsRequest = new ChunkedSender(iConn.altTdsConnection, iConn.altTdsBuffer, iConn.altTdsContext, sql);
			} else {
				// Use the statement connection
				tdsRequest = new ChunkedSender(tdsConnection, charsetInfo, localeInfo, sql);
			}
		}

		// Mark EXECUTE and EXEC calls on the request
		tdsRequest.setNoRecover(isExecute);
		tdsRequest.setParams(paramBindings, paramCount);
		// If sending as a cursor, prepare the statement and check for an error
		if (useCursor) {
			try {
				((DynamicStatement) tdsRequest).sendPrepare(context);
			} catch (SQLException e) {
				// Only error 3804 from the cursor prepare falls back to a language request with
				// the same text. Clearing useCursor keeps finishRequest from treating that request
				// as a DynamicStatement.
				if (e.getErrorCode() != 3804) {
					throw e;
				}
				// On error 3804, execute it as a language call
				tdsRequest = new ChunkedSender(tdsConnection, charsetInfo, localeInfo, sql);
				tdsRequest.setParams(paramBindings, paramCount);
				useCursor = false;
			}
		}
		// Send the TDS representation to the database
		if (!useCursor) {
			try {
				tdsRequest.cancelQuery();
			} catch (SQLException e) {
				// Record a DDTEK1 error on the connection
				if (e.getMessage().indexOf("DDTEK1") != -1) {
					iConn.closed2 = true;
				}
				throw e;
			}
			// Internal statements mark their request with version 1 after sending.
			if (super.count != 0) {
				tdsRequest.setTdsVersion(1);
			}
		}
		
		// Reset the state to initial (no results available yet)
		tdsState = STATE_IDLE;
	}
	
	/**
	 * Returns the text of the statement to execute
	 */
	private final String buildSqlText() throws SQLException {
		// Internal statements are sent as they are
		if (super.count != 0) {
			return super.statementState.getSql();
		}
		// Add NULL defaults to create table statements
		if (super.statementState.getStatementType() == 2) {
			applyNullDefaults();
		}
		if (needsPrepare || paramsChanged) {
			// Parse the procedure name and parameter list
			parseExecParams();
			paramsChanged = false;
		}
		// Update the binding for all setXXX bindings
		bindParameters(false);
		String sql = super.statementState.getSqlTextRaw();
		// If a return value has been assigned to a parameter, remove the assignment from the string
		if (hasAssignment) {
			int pos = sql.indexOf('=');
			// Only the first '=' is removed, the one in the "? =" return-status form;
			// bindParameters has already emptied the "?" before it, so only the procedure and its
			// remaining markers are sent.
			sql = sql.substring(0, pos) + sql.substring(pos + 1);
		}
		// Append an identity select if requested
		if (super.dirty) {
			sql += " select @@identity";
		}
		return sql;
	}

	/**
	 * Assigns the list of word tokens for parsing.
	 */
	private final void setTokens(ObjectList tokens) {
		tokenList = tokens;
		tokenIndex = 0;
	}
	
	/**
	 * Returns the next word token as a string.
	 */
	private final String nextToken() {
		String token;
		int total = tokenList.size();

		token = null; 
		while (tokenIndex < total) {
			// Tokens whose first character is a space or control character are skipped; null means
			// the list is used up.
			token = (String) tokenList.get(tokenIndex);
			tokenIndex++;
			// Skip spaces and return the first non-whitespace token
			if (token.charAt(0) > ' ') {
				return token;
			}
		}
		// No non-null token was found, so return null
		return null;
	}

	/**
	 * Adds an explicit nullability to each plain column definition of a create table statement
	 * that is not part of a primary key constraint.
	 */
	public void applyNullDefaults() {
		int total = super.statementState.getCreateColumnCount();
		if (total == 0) {
			return;
		}
		// The new column definitions
		String[] newBindings = new String[total];
		// Save the list of primary keys found in a constraint
		int idx = 0;
		String[] keys = new String[total];
		
		for (int i = 0; i < total; i++) {
			// Get the list of word tokens that make up the definition
			ObjectList fields = super.statementState.getColumnBinding(i);
			if (fields == null) {
				continue;
			}
			String nextWord;
			// Get the first word and see if it indicates a key creation
			setTokens(fields);
			nextWord = nextToken();
			// If the start token is UNIQUE/PRIMARY/FOREIGN/CHECK, skip this token set
			if (nextWord.equalsIgnoreCase("unique") || nextWord.equalsIgnoreCase("primary") || 
					nextWord.equalsIgnoreCase("foreign") || nextWord.equalsIgnoreCase("check")) {
				continue;
			}
			// If the entry is a table constraint, save a key that is created as the primary key
			if (nextWord.equalsIgnoreCase("constraint")) {
				// Only the first column inside the PRIMARY KEY parentheses of a CONSTRAINT entry
				// is recorded, with surrounding double quotes removed.
				nextWord = nextToken();
				while (nextWord != null) {
					if (nextWord.equalsIgnoreCase("PRIMARY")) {
						nextWord = nextToken();
						if (nextWord.equalsIgnoreCase("KEY")) {
							nextWord = nextToken();
							if (nextWord.equalsIgnoreCase("(")) {
								nextWord = nextToken();
								if (nextWord.startsWith("\"") && nextWord.endsWith("\"")) {
									nextWord = nextWord.substring(1, nextWord.length() - 1);
								}
								keys[idx++] = nextWord;
							}
						}
					} else {
						nextWord = nextToken();
					}
				}
				continue;
			}
			// The first word is the column name; get the next word, which should be the column type
			nextWord = nextToken();
			// A definition that ends after its name, or a size list with no ")", leaves the whole
			// method before the second loop, so no column of the statement is rewritten, including
			// ones already handled.
			if (nextWord == null) {
				return;
			}
			boolean isBit = nextWord.equalsIgnoreCase("bit");
			boolean isDouble = nextWord.equalsIgnoreCase("double");
			boolean isUnsigned = nextWord.equalsIgnoreCase("unsigned");
			// Get the word after the type
			nextWord = nextToken();
			// The accepted shapes are a name and a type, optionally followed by a parenthesised
			// size. One extra word is also skipped after the type word "unsigned", and PRECISION
			// is skipped after DOUBLE. Any further word leaves the column unchanged.
			if (nextWord != null) {
				// If a parenthesis follows the type, consume up to the next close parenthesis
				if (nextWord.equals("(")) {
					do {
						nextWord = nextToken();
						if (nextWord == null) {
							return;
						}
					} while (!nextWord.equals(")"));
					// Skip past the close parenthesis
					nextWord = nextToken();
				} else {
					// If the UNSIGNED or DOUBLE PRECISION keyword follows the type, consume it
					if (isUnsigned || (isDouble && nextWord.equalsIgnoreCase("precision"))) {
						nextWord = nextToken();
					}
				}
				// Columns with further attributes are left unchanged
				if (nextWord != null) {
					continue;
				}
			}
			// The original string is fine as is, just add the null attribute
			String columnDef = "";
			for (int j = 0; j < fields.size(); j++) {
				columnDef += (String) fields.get(j);
			}
			// Bit columns are not null, all others are nullable
			columnDef += (isBit == true) ? " not null" : " null";
			// For example "flag bit" becomes "flag bit not null" and "name varchar(20)" becomes
			// "name varchar(20) null", while "id int identity" stays as it is.
			newBindings[i] = columnDef.trim();
		}
		// Now insert the new column definition into each eligible column not set as primary key
		for (int i = 0; i < total; i++) {
			if (newBindings[i] == null) {
				continue;
			}
			// Determine whether the column is part of a primary key
			boolean isKey = false;
			for (int k = 0; k < idx; k++) {
				// A definition counts as a key column when its rebuilt text starts with a recorded
				// key name followed by whitespace.
				if (newBindings[i].startsWith(keys[k]) && ((newBindings[i].length() == keys[k].length()) ||
						Character.isWhitespace(newBindings[i].charAt(keys[k].length())))) {
					isKey = true;
					break;
				}
			}
			if (!isKey) {
				super.statementState.setColumnBinding(i, newBindings[i]);
			}
		}
	}

	/**
	 * Parses an exec statement string and identifies the procedure 
	 * name and parameters.
	 */
	public void parseExecParams() throws SQLException {
	    // Initialize the state of the procedure syntax
		isExecute = false;
		// The accepted forms are "exec name" or "exec ? = name". The name may be period-qualified
		// (including "a..b") and followed by ";n". After the name only "?" markers and commas may
		// appear; anything else clears isProcCall. Text not starting with EXEC or EXECUTE returns
		// with isExecute false.
		SqlScanner lex = new SqlScanner();
		ScannerToken token;
		int statementState = 0;
		lex.setSource(super.statementState.getSqlTextRaw(), '\'', '"');
		while (true) {
			// Get the next lexical token from the line
			token = lex.nextToken();
			// The end of the text was reached
			if (token.count == 6) {
				return;
			}
			if (token.count == 17) {
				continue;
			}
			if (statementState == 0) {
			    // Ignore all but execute/exec calls
				if (!token.text.equalsIgnoreCase("execute")) {
					if (!token.text.equalsIgnoreCase("exec")) {
						return;
					}
				}
				statementState = 1;
				// Remember that EXECUTE or EXEC was found
				isExecute = true;
			} else {
				// States: 1 after EXEC, 2 after the return marker, 3 after "=", 4 after the
				// procedure name. A "?" in any other state leaves the state unchanged.
				if (token.text.charAt(0) == '?') {
					if (statementState == 1) {
						statementState = 2;
					}
				} else if ((token.text.charAt(0) == '=') && (statementState == 2)) {
					statementState = 3;
					hasAssignment = true;
				} else {
					if ((token.count == 9) && ((statementState == 1) || (statementState == 3))) {
						// Save the procedure name (and any qualifiers)
						procedureName = token.text;
						isProcCall = true;
						statementState = 4;
						// If there are qualifiers, save them as well
						boolean match = true;
						ScannerToken token2;
						while (match) {
							// The lexer position is saved so that a lookahead finding no period
							// can be undone.
							int state = lex.position;
							// Skip line breaks before the period
							do {
								token2 = lex.nextToken();
							} while (token2.count == 17);
							// If the qualifier is a period, add the value to the name
							if (token2.count == 5) {
								procedureName = procedureName + ".";
								// Skip line breaks before the name
								do {
									token2 = lex.nextToken();
								} while (token2.count == 17);
								// A second period directly after the first keeps an omitted middle
								// qualifier, as in "db..proc".
								if (token2.count == 5) {
									procedureName = procedureName + ".";
									// Skip line breaks before the name
									do {
										token2 = lex.nextToken();
									} while (token2.count == 17);
								}
								// The name follows the period, so add it to the saved name
								if (token2.count == 9) {
									procedureName = procedureName + token2.text;
								} else {
									// Names must follow a period
									isProcCall = false;
									return;
								}
							} else {
								// No more qualification exists, so exit the loop and return to old position
								match = false;
								lex.position = state;
							}
						}
						// Check for an optional version number
						int state = lex.position;
						do {
							token2 = lex.nextToken();
						} while (token2.count == 17);
						// If the token is a semicolon, then a version number may follow
						if (token2.count == 15) {
							procedureName = procedureName + ";";
							// See if the next token is a number
							do {
								token2 = lex.nextToken();
							} while (token2.count == 17);
							if ((token2.count == 16) && (token2.text != null)) { 
								try {
									// The version must parse as an int; a number beyond
									// Integer.MAX_VALUE, for example, drops the procedure call.
									Integer.parseInt(token2.text);
								} catch (Exception e) {
									isProcCall = false;
									return;
								} 
								procedureName = procedureName + token2.text;
							}
							else {
								// No number was found, return to the previously saved position
								lex.position = state;
							}
						} else {
							// A semicolon wasn't found, so restore the old position
							lex.position = state;
						}
					} else {
						if ((token.text.charAt(0) == ',') && (statementState == 4)) {
							continue;
						}
						// Anything else means no procedure call was parsed
						isProcCall = false;
						return;
					}
				}
			}
		}
	}

	/**
	 * Surrounds a string value with single quotes, doubling embedded quotes
	 * @param val The value to surround
	 * @return A string surrounded by single quotes
	 */
	private final String quoteString(String val) {
		int pos = 0;
		int cnt = 0;
		boolean done = false;
		StringBuilder buf = null;
		while (!done) {
			pos = val.indexOf("'", pos);
			if (pos == -1) {
				done = true;
			} else {
				if (buf == null) {
					buf = new StringBuilder(val);
				}
				// The insert position is shifted by cnt because each quote already added moves the
				// later text one place right; for a'b'c the quotes go in at 1 and 4, giving
				// 'a''b''c'.
				buf.insert(pos + cnt, "'");
				cnt++;
				pos++;
			}
		}
		// A value with no single quote gets no builder and is only wrapped, so an empty value
		// becomes ''.
		if (buf == null) {
			return "'" + val + "'";
		}
		return "'" + buf.toString() + "'";
	}
	
    /**
     * Updates the internal parameter binding array with values from the 
     * setXXX interface. Used for stored procedure calls and 
     * parameterized SQL statements.
     * @param isProcedure Whether the parameters are bound for a prepared procedure request
     * @exception SQLException If a value can't be converted
     */
    private final void bindParameters(boolean isProcedure) throws SQLException {
		// If no parameters were supplied, just return
    	if (super.sync == null) {
    		return;
    	}
    	ParameterList paramList = (ParameterList) super.sync.get(0);
		if (paramList == null) {
			return;
		}
		// Get the total number of parameters found (can be 0)
		int paramCount = super.statementState.getParameterCount();

		if (paramCount == 0) {
			this.paramCount = 0;
			return;
		}
		boolean needDtm = (procedureName != null) && (procedureName.charAt(0) == '$') && procedureName.endsWith("SybDtmXact");
		// The binding array only grows; a larger one from an earlier execution is reused, and
		// entries past paramCount keep whatever they held.
		if ((paramBindings == null) || (paramBindings.length < paramCount)) {
			// Allocate all of the parameters (some may not be used)
			paramBindings = new RpcParameter[paramCount];
			for (int j = 0; j < paramCount; j++) {
				paramBindings[j] = new RpcParameter(super.connection.errorFactory);
			}
		}
		this.paramCount = 0;

		// If it is a prepared statement, use the describe for info
		if (isProcedure) {
			// Markers are numbered from 1 here while params2 is 0-based; describe types replace
			// the bound types only for indexes the describe covers.
			for (int i = 1; i <= paramCount; i++) {
				RpcParameter output = paramBindings[this.paramCount++];
				output.init(tdsConnection, ((ProtocolBase) (SybaseImplConnection) super.connection).connection, paramList, i, needDtm);
				// Use the information from the parameter describe
				ObjectList p = ((CreateProcedureRequest) tdsRequest).params2;
				if ((p != null) && (i <= p.size())) {
					// -1 value needed since p is 0-based, not 1-based
					output.setType(((TypeDescriptor) p.get(i - 1)).jdbcType);
					output.setSubType(((TypeDescriptor) p.get(i - 1)).subType);
				} 
				output.resolveWireType();
			}
			return;
		}

		// Otherwise the parameter markers in the text are substituted
		for (int i = 1; i <= paramCount; i++) {
			// With the "? =" form the first marker gets no RpcParameter, so this.paramCount ends
			// one below the marker count; syncOutputParams relies on this when it hands the return
			// status to slot 1 and numbers the rest from 1.
			if ((i == 1) && hasAssignment) {
				statementState.setParameter(0, "");
				continue;
			}

			ParameterValue value = paramList.getParameter(i, 1);
			if (paramList.getParameter(i, 2) == null) {
				if (!isProcCall) {
			        // If the parameter is null, send 'null' in the text stream
					if (value.isNull()) {
						statementState.setParameter(i - 1, "null");
						continue;
					}
					// Older servers get string and binary values as literals in the text
					if (((SybaseImplConnection) super.connection).getServerVersion2() < 12.5) {
						// Below server version 12.5, string and binary values go into the text as
						// literals and take no parameter slot; every other type, and all values on
						// newer servers, is sent as an @pN parameter.
						try {
						    String valueString = null;
						    switch (value.sqlType) {
						        // For strings, send the quoted string text
						        case Types.LONGNVARCHAR:
						        case Types.NCHAR:
						        case Types.NVARCHAR:
						        case Types.LONGVARCHAR:
						        case Types.CHAR:
						        case Types.VARCHAR:
						        case Types.CLOB:
						        case Types.NCLOB:
						        	valueString = value.toStringValue(-1, errorFactory);
						        	// An empty string is sent as one space rather than as '', and
						        	// an empty binary value is sent as null.
						        	if (valueString.length() > 0) {
						        		statementState.setParameter(i - 1, quoteString(valueString));
						        	} else {
						        		statementState.setParameter(i - 1, "' '");
						        	}
						        	continue;
					        	// For binary types, send the hex text
						        case Types.LONGVARBINARY:
				                case Types.VARBINARY:
				                case Types.BINARY:
				                case Types.BLOB:
				                	valueString = value.toStringValue(-1, errorFactory);
						        	if (valueString.length() > 0) {
						        		statementState.setParameter(i - 1, "0x" + valueString);
						        	} else {
						        		statementState.setParameter(i - 1, "null");
						        	}
						        	continue;
				                default:
				                	// Other types are bound as parameters
				                	break;
					        }
						} catch (SQLException e) {
							throw errorFactory.chainWithCode(e, 7025);						        
						} catch (Exception e) {
						    throw errorFactory.createWithArgsDefault(7024, new String[] {e.getMessage()});
						}
					}
				}
				statementState.setParameter(i - 1, "@p" + String.valueOf(i));
			}
			else {
			    // Output parameters are marked as such
			    statementState.setParameter(i - 1, "@p" + String.valueOf(i) + " output");
			}
			// Slots are filled in marker order, and only for markers not written as literals;
			// paramCount counts them for setParams.
			RpcParameter input = paramBindings[this.paramCount++];
			input.init(tdsConnection, ((ProtocolBase) (SybaseImplConnection) super.connection).connection, paramList, i, needDtm);
			// A parameter bound by name goes to the procedure under that name
			if (isProcCall && paramList.getName(i) != null)
				input.paramName = paramList.getName(i).startsWith("@") ? paramList.getName(i) : "@" + paramList.getName(i);
			input.resolveWireType();
		}
		return;
	}
	
	/**
     * Copies output parameters received from the execution into the original
     * parameter slots
	 */
	public void syncOutputParams() throws SQLException {
		if (super.sync == null) {
			return;
		}
		ParameterList paramList = (ParameterList) super.sync.get(0);
		if (paramList == null) {
			return;
		}
		// j counts returned parameters from 1 and skips the return slot, following the order
		// bindParameters filled them. Empty slots don't advance it.
		int j = 1;
		for (int i = 1; i <= paramList.getParameterCount(); i++) {
			ParameterValue slot = paramList.getParameter(i, 2);
			if (slot == null) {
				continue;
			}
			// The first parameter receives the return status when "=" was used
			if ((i == 1) && hasAssignment) {
				slot.setReturnValue(tdsRequest.getReturnStatus());
				continue;
			}
			RpcParameter param = tdsRequest.getParam(j++);
            slot.setValue(param.valueKind, param.value);
		}
	}
	
	/** 
	 * Returns the result metadata, or updates the precision of the given metadata from the request
	 */
	@Override
	public ColumnList prepareResult(ColumnList meta) throws SQLException {
		ColumnInfo col;
		ColumnList desc = null;
		if (meta == null) {
			// With no request yet, the metadata comes from a separate FMTONLY query.
			if (tdsRequest == null) {
				// Describe the query separately
				desc = describeResultSet();
			} else {
				// Get the metadata for query result set
				desc = tdsRequest.getRows();
			}
			return desc;
		}
		// Counts 3 and 4 keep the given metadata without reading the request.
		if ((super.count == 3) || (super.count == 4)) {
			return meta;
		}
		desc = tdsRequest.getRows();
		if (desc == null) {
			return meta;
		}
		// For count 8 only the first column's precision is copied.
		if (super.count == 8) {
			meta.getColumn(1).precision = desc.getColumn(1).precision;
			return meta;
		}
		for (int i = 1; i <= meta.getCountByKind(1); i++) {
			col = meta.getColumn(i);
			// Only update precision for varchar and nvarchar types
			if ((col.type == Types.VARCHAR) || (col.type == Types.NVARCHAR)) {
				int entry = i;
				// For count 2 the describe has two extra columns before column 13, so meta column
				// 13 takes its precision from describe column 15. Entries past the describe's
				// column count are left alone.
				if ((super.count == 2) && (i >= 13)) {
					entry += 2;
				}
				if (entry <= desc.getCountByKind(0)) {
					col.precision = desc.getColumn(entry).precision;
				}
			}
		}
		return meta;
	}

    /** 
     * Reads the @@identity result.
     * @return The metadata with the identity column (as the first column), or null
     * @exception SQLException If reading the response fails
     */
	@Override
    public ColumnList getNextResult() throws SQLException {
		// An identity of zero means none. The value is kept for getGeneratedKeys, and the column
		// is renamed SYB_IDENTITY.
		tdsRequest.processResponseWithMode((short) 1, context);
        if ((tdsRequest.getState() == 2) && tdsRequest.processRows(null)) {
        	// The saved identity value will be needed by the next result
        	identityValue = (BigDecimal) tdsRequest.getValue(1, 8);
        	// Only process the identity if the value isn't zero
        	if (identityValue.intValue() != 0) {
        		ColumnList desc = tdsRequest.getRows();
	            ColumnInfo col = desc.getColumn(1); 
	            col.name = "SYB_IDENTITY";
	            col.baseName = "SYB_IDENTITY";
        		return desc;
        	}
        }
        return null;
	}
	
	/**
	 * Returns the identity value as a result set.
	 */
	@Override
	public ResultSetBase getGeneratedKeys() throws SQLException {
		return new ParamSource();
	}
	
	/**
	 * User statements (count 0) report no output parameters; internal ones report one.
	 */
	@Override
	public int getOutParamCount() {
		return (super.count == 0) ? 0 : 1;			
	}
	
	@Override
	public ResultSetBase getResultSetAt(int index) throws SQLException {
		if (index == 1) {
			resultCursor = new SybaseProcedureColumns(tdsRequest);
		} else {
			resultCursor = new SybaseResultSetBase(tdsRequest);
		}
		return resultCursor;
	}
	
	@Override
	public ResultSetBase getResultSet() throws SQLException {
		resultCursor = new SybaseResultSetBase(tdsRequest);
		return resultCursor;
	}
	
	@Override
    public int getResultCount() throws SQLException {
		// A batch being executed reports its own result type
    	if (batchExecuting) {
    		// While flushBatch runs, 3 is returned without reading any response.
    		return 3;
    	}
		if (tdsState == STATE_ACTIVE) {
			return 1;
		}
		// Finish any current result set
		if (tdsState == STATE_DONE) {
			// A DONE result is finished through a result set even if none was fetched, and the
			// cursor reference is then dropped.
			if (resultCursor == null) {
				resultCursor = new SybaseResultSetBase(tdsRequest);
			}
			resultCursor.finish();
			resultCursor = null;
		}
		// If a cursor was used, just advance the state
		if (useCursor) {
			// Cursor results aren't read here. The first call after execute moves IDLE to DONE and
			// returns 2; every later call returns 1.
			if (tdsState == STATE_IDLE) {
				tdsState = STATE_DONE;
			} else {
				tdsState = STATE_ACTIVE;
			} 
			return tdsState;
		}
		if (isAutoGenerated() && (((SybaseImplConnection) super.connection).updateCountBehavior == 1)) {
			int previousState;
			// With updateCountBehavior 1 and generated keys, responses in state 3 are read until
			// another state shows up. If the state before the last read was 3, then 3 is returned,
			// and the state just read stays in tdsState for the next call.
			do {
				previousState = this.tdsState;
				tdsRequest.processResponse(context);
				this.tdsState = tdsRequest.getState();
			} while (this.tdsState == 3);
			if (previousState == 3) {
				return previousState;
			}
		}
		tdsRequest.processResponse(context);
		this.tdsState = tdsRequest.getState();
        // Output parameters are copied back only when the response reaches ACTIVE.
        if (this.tdsState == STATE_ACTIVE) {
            syncOutputParams();
        }
		// Internal statements (count non-zero) always end as DONE, whatever state the response
		// gave.
		if (super.count != 0) {
			this.tdsState = STATE_DONE;
		}
		return this.tdsState;
	}

	@Override
	public int getRowCount() throws SQLException {
		return tdsRequest.getErrorFlag();
	}
	
	/**
	 * Returns whether the statement type is 1.
	 */
	public boolean isProcedure() {
		return (super.statementState.getStatementType() == 1);
	}

	/**
	 * Sends a request on the connection
	 * @param sql The text of the request to send
	 * @exception SQLException If any protocol or connection error occurs
	 */
	final TdsResponseReader createRequest(String sql) throws SQLException {
		return ((SybaseImplConnection) super.connection).sendSql(sql, context);
	}

	/**
	 * Returns the name of the identity column.
	 */
	@Override
	public String getErrorText() {
		return "syb_identity";
	}
	
    /**
     * Determines whether a batch can be sent by statement concatenation.
     */
	@Override
	public boolean canHandle(ObjectList batchList) {
	    if (!ClassCreatorFactory.isNotSunSqlDriver()) {
	        return false;
	    }
		// The BatchMechanism property selects the mechanism; batchPerformanceWorkaround is used when it is not set
	    boolean useConcatMech = false;
	    String batchMechanism = super.connection.connectionInfo.getProperty("BatchMechanism");
	    // An unset or empty BatchMechanism falls back to batchPerformanceWorkaround; any
	    // BatchMechanism value other than BatchStatementConcatenation turns concatenation off.
	    if (batchMechanism == null || batchMechanism.length() == 0) {
	        String previousValue = super.connection.connectionInfo.getProperty("batchPerformanceWorkaround");
	        if (previousValue != null && previousValue.equalsIgnoreCase("true")) {
	            useConcatMech = true;
	        }
	        
	    } else if (batchMechanism.equalsIgnoreCase("BatchStatementConcatenation")) {
	        useConcatMech = true;
	    }
	    if(!useConcatMech) {
	        return false;
	    }
	    int batchSize = 0;
	    if (batchList != null) {
	        // The limit is on total parameters: rows times the parameter count of the first entry,
	        // which every entry is assumed to share. For example 100 rows of 10 parameters gives
	        // 1000, within both the 2130 limit below 12.5 and the 1095 limit from 12.5 on.
	        batchSize = batchList.size()*((ParameterList)batchList.get(0)).getParameterCount();
	    }
	    // Limit the total number of parameters by server version
		if (((SybaseImplConnection) super.connection).getServerVersion2() < 12.5) {
			return (batchSize <= 2130);
		}
		return (batchSize <= 1095);
	}

	/**
	 * Determines whether the batch operation can be performed as a bulk load operation.
	 */
	private final void tryBulkLoad() {
		// Preparation for bulk load failed unless set otherwise below
		bulkState = STATE_DONE;
		// bulkState is already DONE, so each early return means no bulk load. The reason goes into
		// sqlText. The statement qualifies only as an INSERT with a table name, a column list,
		// column metadata and every VALUES entry "?".
		if (!super.connection.connection.isBulkLoadEnabled()) {
			return;
		}
    	int stmtType = super.statementState.getStatementType();
    	// The statement must be an INSERT statement to qualify for bulk load
		if (stmtType != 4) { 
			super.sqlText = "SQL statement is not an INSERT. Bulk load not possible";
			return;
		}
		// The table name must be available from the statement
		String tableName = super.statementState.getWhereText();
		if (tableName == null) {  
			super.sqlText = "The table name could not be determined for the specified query. It may be too complex. Bulk load not possible";
			return;
		}
		// The column set must be available from the statement
		String columnList = super.statementState.getColumnNames();
		if (columnList == null) {
			super.sqlText = "The SQL statement did not specify a column list. Bulk load not possible";
			return;
		}
		// Get the table metadata
		ColumnList tableInfo = ((SybaseImplConnection)super.connection).fetchColumnMetadata(tableName, columnList);
		if (tableInfo == null) {
			super.sqlText = "Missing column metadata. Bulk load not possible";
			return;
		}
		// Each VALUES entry must be a ?
		int index = super.statementState.getValueCount();
		for (int i = 1; i <= index; i++) { 
			String value = super.statementState.getValueAt(i);
			if (!value.trim().equalsIgnoreCase("?")) {
				super.sqlText = "Literals were present in the SQL. All values must be specified via parameters. Bulk load not possible";
				return;
			}
		}
		// Create a wrapper to send the metadata and values directly over the wire
		bulkLoader = new BulkInsert(this);
		bulkLoader.setTableName(tableName);
		bulkLoader.setMetaData(tableInfo);
		bulkLoader.setBatchSize((long) super.connection.connection.getDefaultBatchSize());
		bulkLoader.setContext(context);
		// Error mode 0 keeps the error and sets bulkFailed, so hasMoreResults falls back with
		// warning 6177. Other modes wrap the error under 6176 for flushBatch to throw. bulkState
		// stays DONE in both cases.
		try {
			bulkLoader.initialize();
			bulkState = STATE_ACTIVE;
		} catch (SQLException e) {
			// If the bulk load operation should continue, just keep the exception
			if (super.connection.connection.getBulkLoadErrorMode() == 0) {
				bulkException = e;
				bulkFailed = true;
				return;
			}
			// Otherwise chain the exception to error 6176
			bulkException = tdsConnection.exceptionFactory.createWithCode(6176);
			bulkException.setNextException(e);
		}
	}

	/** 
	 * Converts the given error into a BatchUpdateException and chains it
	 * @param e The current SQLException
	 * @return The chain of BatchUpdateExceptions
	 */
	public BatchUpdateException toBatchException(SQLException e) {
		// Every entry is marked -3 (Statement.EXECUTE_FAILED). The first exception becomes the
		// head of batchException, later ones are chained to it, and the head is always returned.
		int[] ret = new int[super.sync.size()];
		for (int i = 0; i < super.sync.size(); i++) {
			ret[i] = -3;
		}
		BatchUpdateException batch = new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), ret);
		if (batchException == null) {
			batchException = batch;
		} else {
			batchException.setNextException(batch);
		}
		return batchException;
	}
	
	/**
	 * Returns whether the batch is handled by a bulk load.
	 */
	@Override
	public boolean hasMoreResults() {
		// The bulk-load check runs once per statement. True means flushBatch should run, either to
		// transfer or to throw a setup error.
		if (isCancelRequested()) {
			return false;
		}
		if (bulkState == STATE_IDLE) {
			tryBulkLoad();
		}
		// For successful bulk transfer setup, continue bulk transfer
		if (bulkState == STATE_ACTIVE) {
			return true;
		}
		if (bulkException == null) {
			return false;
		}
		if (bulkFailed) {
			// Report the failure as a warning and fall back
			context.addWarningCode(6177);
			context.addWarning(bulkException);
			return false;
		}
		return true;
	}
	
	/**
	 * Executes a batch as a bulk load
	 */
	@Override
	public void flushBatch() throws SQLException, BatchUpdateException {
		// If bulk-load initialization failed, throw the error
		if (bulkException != null) {
			throw bulkException;
		}
		batchExecuting = true;
		batchException = null;
		BatchSource2 source = BatchSource2.forList(super.sync, tdsConnection.exceptionFactory);
		bulkLoader.setRowSource(source);
		boolean succeeded = true;
		try {
			bulkLoader.executeBulk();
		} catch (SQLException e) {
			// With error mode 0 a failed transfer becomes warning 6177 and the method returns
			// normally; otherwise 6176 heads the chain with the cause attached.
			succeeded = false;
			// If not continuing for errors, chain a batch exception and throw it
			if (super.connection.connection.getBulkLoadErrorMode() != 0) {
				toBatchException(tdsConnection.exceptionFactory.createWithCode(6176));
				batchException.setNextException(e);
				throw batchException;
			}
			batchException = null;
			context.addWarningCode(6177);
		}
		if (succeeded) {
            // A chain recorded in batchException during this transfer is thrown even after a successful transfer.
            if (batchException == null) {
                return;
            }
			throw batchException;
		}
		
	}
	
	/**
	 * Every batch entry reports -2 (Statement.SUCCESS_NO_INFO).
	 */
	@Override
	public int[] getBatchResults() throws SQLException {
		int[] ret = new int[super.sync.size()];
		for (int i = 0; i < super.sync.size(); i++) {
			ret[i] = -2;
		}
		return ret;
	}
	
	/**
	 * Sends a close request on the connection
	 */
	@Override
	public void flushResults() throws SQLException {
		new TdsCloseRequest(tdsConnection, charsetInfo, localeInfo).cancelQuery();
	}
	
	@Override
	public void onCompletion() throws SQLException {}

	/**
	 * Retrieves the result metadata of the statement with SET FMTONLY.
	 * @return The metadata, or null if it could not be retrieved
	 */
	private final ColumnList describeResultSet() throws SQLException {
		ColumnList meta = null;
		SqlScanner lex = new SqlScanner();
		ScannerToken token;
		String sql = super.statementState.getSqlTextRaw();
		String queryString = "SET FMTONLY ON ";
		lex.setSource(sql, '\'', '"');
		// If parameters are present, substitute them with nulls
		if (super.statementState.getParameterCount() > 0) {
			while (true) {
				// With parameters, the text is rebuilt from tokens only up to the first WHERE
				// word, so the WHERE clause and everything after it is left out of the describe
				// query.
				token = lex.nextToken();
				// Stop at the end of the text or at a where clause
				if ((token.count == 6) || ((token.count == 9) && token.text.equalsIgnoreCase("where"))) {
					break;
				}
				// A parameter marker is replaced with null
				if (token.count == 8) {
					queryString += "null";
				} else {
					queryString += token.text;
				}
			}
		} else {
			// Just append the original SQL text to the describe query
			queryString += sql;
		}
		queryString += " SET FMTONLY OFF";
		// Send the rebuilt version of the query (don't use a cursor)
		try {
			ChunkedSender sender = new ChunkedSender(tdsConnection, charsetInfo, localeInfo, queryString);
			sender.cancelQuery();
			sender.processResponseWithMode((short) 0, context);
			sender.resetAfterError();
			meta = sender.getRows();
		} catch (Exception e) {
			// Errors leave the metadata unknown
		}
		// Null means the metadata could not be obtained; any exception in the describe is
		// swallowed.
		return meta;
	}

	/**
	 * Sets the current connection and its TDS objects.
	 */
	@Override
	public void setConnection(ProtocolBase connection) {
		// tdsRequest is dropped along with the previous connection's TDS objects; cachedRequest is
		// left as it is.
		super.connection = connection;
		tdsConnection = ((SybaseImplConnection) connection).tdsConnection;
		charsetInfo = ((SybaseImplConnection) connection).tdsConnection.createTdsReader(); 
		localeInfo = ((SybaseImplConnection) connection).tdsConnection.getProtocol();
		tdsRequest = null;
	}

	/**
	 * Returns the bulk loader. 
	 */
	@Override
	public BulkLoader getWarnings() {
		return bulkLoader;
	}
	
	/**
	 * Single-row result holding the identity value
	 */
	class ParamSource extends ResultSetBase {
		
		/**
		 * One row only: the first next() returns true and later calls return false. getValue
		 * ignores index and type and returns the saved identity value.
		 */
		boolean consumed = false;
		
		@Override
		public boolean next(int index) throws SQLException {
			if (consumed) {
				return false;
			}
			consumed = true;
			return true;
		}
		
		@Override
		public BaseData getColumnValue(int index, int type) throws SQLException {
			return tdsConnection.connection.createDataObjectWithValue(8, ZeroCounter.ZERO, identityValue);
		}
	
		@Override
		public void finish() throws SQLException {
		}
	}
}
