/*
 * Decodes a server's token-stream response for one statement, and writes the parameter-format and
 * parameter-value tokens of an outgoing request. processResponse pulls one token byte at a time
 * from packetReader and hands it to processToken. processToken skips metadata, turns server
 * messages into warnings or SQLExceptions, and records environment changes, return status and DONE
 * counts; it reads column and parameter descriptions through readColumnInfo. Once column
 * descriptions are in resultRows, the caller drives processRows from row token to row token, while
 * readRowData decodes column values lazily and in stream order through readValue. The calls share
 * state, errorFlag, rowsRead, fetchState and pendingError; connection.activeReader records which
 * reader owns the connection, and drainPending reads off replies still counted in connection.lock.
 */
package macromedia.jdbc.sybase.tds;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;

import macromedia.jdbc.sybase.ValueHolder;
import macromedia.jdbc.sybase.TypeDescriptor;
import macromedia.jdbc.sybasebase.ColumnInfo;
import macromedia.jdbc.sybasebase.ColumnList;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.jdbc.sybasebase.TypeMapper;
import macromedia.sybaseutil.ByteArrayUtil;
import macromedia.sybaseutil.ByteUtil;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.DebugLog;
import macromedia.sybaseutil.MemoryTempBuffer;
import macromedia.sybaseutil.Transliterator;

/**
 * Per-statement reader that keeps the decoding position of one response: the column list of the
 * current result, how far the current row has been decoded, the output parameters and the final
 * DONE count. None of its methods synchronize, and they change these shared fields in place.
 */
public class TdsResponseReader extends TdsColumnBase {
   private static String footprint = "$Revision$";
   /**
    * Selects how processResponse reports a codec failure other than end of input: mode 2 raises
    * error 7016 with state 08001, and any other mode translates the codec exception.
    */
   int mode;
   public TdsSettings connection;
   /**
    * Error to raise when processResponse exits. It is set by processError, by a cancelled DONE
    * token and by a column format carrying a locale; a cancel acknowledgement chains onto it
    * instead of replacing it.
    */
   SQLException pendingError;
   /**
    * Column metadata and the values of the row being decoded, indexed from 1;
    * readColumnDescriptions replaces the whole list.
    */
   ColumnList resultRows;
   /**
    * Request parameters in send order; paramCount limits how many slots are used, so the array may
    * be longer than the count.
    */
   private RpcParameter[] params;
   private int paramCount;
   /**
    * Number of parameter descriptions in the current response: set from the count read by
    * readResultHeader, incremented by readReturnValue, and used as the loop bound in
    * readParamValues.
    */
   int rowCount;
   /**
    * Set when a PARAMFMT2 header is read, and cleared by readValue after it decodes one 32-byte
    * decimal magnitude with the PARAMFMT2 layout.
    */
   boolean paramFmt2 = false;
   /**
    * True once processRows has reached the end of the row set, which keeps drainRows from reading
    * it again until new column descriptions arrive.
    */
   private boolean inRowFetch;
   /**
    * Response stage: 0 before anything is read, 2 after column descriptions, 3 after a final DONE
    * count, 1 after the input has run out.
    */
   int state;
   /**
    * Count from the DONE token that ended the response, or -1 while none has been recorded.
    */
   int errorFlag;
   /**
    * Number of row tokens seen since the last column descriptions; while it is above 0,
    * processRows first finishes decoding the current row.
    */
   int fetchState;
   /**
    * How many columns of the current row have already been consumed from the stream, not a row
    * count; readRowData resumes at rowsRead + 1.
    */
   int rowsRead;
   String currentDatabase;
   int returnStatus;
   /**
    * Protocol variant. Values 1 and 2 skip most DONE handling in processToken, and 2 also keeps
    * reading past column formats.
    */
   int tdsVersion;
   DataInputReader packetReader;
   DataOutputWriter packetWriter;
   /**
    * Re-entry guard for drainPending, which can reach itself again through processResponse.
    */
   boolean flushed;
   /**
    * One-slot in/out holder for readValue: the caller puts a requested kind in slot 0, and
    * readValue replaces it with the kind of the value it produced.
    */
   int[] typeHolder = new int[1];
   /**
    * Placeholder parameters for 1-based indexes that have no matching output parameter;
    * readResultHeader allocates it with one slot per description plus slot 0.
    */
   RpcParameter[] cachedParams;
   /**
    * When set, processError consults the errorBehavior connection property before raising a
    * non-warning message.
    */
   private boolean noRecover;
   /**
    * Number of columns whose values need a separate fetch, or -1 until hasActiveRows counts them;
    * reset to -1 for each new column list.
    */
   private int activeCount = -1;
   /**
    * Seconds taken from the connection before waiting on the socket; multiplied by 1000 for
    * setSoTimeout.
    */
   int timeout = 0;
   /**
    * When set, a DONE token with status bit 0x10 also ends processing if the next token is a
    * column format.
    */
   public boolean stopAtRowFormat = false;

   /**
    * Starts with no result, no parameters, errorFlag -1 and state 0. The reader and writer are
    * stored as given and used for every later read and write.
    */
   public TdsResponseReader(TdsSettings connection, DataInputReader packetReader, DataOutputWriter packetWriter, int mode) {
      super();
      this.mode = mode;
      this.connection = connection;
      this.errorFlag = -1;
      this.fetchState = 0;
      this.rowsRead = 0;
      this.state = 0;
      this.params = null;
      this.tdsVersion = 0;
      this.pendingError = null;
      this.packetReader = packetReader;
      this.packetWriter = packetWriter;
      this.flushed = false;
      this.resultRows = null;
      this.inRowFetch = false;
      this.rowCount = 0;
      this.noRecover = false;
      this.timeout = 0;
   }

   /**
    * Clears the buffered LOB data of every fetch-on-demand column in the current row that has not
    * reached its end. The scan runs unless activeCount is known to be 0, so an uncounted list (-1)
    * is still scanned. A CodecException from clearing one column is ignored, so the remaining
    * columns are still cleared.
    */
   public void cancelStreams() {
      if (this.activeCount != 0 && this.resultRows != null) {
         int count = this.resultRows.getCountByKind(0);

         for(int index = 1; index <= count; ++index) {
            ValueHolder column = (ValueHolder)this.resultRows.getColumn(index);
            if (column.needsFetch() && column.lobHandle != null && !column.endOfData) {
               try {
                  column.lobHandle.clear();
               } catch (CodecException e) {
               }
            }
         }

      }
   }

   /**
    * Counts the fetch-on-demand columns once per column list and caches the total in activeCount
    * for later calls. Column descriptions must have been read first, because the first call reads
    * resultRows.
    */
   public boolean hasActiveRows() {
      if (this.activeCount == -1) {
         this.activeCount = 0;
         int count = this.resultRows.getCountByKind(0);

         for(int index = 1; index <= count; ++index) {
            ValueHolder column = (ValueHolder)this.resultRows.getColumn(index);
            if (column.needsFetch()) {
               ++this.activeCount;
            }
         }
      }

      if (this.activeCount > 0) {
         return true;
      } else {
         return false;
      }
   }

   public void setNoRecover(boolean noRecover) {
      this.noRecover = noRecover;
   }

   /**
    * Stores the request's parameters; only the first paramCount entries are written or searched.
    */
   public void setParams(RpcParameter[] params, int paramCount) {
      this.params = params;
      this.paramCount = paramCount;
   }

   public void setTdsVersion(int tdsVersion) {
      this.tdsVersion = tdsVersion;
   }

   public int getErrorFlag() {
      return this.errorFlag;
   }

   public int getState() {
      return this.state;
   }

   public String getCurrentDatabase() {
      return this.currentDatabase;
   }

   public int getReturnStatus() {
      return this.returnStatus;
   }

   public ColumnList getRows() {
      return this.resultRows;
   }

   /**
    * Returns the stored holder without decoding anything, so its value is whatever readRowData
    * last placed there.
    */
   public final ValueHolder getRow(int index) {
      return (ValueHolder)this.resultRows.getColumn(index);
   }

   /**
    * Decodes every column of the current row up to index, if that has not been done yet, then
    * returns the value. Example: with rowsRead 1, getValue(3, t) decodes columns 2 and 3, and only
    * column 3 receives target type t.
    */
   public Object getValue(int index, int targetType) throws SQLException {
      this.readRowData(index, targetType);
      return ((ValueHolder)this.resultRows.getColumn(index)).value;
   }

   public boolean hasParams() {
      if (this.paramCount == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Writes the parameter-format token: a token byte, the body length, the parameter count, then
    * each parameter's format. supportsParamFmt2 picks PARAMFMT2 (byte 32) with a 4-byte length or
    * PARAMFMT (byte -20) with a 2-byte length. The same flag goes to each writeMetaData call so
    * the formats match the header. Nothing is written when there are no parameters.
    */
   public void writeParams() throws CodecException, SQLException {
      if (this.paramCount != 0) {
         // Starts at 2 for the parameter-count short written below, and each parameter adds its
         // wireLength. Example: three parameters of 10, 12 and 8 bytes give 2 + 30 = 32.
         int length = 2;

         int index;
         for(index = 0; index < this.paramCount; ++index) {
            length += this.params[index].wireLength;
         }

         if (this.connection.supportsParamFmt2) {
            this.packetWriter.writeByte(32);
            this.packetWriter.writeInt(length);
         } else {
            this.packetWriter.writeByte(-20);
            this.packetWriter.writeShort(length);
         }

         this.packetWriter.writeShort(this.paramCount);

         for(index = 0; index < this.paramCount; ++index) {
            this.params[index].writeMetaData(this, this.packetWriter, this.connection.supportsParamFmt2);
         }

      }
   }

   /**
    * Writes a PARAMS token (-41) followed by each parameter's value, in the same order writeParams
    * wrote their formats. Nothing is written without parameters.
    */
   public void writeParamNames() throws CodecException, SQLException {
      if (this.paramCount != 0) {
         this.packetWriter.writeByte(-41);

         for(int index = 0; index < this.paramCount; ++index) {
            this.params[index].writeValue(this.packetWriter);
         }

      }
   }

   // Returns the index-th output parameter, or a cached placeholder when there is none.
   public RpcParameter getParam(int index) {
      int found = 0;

      // Counts only output parameters, 1-based, so with parameters [in, out, out] index 2 returns
      // the third entry; input parameters never match.
      for(int position = 0; position < this.paramCount; ++position) {
         RpcParameter param = this.params[position];
         if (param.isOutput && ++found == index) {
            return param;
         }
      }

      // An index beyond the output parameters falls back to cachedParams, which only
      // readResultHeader allocates. The placeholder is created once per index and reused for the
      // rest of the response.
      RpcParameter param = this.cachedParams[index];
      if (param == null) {
         param = new RpcParameter(this.connection.exceptionFactory);
         this.cachedParams[index] = param;
      }

      return param;
   }

   /**
    * Makes this reader the connection's active reader. If another reader currently holds the
    * connection, isPending on that reader must return true, or error 6091 is raised. When a cancel
    * timeout applies, that check runs with the socket timeout temporarily set to it. This reader's
    * own buffered input and outstanding cancels are then drained before ownership moves.
    */
   protected void switchDatabase() throws SQLException {
      try {
         if (this.connection != null && this.connection.activeReader != null && this.connection.activeReader != this.packetReader) {
            boolean finished = false;
            this.timeout = this.connection.connection.getTimeoutSeconds();
            // The timed branch is taken only when cancel timeouts are enabled, a positive timeout
            // is set, and the lock still has outstanding requests or is marked in use.
            if (this.connection.connection.cancelTimeoutEnabled && this.timeout > 0 && (this.connection.lock.getCount() > 0 || this.connection.lock.inUse)) {
               int savedTimeout = 0;
               Socket socket = null;

               try {
                  socket = this.connection.getSocket();
                  savedTimeout = socket.getSoTimeout();
                  // Converts seconds to milliseconds, e.g. a 30-second timeout becomes 30000.
                  socket.setSoTimeout(this.timeout * 1000);
                  if (!this.connection.activeReader.isPending()) {
                     throw this.connection.exceptionFactory.createWithCode(6091);
                  }
               } catch (Exception e) {
                  // Codec error 1029 closes the socket and reports 6106 with state 08S01. Other
                  // codec errors and SQLExceptions, including the 6091 raised just above,
                  // propagate unchanged; any other exception is dropped here.
                  if (e instanceof CodecException) {
                     CodecException codecError = (CodecException)e;
                     if (codecError.getErrorCode() == 1029) {
                        try {
                           socket.close();
                        } catch (IOException closeError) {
                        }

                        throw this.connection.exceptionFactory.createWithState(6106, "08S01");
                     }

                     throw codecError;
                  }

                  if (e instanceof SQLException) {
                     throw (SQLException)e;
                  }
               } finally {
                  // Restores the socket's previous timeout whether or not the check succeeded; a
                  // failure to restore it is ignored.
                  try {
                     if (socket != null) {
                        socket.setSoTimeout(savedTimeout);
                     }
                  } catch (SocketException e) {
                  }

               }
            } else {
               // Any exception from isPending is ignored and leaves finished false, which leads to
               // error 6091.
               try {
                  finished = this.connection.activeReader.isPending();
               } catch (Exception e) {
               }

               if (!finished) {
                  throw this.connection.exceptionFactory.createWithCode(6091);
               }
            }
         }

         // Discards whatever is left of this reader's input before the shared connection is taken
         // over.
         if (this.packetReader != null) {
            this.packetReader.drain();
         }

         // With a null context, processError raises even warnings as exceptions, and drainPending
         // catches them.
         this.drainPending((StatementContext)null);
         if (this.connection != null) {
            // Ownership is recorded only after both drains have finished.
            this.connection.activeReader = this.packetReader;
         }

      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Zeroes the lock's outstanding-request count, which ends the drainPending loop;
    * DynamicStatement instances leave the count untouched.
    */
   public void cancelQuery() throws SQLException {
      if (!(this instanceof DynamicStatement)) {
         this.connection.lock.setCount(0);
      }
   }

   /**
    * Reads tokens until processToken returns false. On every exit, normal or exceptional, a
    * non-null pendingError is thrown from the finally block. It takes the place of the return, or
    * of any exception already in flight.
    */
   public void processResponse(StatementContext context) throws SQLException {
      boolean more = true;

      try {
         while(more) {
            more = this.processToken(this.packetReader.readByte(), context);
         }
      } catch (CodecException e) {
         // Error 1001 is treated as the end of this response. Cancels still pending are drained,
         // the state becomes 1, and the connection is released if this reader held it. A version 1
         // request reads to the end of input, so once it has reached that end and released the
         // connection, a further 1001 goes to the caller.
         if (e.getErrorCode() == 1001 && (this.state != 1 || this.tdsVersion != 1 || this.connection.activeReader == this.packetReader)) {
            this.drainPending(context);
            this.state = 1;
            if (this.connection.activeReader == this.packetReader) {
               this.connection.activeReader = null;
            }

            return;
         }

         // Any other codec failure is reported according to mode.
         if (this.mode != 2) {
            throw this.connection.exceptionFactory.translateException(e);
         }

         throw this.connection.exceptionFactory.createWithState(7016, "08001");
      } finally {
         if (this.pendingError != null) {
            throw this.pendingError;
         }

      }

   }

   /**
    * Stores the variant before reading and keeps it for every later call on this reader.
    */
   public void processResponseWithMode(short tdsVersion, StatementContext context) throws SQLException {
      this.tdsVersion = tdsVersion;
      this.processResponse(context);
   }

   /**
    * Handles one token whose type byte has already been read, and returns whether processResponse
    * should read another. Each case must consume exactly its token's body so that the next
    * readByte lands on a type byte. The token names used below come from getTokenName.
    */
   public boolean processToken(byte token, StatementContext context) throws SQLException {
      try {
         switch (token) {
            case -125:
               // The -125 body is a short, an int, a byte-length string only when that int is 0, a
               // byte, and a short whose bit 0x20 announces a trailing int. All of these values
               // are discarded.
               this.packetReader.readShort();
               if (this.packetReader.readInt() == 0) {
                  this.packetReader.readString((int)this.packetReader.readByte());
               }

               this.packetReader.readByte();
               if ((this.packetReader.readShort() & 32) != 0) {
                  this.packetReader.readInt();
               }

               return true;
            // TABNAME (-92), COLINFO (-91) and the -82, -87 and 34 tokens below are skipped whole
            // by their length prefix: -87 uses a 2-byte length and 34 a 4-byte one.
            case -92:
               this.skipTabName();
               return true;
            case -91:
               this.skipColInfo();
               return true;
            case -87:
            case 34:
               this.skipOffset(token);
               return true;
            case -86:
            case -85:
            case -27:
               // ERROR (-86), INFO (-85) and -27 either become warnings in context or a thrown
               // SQLException.
               this.processError(token, context);
               return true;
            case -84:
               // RETURNVALUE adds one more output parameter after those already described.
               this.readReturnValue();
               return true;
            case -82:
               this.skipAltName();
               return true;
            case -41:
               // PARAMS carries the values for the formats read earlier by readResultHeader.
               this.readParamValues();
               return true;
            case -29:
               this.processEnvChange(context);
               return true;
            case -25: {
               // -25 has a 2-byte length and then a byte. Only when that byte is 32 are the
               // remaining length - 1 bytes skipped; otherwise the token is rejected with error
               // 7009 naming it.
               int length = this.packetReader.readUnsignedShort();
               if (this.packetReader.readUnsignedByte() == 32) {
                  for(int index = 0; index < length - 1; ++index) {
                     this.packetReader.readUnsignedByte();
                  }

                  return true;
               }

               String[] args = new String[]{this.getTokenName(token)};
               throw this.connection.exceptionFactory.createWithArgsDefault(7009, args);
            }
            case -20:
            case 32:
               // PARAMFMT (-20) and PARAMFMT2 (32) describe the output parameters that a later
               // PARAMS token fills.
               this.readResultHeader(token);
               return true;
            case -18:
            case 97:
               // Column formats end this pass so the caller can fetch rows, except under variant
               // 2, which keeps reading.
               this.readColumnDescriptions(token);
               if (this.tdsVersion == 2) {
                  return true;
               }

               return false;
            case -3:
            case -2:
            case -1: {
               // DONE tokens: status, transaction state, row count
               int status = this.packetReader.readUnsignedShort();
               // Each DONE body is 2 + 2 + 4 = 8 bytes, the same size skipTokenLength assumes.
               int transactionState = this.packetReader.readUnsignedShort();
               int count = this.packetReader.readInt();
               // With bit 0x20 set and requests outstanding on the lock, the token is taken as a
               // cancel acknowledgement: 6078 with state HY008 is chained onto pendingError and
               // the lock is released. With no requests outstanding, the reader is reset instead.
               // In both cases reading continues.
               if ((status & 32) != 0) {
                  if (this.connection.lock.getCount() > 0) {
                     this.pendingError = this.connection.exceptionFactory.chainWithState(this.pendingError, 1, 6078, "HY008");
                     this.connection.lock.release();
                     return true;
                  }

                  this.packetReader.reset();
                  return true;
               }

               // Variants 1 and 2 ignore the remaining status bits and keep reading.
               if (this.tdsVersion != 1 && this.tdsVersion != 2) {
                  // Bit 0x10 marks more results to come. A plain DONE (-3), or transaction state
                  // 2, still ends the response at once with its count.
                  if ((status & 16) != 0) {
                     if (token == -3 || transactionState == 2) {
                        this.errorFlag = count;
                        this.state = 3;
                        return false;
                     }

                     try {
                        // peek at the next token and put it back
                        byte nextToken = this.packetReader.readByte();
                        // Peeks at the next token's type and status word, then writes them back in
                        // reverse order so the following reads see them again.
                        int nextStatus = this.packetReader.readUnsignedShort();
                        this.packetReader.writeShort(nextStatus);
                        this.packetReader.writeByte(nextToken);
                        // Keeps reading unless the next token is DONEPROC, RETURNSTATUS, a
                        // DONEINPROC with status bit 4, or a column format while stopAtRowFormat
                        // is set. In those cases the count is recorded, state becomes 3, and the
                        // break leads to the final return false.
                        if (nextToken != -2 && nextToken != 121 && (nextToken != -1 || (nextStatus & 4) == 0)
                              && (nextToken != 97 && nextToken != -18 || !this.stopAtRowFormat)) {
                           return true;
                        }

                        this.errorFlag = count;
                        this.state = 3;
                        break;
                     } catch (CodecException e) {
                        // Error 1001 while peeking falls through to the check below. Because bit
                        // 0x10 is set, status is nonzero and reading continues, so the next read
                        // in processResponse meets the same end of input.
                        if (e.getErrorCode() != 1001) {
                           throw this.connection.exceptionFactory.translateException(e);
                        }
                     }
                  }

                  // A DONE with no status bits ends the response only if no count has been stored
                  // yet, so the first such token wins and later ones just continue.
                  if (status == 0 && this.errorFlag == -1) {
                     this.errorFlag = count;
                     this.state = 3;
                     return false;
                  }

                  return true;
               }

               return true;
            }
            case 121:
               // RETURNSTATUS carries a 4-byte status, kept for getReturnStatus.
               this.returnStatus = this.packetReader.readInt();
               return true;
            default: {
               String[] args = new String[]{this.getTokenName(token)};
               throw this.connection.exceptionFactory.createWithArgsDefault(7009, args);
            }
         }

         // Reached only through the break after a peek that ended the response.
         return false;
      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Skips one whole token, including its type byte. DONE tokens (-3, -2, -1) have no length
    * prefix and an 8-byte body. Every other token is read with a signed 2-byte length, so a length
    * of 10 skips the 10 bytes after it.
    */
   public void skipTokenLength() throws SQLException {
      try {
         byte token = this.packetReader.readByte();
         short length;
         if (token != -3 && token != -2 && token != -1) {
            length = this.packetReader.readShort();
         } else {
            length = 8;
         }

         this.packetReader.skipBytes(length);
      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Parses one message token, maps its message number to an SQLSTATE and severity, and then
    * either records it in context as a warning or throws it. Fields are read strictly in wire
    * order, and the unnamed reads consume values this method does not use. Message 557 always
    * raises 7023, and messages 5701, 5703 and 5704 are dropped. If status bit 1 is set, the two
    * tokens that follow the message are skipped.
    */
   final void processError(byte token, StatementContext context) throws SQLException {
      try {
         this.packetReader.readUnsignedShort();
         int messageNumber = this.packetReader.readInt();
         this.packetReader.readUnsignedByte();
         short severity = this.packetReader.readUnsignedByte();
         String sqlState = this.packetReader.readString(this.packetReader.readUnsignedByte());
         short status = this.packetReader.readUnsignedByte();
         this.packetReader.readUnsignedShort();
         String message = this.packetReader.readString(this.packetReader.readShort());
         this.packetReader.readString(this.packetReader.readUnsignedByte());
         this.packetReader.readString(this.packetReader.readUnsignedByte());
         this.packetReader.readUnsignedShort();
         // Severity 10 or lower starts as a warning; the mapping below can force either outcome.
         boolean isWarning = severity <= 10;
         boolean ignore = false;
         // Known message numbers get a fixed SQLSTATE in place of the one the server sent; numbers
         // not listed keep the server's value.
         switch (messageNumber) {
            case 102:
            case 156:
               sqlState = "42000";
               break;
            case 207:
               sqlState = "42S22";
               break;
            case 208:
               sqlState = "42S02";
               break;
            case 213:
               sqlState = "21S01";
               break;
            case 233:
               sqlState = "23000";
               break;
            case 247:
               sqlState = "22003";
               break;
            case 257:
               sqlState = "22018";
               break;
            case 546:
               sqlState = "23000";
               break;
            case 1205:
               sqlState = "40001";
               break;
            case 1805:
            case 2403:
            case 4023:
               sqlState = "01000";
               isWarning = true;
               break;
            case 1906:
               sqlState = "42S02";
               break;
            case 1913:
               sqlState = "42S11";
               break;
            case 2401:
            case 2409:
            case 2411:
               sqlState = "01000";
               isWarning = true;
               // These three messages also clear the connection's recorded server character set.
               this.connection.connection.serverCharset = null;
               break;
            case 2601:
               sqlState = "23000";
               break;
            case 2705:
            case 11049:
               sqlState = "42S21";
               break;
            case 2714:
               sqlState = "42S01";
               break;
            case 2760:
               sqlState = "42S22";
               break;
            case 2812:
               sqlState = "42000";
               break;
            case 3606:
               sqlState = "22003";
               isWarning = false;
               break;
            case 3607:
               sqlState = "22012";
               isWarning = false;
               break;
            case 3621:
               sqlState = "HY000";
               isWarning = false;
               break;
            case 3624:
               sqlState = "01004";
               isWarning = false;
               break;
            case 3701:
            case 4902:
               sqlState = "42S02";
               break;
            case 4002:
               sqlState = "08001";
               break;
            case 4501:
            case 4502:
               sqlState = "21S02";
               break;
            case 4604:
               sqlState = "42000";
               break;
            case 4901:
               sqlState = "42S21";
               break;
            case 5701:
            case 5703:
            case 5704:
               ignore = true;
               break;
            default:
               break;
         }

         if (messageNumber == 557) {
            throw this.connection.exceptionFactory.createWithCode(7023);
         }

         if (!ignore) {
            String[] args = new String[]{message};
            // For an error under noRecover, the errorBehavior property can reclassify the message,
            // but only when the very next token is a DONEINPROC (-1); that token's 8-byte body is
            // consumed here. Message 1105 is exempt.
            if (!isWarning && this.noRecover && messageNumber != 1105) {
               String errorBehavior = ((ProtocolBase)this.connection.connection).connection.getProperties().getProperty("errorBehavior");

               try {
                  byte nextToken = this.packetReader.readByte();
                  if (nextToken == -1) {
                     this.packetReader.readUnsignedShort();
                     this.packetReader.readUnsignedShort();
                     this.packetReader.readInt();
                     // Warning turns the message into a 01000 warning, and Exception into an HY000
                     // error. RaiseErrorWarning splits on message number: 17000 and above become
                     // warnings, lower numbers become errors.
                     if (errorBehavior.equalsIgnoreCase("Warning")) {
                        isWarning = true;
                        sqlState = "01000";
                     }

                     if (errorBehavior.equalsIgnoreCase("Exception")) {
                        isWarning = false;
                        sqlState = "HY000";
                     }

                     if (errorBehavior.equalsIgnoreCase("RaiseErrorWarning")) {
                        if (messageNumber >= 17000) {
                           isWarning = true;
                           sqlState = "01000";
                        } else {
                           isWarning = false;
                           sqlState = "HY000";
                        }
                     }
                  } else {
                     // Any other token is pushed back unread. A codec failure while peeking leaves
                     // the classification as it was.
                     this.packetReader.writeByte(nextToken);
                  }
               } catch (CodecException e) {
               }
            }

            // Without a context even a warning is thrown, since there is nowhere to record it.
            if (!isWarning || context == null) {
               // ZZZZZ is replaced by HY000 for errors here, and by 01000 for warnings below.
               if (sqlState.equals("ZZZZZ")) {
                  sqlState = "HY000";
               }

               SQLException error = this.connection.exceptionFactory.create((SQLException)null, 1, 6001, args, sqlState, messageNumber);
               boolean reset = true;
               // A message numbered 17000 or more, when the connection's raiserrorPosition is
               // nonzero, is thrown without being stored as pendingError and without resetting,
               // which leaves the rest of the response unread. Every other error is stored, and
               // resetAfterError discards the rest of the response before the throw.
               if (messageNumber >= 17000 && this.connection.connection.raiserrorPosition != 0) {
                  reset = false;
               } else {
                  this.pendingError = error;
               }

               if (reset) {
                  this.resetAfterError();
               }

               throw error;
            }

            if (sqlState.equals("ZZZZZ")) {
               sqlState = "01000";
            }

            // Warnings go to the statement context with the mapped SQLSTATE and the server's
            // message number.
            context.addMessage(6001, args, sqlState, messageNumber);
         }

         // Status bit 1 skips the two tokens that follow, each by its own length.
         if ((status & 1) != 0) {
            this.skipTokenLength();
            this.skipTokenLength();
         }

      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Reads an ENVCHANGE token: a 2-byte length, a type byte, then the new value and the old value,
    * each with a 1-byte length. Types 1 to 3 add a warning to context, so context must not be null
    * for them. Type 1 also records the database name, and type 4 applies the new value as the
    * output packet size. Unknown types are logged, and their two values are still consumed.
    */
   final void processEnvChange(StatementContext context) throws CodecException {
      int length = this.packetReader.readUnsignedShort();
      --length;
      byte type = this.packetReader.readByte();
      String message = new String();
      switch (type) {
         case 1:
            message = message + "Database changed";
            break;
         case 2:
            message = message + "Language changed";
            break;
         case 3:
            message = message + "Character set changed";
            break;
         case 4:
            message = message + "Packet size changed";
            break;
         default:
            DebugLog.log("Unexpected ENVCHANGE type", false);
      }

      byte newLength = this.packetReader.readByte();
      String newValue = this.packetReader.readString(newLength);
      message = message + " to " + newValue;
      byte oldLength = this.packetReader.readByte();
      // The old value is read only to move past it.
      this.packetReader.readString(oldLength);
      if (type == 1) {
         context.addWarning(6001, new String[]{message});
         this.currentDatabase = newValue;
      } else if (type == 2 || type == 3) {
         context.addWarning(6001, new String[]{message});
      } else if (type == 4) {
         // Integer.valueOf raises NumberFormatException if the new value is not a decimal integer;
         // it is not caught here.
         this.connection.packetOutput.setPacketSize(Integer.valueOf(newValue).intValue());
      }

   }

   /**
    * Builds a TypeDescriptor from one column or parameter format entry. The prefix depends on the
    * token: RETURNVALUE and PARAMFMT send a name and 1-byte flags, -18 only the flag byte,
    * PARAMFMT2 a name and 4-byte flags, and 97 only 4-byte flags. Next come a 4-byte user type
    * (subType) and the type byte. The type's case reads any size bytes and fills in JDBC type,
    * name, sizes and sign. Every token except RETURNVALUE ends with a locale string.
    */
   protected TypeDescriptor readColumnInfo(byte token) throws CodecException, SQLException {
      TypeDescriptor info = new TypeDescriptor();
      switch (token) {
         case -84:
         case -20:
            this.packetReader.readString((int)this.packetReader.readByte());
            info.flags = this.packetReader.readUnsignedByte();
            break;
         case -18:
            info.flags = this.packetReader.readUnsignedByte();
            break;
         case 32:
            this.packetReader.readString((int)this.packetReader.readByte());
            info.flags = this.packetReader.readUnsignedInt();
            break;
         case 97:
            info.flags = this.packetReader.readUnsignedInt();
            break;
         default: {
            String[] args = new String[]{this.getTokenName(token)};
            throw this.connection.exceptionFactory.createWithArgsDefault(7002, args);
         }
      }

      info.subType = this.packetReader.readInt();
      info.tdsType = this.packetReader.readByte();
      // Each case must read exactly the extra bytes its type carries, or the entries that follow
      // would be read from the wrong position.
      switch (info.tdsType) {
         case -109:
            // -109 carries one extra byte, then shares the time handling.
            this.packetReader.readUnsignedByte();
            // falls through to TIME
         case 51:
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 92;
            info.scale = 3;
            // With mapTimeToTime the column is reported as TIME with display length 12; otherwise
            // it becomes TIMESTAMP with length 23. Precision follows the chosen length.
            if (this.connection.connection.mapTimeToTime) {
               info.jdbcType = 92;
               info.length = 12;
            } else {
               info.jdbcType = 93;
               info.length = 23;
            }

            info.precision = info.length;
            info.typeName = "time";
            break;
         case -82:
         case 34:
         case 35:
            // Text, unitext and image formats carry a 4-byte value and a name with a 2-byte
            // length; readColumnDescriptions turns that name into the column's table name. Their
            // size is reported as Integer.MAX_VALUE.
            this.packetReader.readUnsignedInt();
            info.length = Integer.MAX_VALUE;
            info.precision = Integer.MAX_VALUE;
            info.name = this.packetReader.readString(this.packetReader.readUnsignedShort());
            info.signed = false;
            info.searchable = 2;
            if (info.tdsType == 34) {
               info.jdbcType = -4;
               info.isLong = false;
               info.typeName = "image";
               break;
            }

            if (info.tdsType == -82) {
               // isUnicodeAsChar reports unitext as LONGVARCHAR (-1) instead of LONGNVARCHAR
               // (-16).
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  info.jdbcType = -1;
               } else {
                  info.jdbcType = -16;
               }

               info.isLong = true;
               info.typeName = "unitext";
               break;
            }

            info.jdbcType = -1;
            info.isLong = true;
            info.typeName = "text";
            break;
         case -81:
            // -81 has a 4-byte length. User types 1, 2 and 25 pick char, varchar and nvarchar; any
            // other user type becomes text.
            info.length = info.precision = this.packetReader.readInt();
            info.signed = false;
            info.searchable = 4;
            info.isLong = true;
            if (info.subType == 1) {
               info.jdbcType = 1;
               info.typeName = "char";
               break;
            }

            if (info.subType == 2) {
               info.jdbcType = 12;
               info.typeName = "varchar";
               break;
            }

            if (info.subType == 25) {
               info.jdbcType = 12;
               info.typeName = "nvarchar";
               break;
            }

            info.jdbcType = -1;
            info.typeName = "text";
            break;
         case -73:
         case 65:
            info.length = 10;
            info.scale = 0;
            info.precision = 10;
            info.jdbcType = 4;
            info.typeName = "unsigned smallint";
            info.signed = false;
            info.searchable = 4;
            break;
         case -69:
            this.packetReader.readUnsignedByte();
            this.packetReader.readUnsignedByte();
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 93;
            info.precision = 26;
            info.length = 26;
            info.scale = 6;
            info.typeName = "bigdatetime";
            break;
         case -68:
            this.packetReader.readUnsignedByte();
            this.packetReader.readUnsignedByte();
            info.scale = 6;
            info.signed = false;
            info.searchable = 4;
            if (this.connection.connection.mapTimeToTime) {
               info.jdbcType = 92;
               info.length = 15;
            } else {
               info.jdbcType = 93;
               info.length = 26;
            }

            info.precision = info.length;
            info.typeName = "bigtime";
            break;
         case -66:
         case 67:
            info.length = 20;
            info.scale = 0;
            info.precision = 20;
            info.jdbcType = 3;
            info.typeName = "unsigned bigint";
            info.signed = false;
            info.searchable = 4;
            break;
         case -65:
         case 57:
            info.length = 19;
            info.scale = 0;
            info.precision = 20;
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = -5;
            info.typeName = "bigint";
            break;
         case -31:
            // -31 has a 4-byte byte length, and precision starts at twice that. For user types 34
            // and 35 both are halved, so a 20-byte length yields length 10 and precision 20. The
            // type is then rewritten to -81, so readValue decodes the value as UCS-2 text under
            // the same user type.
            info.length = this.packetReader.readInt();
            info.precision = info.length << 1;
            info.signed = false;
            info.searchable = 4;
            if (info.subType == 34) {
               info.length /= 2;
               info.precision /= 2;
               info.tdsType = -81;
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  info.jdbcType = 1;
               } else {
                  info.jdbcType = -15;
               }

               info.typeName = "unichar";
               break;
            }

            if (info.subType == 35) {
               info.length /= 2;
               info.precision /= 2;
               info.tdsType = -81;
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  info.jdbcType = 12;
               } else {
                  info.jdbcType = -9;
               }

               info.typeName = "univarchar";
               break;
            }

            if (info.subType == 4) {
               info.jdbcType = -3;
               info.typeName = "varbinary";
               break;
            }

            if (info.subType == 3) {
               info.jdbcType = -2;
               info.typeName = "binary";
               break;
            }

            info.jdbcType = -4;
            info.typeName = "image";
            break;
         case 37:
            // For user type 3 the type becomes 45, so readValue applies fixed-binary padding to
            // the value.
            info.length = this.packetReader.readUnsignedByte();
            info.precision = info.length << 1;
            info.signed = false;
            info.searchable = 4;
            if (info.subType == 3) {
               info.tdsType = 45;
               info.jdbcType = -2;
               info.typeName = "binary";
               break;
            }

            info.jdbcType = -3;
            info.typeName = "varbinary";
            break;
         case 38: {
            // The 1-byte size selects the integer width, and user types 44 and 46 mark the
            // unsigned 4- and 8-byte variants. An unexpected size is logged and leaves the JDBC
            // type unset.
            short size = this.packetReader.readUnsignedByte();
            info.searchable = 4;
            if (size == 1) {
               info.signed = false;
               info.typeName = "tinyint";
               info.jdbcType = -6;
               break;
            }

            if (size == 2) {
               info.signed = true;
               info.typeName = "smallint";
               info.jdbcType = 5;
               break;
            }

            if (size == 4) {
               info.jdbcType = 4;
               if (info.subType == 44) {
                  info.typeName = "unsigned smallint";
                  info.signed = false;
                  break;
               }

               info.typeName = "int";
               info.signed = true;
               break;
            }

            if (size == 8) {
               if (info.subType == 46) {
                  info.length = 20;
                  info.scale = 0;
                  info.precision = 20;
                  info.jdbcType = 3;
                  info.typeName = "unsigned bigint";
                  info.signed = false;
                  break;
               }

               info.length = 19;
               info.scale = 0;
               info.precision = 20;
               info.jdbcType = -5;
               info.typeName = "bigint";
               info.signed = true;
               break;
            }

            DebugLog.log("Unexpected integer length returned", false);
            break;
         }
         case 39:
            // User type 1 rewrites the type to 47, so readValue pads values with spaces to the
            // declared length.
            info.length = info.precision = this.packetReader.readUnsignedByte();
            info.signed = false;
            info.searchable = 4;
            info.isLong = true;
            if (info.subType == 1) {
               info.tdsType = 47;
               info.jdbcType = 1;
               info.typeName = "char";
               break;
            }

            info.jdbcType = 12;
            info.typeName = "varchar";
            break;
         case 43:
         case 68: {
            // Unsigned widths are reported one JDBC size up, because the unsigned range does not
            // fit the signed type of the same width: 2 bytes as INTEGER, 4 bytes as BIGINT and 8
            // bytes as DECIMAL.
            short size = this.packetReader.readUnsignedByte();
            info.searchable = 4;
            info.signed = false;
            info.scale = 0;
            if (size == 2) {
               info.length = 10;
               info.precision = 10;
               info.typeName = "unsigned smallint";
               info.jdbcType = 4;
               break;
            }

            if (size == 4) {
               info.length = 19;
               info.precision = 19;
               info.jdbcType = -5;
               info.typeName = "unsigned int";
               break;
            }

            if (size == 8) {
               info.length = 20;
               info.precision = 20;
               info.jdbcType = 3;
               info.typeName = "unsigned bigint";
               break;
            }

            DebugLog.log("Unexpected integer length returned", false);
            break;
         }
         case 45:
            info.length = this.packetReader.readUnsignedByte();
            info.precision = info.length << 1;
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = -2;
            info.typeName = "binary";
            break;
         case 47:
            info.length = info.precision = this.packetReader.readUnsignedByte();
            info.signed = false;
            info.searchable = 4;
            info.isLong = true;
            info.jdbcType = 1;
            info.typeName = "char";
            break;
         case 48:
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = -6;
            info.typeName = "tinyint";
            break;
         case 123:
            // 123 carries one extra byte, then shares the date handling.
            this.packetReader.readUnsignedByte();
            // falls through to DATE
         case 49:
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 91;
            info.length = 10;
            info.scale = 0;
            info.precision = 10;
            info.typeName = "date";
            break;
         case 50:
            info.precision = 1;
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = -7;
            info.typeName = "bit";
            break;
         case 52:
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 5;
            info.typeName = "smallint";
            break;
         case 56:
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 4;
            info.typeName = "int";
            break;
         case 58:
            info.precision = 19;
            info.length = 19;
            info.scale = 0;
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 93;
            info.typeName = "smalldatetime";
            break;
         case 59:
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 7;
            info.typeName = "real";
            break;
         case 60:
            info.precision = 21;
            info.length = 19;
            info.scale = 4;
            info.currency = true;
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 3;
            info.typeName = "money";
            break;
         case 61:
            info.precision = 23;
            info.length = 23;
            info.scale = 3;
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 93;
            info.typeName = "datetime";
            break;
         case 62:
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 6;
            info.typeName = "float";
            break;
         case 66:
            info.length = 19;
            info.scale = 0;
            info.precision = 19;
            info.jdbcType = -5;
            info.typeName = "unsigned int";
            info.signed = false;
            info.searchable = 4;
            break;
         case 106:
            // A discarded byte comes first, then length and scale. Precision is length + 1, plus 1
            // when scale is positive, plus 1 more when length equals scale. So length 10 with
            // scale 2 gives 12, and length 5 with scale 5 gives 8.
            this.packetReader.readUnsignedByte();
            info.length = this.packetReader.readUnsignedByte();
            info.scale = this.packetReader.readUnsignedByte();
            info.precision = info.length;
            info.precision++;
            if (info.scale > 0) {
               info.precision++;
            }

            if (info.length == info.scale) {
               info.precision++;
            }

            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 3;
            info.typeName = "decimal";
            break;
         case 108:
            this.packetReader.readUnsignedByte();
            info.length = this.packetReader.readUnsignedByte();
            info.scale = this.packetReader.readUnsignedByte();
            // User types 45, 46 and 43 report the value as unsigned int, unsigned bigint and
            // bigint; any other user type stays numeric.
            if (info.subType == 45) {
               info.jdbcType = -5;
               info.typeName = "unsigned int";
               info.signed = false;
            } else if (info.subType == 46) {
               info.jdbcType = 3;
               info.typeName = "unsigned bigint";
               info.signed = false;
            } else if (info.subType == 43) {
               info.jdbcType = -5;
               info.typeName = "bigint";
               info.signed = true;
            } else {
               info.jdbcType = 2;
               info.typeName = "numeric";
               info.signed = true;
            }

            // For example, length 10 with scale 0 gives 11, and length 10 with scale 3 gives 12.
            info.precision = 1 + info.length + (info.scale > 0 ? 1 : 0);
            info.searchable = 4;
            break;
         case 109: {
            // Size 4 is real and size 8 is float; any other size leaves the JDBC type unset.
            short size = this.packetReader.readUnsignedByte();
            info.signed = true;
            info.searchable = 4;
            if (size == 4) {
               info.jdbcType = 7;
               info.typeName = "real";
               break;
            }

            if (size == 8) {
               info.jdbcType = 6;
               info.typeName = "float";
            }

            break;
         }
         case 110: {
            // Size 4 is smallmoney; any other size is treated as money.
            short size = this.packetReader.readUnsignedByte();
            info.scale = 4;
            info.currency = true;
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 3;
            if (size == 4) {
               info.precision = 12;
               info.length = 10;
               info.typeName = "smallmoney";
               break;
            }

            info.precision = 21;
            info.length = 19;
            info.typeName = "money";
            break;
         }
         case 111: {
            // Size 4 is smalldatetime and size 8 is datetime; any other size leaves the name and
            // sizes unset.
            short size = this.packetReader.readUnsignedByte();
            info.signed = false;
            info.searchable = 4;
            info.jdbcType = 93;
            if (size == 4) {
               info.length = 19;
               info.scale = 0;
               info.precision = 19;
               info.typeName = "smalldatetime";
               break;
            }

            if (size == 8) {
               info.length = 23;
               info.scale = 3;
               info.precision = 23;
               info.typeName = "datetime";
            }

            break;
         }
         case 122:
            info.precision = 12;
            info.length = 10;
            info.scale = 4;
            info.currency = true;
            info.signed = true;
            info.searchable = 4;
            info.jdbcType = 3;
            info.typeName = "smallmoney";
            break;
         default: {
            // An unknown type stops parsing with 7013 and the type byte in hex, since its extra
            // bytes cannot be skipped.
            String[] args = new String[]{"0x" + ByteUtil.toHex(info.tdsType)};
            throw this.connection.exceptionFactory.createWithArgsDefault(7013, args);
         }
      }

      // Every format except RETURNVALUE ends with a locale string. A nonempty locale stores error
      // 7012, built with the locale text as its second argument, in pendingError, replacing any
      // earlier one; processResponse throws it later.
      if (token != -84) {
         short localeLength = this.packetReader.readUnsignedByte();
         if (localeLength > 0) {
            String locale = this.packetReader.readString(localeLength);
            this.pendingError = this.connection.exceptionFactory.createWithState(7012, locale);
         }
      }

      return info;
   }

   /**
    * Replaces the column list with the formats from a -18 or 97 token. A -18 token has a 2-byte
    * total length and only a base name per column. A 97 token has a 4-byte total length and name,
    * label, schema, table and base name. A column count of 0 returns early and leaves the previous
    * list, state and fetch position in place.
    */
   final void readColumnDescriptions(byte token) throws CodecException, SQLException {
      if (token == -18) {
         this.packetReader.readUnsignedShort();
      } else {
         this.packetReader.readUnsignedInt();
      }

      int columnCount = this.packetReader.readUnsignedShort();
      if (columnCount == 0) {
         return;
      }

      this.resultRows = new ColumnList();
      this.activeCount = -1;
      int keyColumn = -1;

      for(int index = 1; index <= columnCount; ++index) {
         ValueHolder column = new ValueHolder(((ProtocolBase)this.connection.connection).connection);
         if (token == -18) {
            // Names are decoded with the data transliterator, and the default codec is restored
            // before the binary type fields that follow.
            this.packetReader.setCodec(this.connection.dataTransliterator);
            column.baseName = this.packetReader.readString(this.packetReader.readUnsignedByte());
            column.name = column.baseName;
            this.packetReader.setCodec(this.connection.defaultTransliterator);
         } else {
            this.packetReader.setCodec(this.connection.dataTransliterator);
            column.name = this.packetReader.readString(this.packetReader.readUnsignedByte());
            column.label = this.packetReader.readString(this.packetReader.readUnsignedByte());
            column.schemaName = this.packetReader.readString(this.packetReader.readUnsignedByte());
            column.tableName = this.packetReader.readString(this.packetReader.readUnsignedByte());
            column.baseName = this.packetReader.readString(this.packetReader.readUnsignedByte());
            this.packetReader.setCodec(this.connection.defaultTransliterator);
         }

         // The type entry follows the names on the wire, so the names must be read first.
         TypeDescriptor info = this.readColumnInfo(token);
         column.isLong = info.isLong;
         column.currency = info.currency;
         column.signed = info.signed;
         column.searchable = info.searchable != 0;
         column.isLong = info.isLong;
         column.currency = info.currency;
         column.typeName = info.typeName;
         column.loadTypeInfo(info.jdbcType);
         // Precision, display size and scale are copied only for types TypeMapper says have a
         // precision, and for TIMESTAMP (93) and TIME (92); other types keep what loadTypeInfo
         // set.
         if (TypeMapper.hasPrecision(info.jdbcType) || info.jdbcType == 93 || info.jdbcType == 92) {
            column.precision = info.precision;
            column.displaySize = info.length;
            column.scale = info.scale;
         }

         // A text or image format's name replaces the table name read above.
         if (info.name != null && info.name.length() > 0) {
            column.tableName = info.name;
         }

         column.header = info;
         // Flag bits: 0x20 nullable, 0x40 key column, 0x02 carries key information without being a
         // key, 0x01 auto-increment.
         if ((info.flags & 32L) == 0L) {
            column.nullable = 0;
         } else {
            column.nullable = 1;
         }

         if ((info.flags & 64L) == 64L) {
            column.primaryKey = true;
            column.hasKeyInfo = true;
            keyColumn = index;
            // A key column's base name is cut at its first NUL character, and everything from that
            // character on is dropped.
            int terminator = column.baseName.indexOf(0);
            if (terminator != -1) {
               column.baseName = column.baseName.substring(0, terminator);
            }
         } else if ((info.flags & 2L) == 2L) {
            column.primaryKey = false;
            column.hasKeyInfo = true;
         } else {
            column.primaryKey = false;
            column.hasKeyInfo = false;
         }

         if ((info.flags & 1L) == 0L) {
            column.autoIncrement = false;
         } else {
            column.autoIncrement = true;
         }

         // An empty or missing name falls back to the base name.
         if (column.name == null || column.name.length() == 0) {
            column.name = column.baseName;
         }

         column.readOnly = false;
         column.writable = true;
         column.caseSensitive = false;
         this.resultRows.addColumn(column);
      }

      // New columns restart row decoding: no row has been seen yet and the row set is not
      // finished.
      this.state = 2;
      this.fetchState = 0;
      this.inRowFetch = false;
      // keyColumn holds the last column flagged as key, so only that column keeps hasKeyInfo.
      // Every other column's flag is cleared, including columns with bit 0x02 and earlier key
      // columns.
      if (keyColumn > 0) {
         for(int index = 1; index <= columnCount; ++index) {
            if (index != keyColumn) {
               ((ValueHolder)this.resultRows.getColumn(index)).hasKeyInfo = false;
            }
         }
      }
   }

   /**
    * TABNAME body, skipped by its unsigned 2-byte length.
    */
   final void skipTabName() throws CodecException, SQLException {
      int length = this.packetReader.readUnsignedShort();
      this.packetReader.skipBytes(length);
   }

   /**
    * COLINFO body, skipped by its unsigned 2-byte length.
    */
   final void skipColInfo() throws CodecException, SQLException {
      int length = this.packetReader.readUnsignedShort();
      this.packetReader.skipBytes(length);
   }

   /**
    * Body of the -82 token, skipped by its unsigned 2-byte length.
    */
   final void skipAltName() throws CodecException, SQLException {
      int length = this.packetReader.readUnsignedShort();
      this.packetReader.skipBytes(length);
   }

   /**
    * -87 uses a signed 2-byte length and 34 a 4-byte length.
    */
   final void skipOffset(byte token) throws CodecException, SQLException {
      int length;
      if (token == -87) {
         length = this.packetReader.readShort();
      } else {
         length = this.packetReader.readInt();
      }

      this.packetReader.skipBytes(length);
   }

   /**
    * Advances to the next row, returning true when a ROW token (-47) is found and false when the
    * row set ends. Formats and names in between are skipped, a message token is processed and ends
    * the row set, and a DONE or DONEINPROC records its count in errorFlag. Values of the new row
    * are not read here but decoded on demand by readRowData, which is why an unfinished previous
    * row is consumed first.
    */
   public boolean processRows(StatementContext context) throws SQLException {
      try {
         if (this.fetchState > 0) {
            // Finishes the previous row with columnIndex 0, which decodes the plain columns and
            // skips LOB data, so the stream reaches the next token.
            this.readRowData(0, -1);
         }

         byte token = this.packetReader.readByte();
         boolean reading = true;

         while(reading) {
            switch (token) {
               case -92:
                  this.skipTabName();
                  token = this.packetReader.readByte();
                  continue;
               case -91:
                  this.skipColInfo();
                  token = this.packetReader.readByte();
                  continue;
               case -89:
                  // ALTNAME (-89) inside a row stream is rejected with 7017.
                  throw this.connection.exceptionFactory.createWithCode(7017);
               case -87:
               case 34:
                  this.skipOffset(token);
                  token = this.packetReader.readByte();
                  continue;
               case -82:
                  this.skipAltName();
                  token = this.packetReader.readByte();
                  continue;
               case -47:
                  // rowsRead 0 means no column of this row has been consumed yet.
                  this.rowsRead = 0;
                  this.fetchState++;
                  this.inRowFetch = false;
                  return true;
               case -27:
                  // A message here may throw; if it only adds a warning, the row set is over.
                  this.processError(token, context);
                  reading = false;
                  continue;
               case -3:
               case -1: {
                  int status = this.packetReader.readUnsignedShort();
                  this.packetReader.readUnsignedShort();
                  this.errorFlag = this.packetReader.readInt();
                  // A cancel acknowledgement with requests outstanding is chained onto
                  // pendingError, the lock is released, and the error is thrown at once.
                  if ((status & 32) != 0 && this.connection.lock.getCount() > 0) {
                     this.pendingError = this.connection.exceptionFactory.chainWithState(this.pendingError, 1, 6078, "HY008");
                     this.connection.lock.release();
                     throw this.pendingError;
                  }

                  try {
                     // Probes for another byte and pushes it back. If none can be read,
                     // processResponse handles the end of input, which marks the response
                     // finished.
                     byte nextToken = this.packetReader.readByte();
                     this.packetReader.writeByte(nextToken);
                  } catch (CodecException e) {
                     this.processResponse(context);
                  }

                  reading = false;
                  continue;
               }
               // Any other token, including DONEPROC (-2), ends row reading with error 7002.
               default: {
                  String[] args = new String[]{this.getTokenName(token)};
                  throw this.connection.exceptionFactory.createWithArgsDefault(7002, args);
               }
            }
         }

         // Marks the row set finished, so drainRows does nothing more.
         this.inRowFetch = true;
         return false;
      } catch (CodecException e) {
         // A codec failure while reading rows ends the row set and is reported to the caller.
         this.inRowFetch = true;
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Decodes columns of the current row in stream order, from rowsRead + 1 through columnIndex, or
    * through the last column when columnIndex is 0. Columns already consumed return at once; the
    * stream cannot go back, so a column skipped on the way keeps whatever value the skip left.
    * Plain columns are decoded by readValue. Fetch-on-demand columns carry a text pointer and a
    * 4-byte length and are read directly, buffered in a LOB, or skipped.
    */
   public void readRowData(int columnIndex, int targetType) throws SQLException {
      try {
         // Example: with rowsRead 3, a request for column 2 returns at once, and a request for
         // column 5 decodes columns 4 and 5.
         if (0 < columnIndex && columnIndex <= this.rowsRead) {
            return;
         }

         int columnCount = this.resultRows.getCountByKind(0);
         int lastColumn = columnIndex == 0 ? columnCount : columnIndex;

         for(int index = this.rowsRead + 1; index <= lastColumn; ++index) {
            ValueHolder column = (ValueHolder)this.resultRows.getColumn(index);
            ColumnInfo meta = this.resultRows.getColumn(index);
            TypeDescriptor typeInfo = column.header;
            if (column.needsFetch()) {
               // A LOB finished in an earlier row is dropped so that a new one is created.
               if (column.endOfData) {
                  column.lobHandle = null;
               }

               column.endOfData = false;

               try {
                  // A zero-length text pointer means a null value with nothing more to read.
                  short textPointerLength = this.packetReader.readUnsignedByte();
                  if (textPointerLength == 0) {
                     column.value = null;
                  } else {
                     // skip the text pointer and its timestamp
                     this.packetReader.skipBytes(textPointerLength + 8);
                     // A length of -1 or 0 also yields null.
                     int length = this.packetReader.readInt();
                     if (length != -1 && length != 0) {
                        // -1: skip the data, 0: read it directly, >0: buffer it in a LOB of that size
                        int bufferSize;
                        // Draining (columnIndex 0) skips the data. A positive server capability
                        // buffers into a LOB of that size. Columns passed over on the way to the
                        // requested one are skipped, so they later read as null. The requested
                        // column is read directly unless targetType is 19 or 20, which buffer 2048
                        // bytes.
                        if (columnIndex == 0) {
                           bufferSize = -1;
                        } else if (this.connection.connection.serverCapability > 0) {
                           bufferSize = this.connection.connection.serverCapability;
                        } else if (index != columnIndex) {
                           bufferSize = -1;
                        } else if (targetType != 19 && targetType != 20) {
                           bufferSize = 0;
                        } else {
                           bufferSize = 2048;
                        }

                        if (bufferSize == -1) {
                           column.value = null;
                           this.packetReader.skipBytes(length);
                        } else if (bufferSize > 0) {
                           MemoryTempBuffer lob = column.createLob(bufferSize);
                           lob.clear();
                           // Binary data is copied as it is. Text (35) and unitext (-82) are
                           // decoded through the data or UCS-2 transliterator and written in
                           // 8192-byte chunks, each at the offset reached so far.
                           if (column.header.tdsType != 35 && column.header.tdsType != -82) {
                              lob.writeBytesAt(0L, this.packetReader.readBytes(length), 0, length);
                           } else {
                              int failed = 0;
                              Throwable failure = null;
                              long written = 0L;
                              int read = 0;
                              byte[] buffer = new byte[8192];
                              Transliterator codec;
                              if (column.header.tdsType == 35) {
                                 codec = this.connection.dataTransliterator;
                              } else {
                                 codec = this.connection.ucs2Transliterator;
                              }

                              InputStream stream = codec.newDecodingStream(this.packetReader.readStream(length), length);

                              // On a read or write failure, the rest of the stream is skipped
                              // before the error is reported, so the packet reader ends up after
                              // this value.
                              while(read != -1) {
                                 try {
                                    read = stream.read(buffer, 0, 8192);
                                    if (read != -1 && failed == 0) {
                                       written += (long)lob.writeBytesAt(written, buffer, 0, read);
                                    }
                                 } catch (Exception e) {
                                    try {
                                       stream.skip(length);
                                    } catch (Exception skipError) {
                                    }

                                    throw this.connection.exceptionFactory.translateException(e);
                                 }
                              }

                              if (failure != null) {
                                 throw failure;
                              }
                           }

                           // sourceType -1 marks the value as a LOB buffer.
                           column.value = lob;
                           column.sourceType = -1;
                        } else {
                           // Direct reads: text and unitext become a String when targetType is 15
                           // and a Reader otherwise; image becomes a byte array. The default codec
                           // is restored after text so that later columns decode normally.
                           switch (column.header.tdsType) {
                              case -82:
                              case 35:
                                 if (column.header.tdsType == 35) {
                                    this.packetReader.setCodec(this.connection.dataTransliterator);
                                 } else {
                                    this.packetReader.setCodec(this.connection.ucs2Transliterator);
                                 }

                                 if (targetType == 15) {
                                    column.value = this.packetReader.readString(length);
                                    column.sourceType = 15;
                                 } else {
                                    column.value = this.packetReader.readReader(length);
                                    column.sourceType = 18;
                                 }

                                 this.packetReader.setCodec(this.connection.defaultTransliterator);
                                 break;
                              case 34:
                                 column.value = this.packetReader.readBytes(length);
                                 column.sourceType = 14;
                                 break;
                              default:
                                 break;
                           }
                        }
                     } else {
                        column.value = null;
                     }
                  }
               } catch (CodecException e) {
                  throw this.connection.exceptionFactory.translateException(e);
               }
            } else {
               // Only the last column of this call gets the caller's target type; columns decoded
               // on the way get kind 0.
               if (lastColumn == this.rowsRead + 1) {
                  this.typeHolder[0] = targetType;
               } else {
                  this.typeHolder[0] = 0;
               }

               // readValue returns the value and leaves its kind in typeHolder[0], which setValue
               // stores together with it.
               column.setValue(this.readValue(this.typeHolder, (short)typeInfo.tdsType, typeInfo.subType, meta.displaySize, meta.scale), this.typeHolder[0]);
            }

            // Counted even when the data was skipped, so the column is never read again in this
            // row.
            ++this.rowsRead;
         }
      } catch (Throwable e) {
         // sneakyThrow rethrows whatever was raised above unchanged, without wrapping it in
         // another exception.
         throw sneakyThrow(e);
      }
   }

   /**
    * Appends count spaces; a count of 0 or less returns text unchanged. Example: "ab" with count 3
    * gives "ab" followed by three spaces.
    */
   final String padRight(String text, int count) {
      if (count > 0) {
         StringBuilder builder = new StringBuilder(count);

         for(; count > 0; --count) {
            builder.append(' ');
         }

         return text.concat(builder.toString());
      } else {
         return text;
      }
   }

   /**
    * Decodes one value of the given type from the stream and returns it, or null for a zero
    * length. kindHolder[0] is read once, where -999 requests raw char bytes, and then overwritten
    * with the kind of the produced value; the kind is set even when the value is null.
    * declaredLength is the column's display size or the parameter length and drives padding and
    * the 32-byte decimal layout. scale applies to money and decimal values.
    */
   final Object readValue(int[] kindHolder, short tdsType, int userType, int declaredLength, int scale) throws SQLException {
      try {
         Object value = null;
         switch (tdsType) {
            case -109: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               // Time values stay as raw bytes; the kind depends on mapTimeToTime.
               kindHolder[0] = this.connection.connection.mapTimeToTime ? 107 : 121;
               break;
            }
            case -81:
            case -31: {
               if (tdsType == -81) {
                  kindHolder[0] = 10;
               } else {
                  kindHolder[0] = 2;
               }

               // Long char and binary values have a 4-byte length; -1 or 0 yields null.
               int length = this.packetReader.readInt();
               if (length != -1 && length != 0) {
                  if (tdsType == -81) {
                     if (userType != 34 && userType != 35) {
                        this.packetReader.setCodec(this.connection.dataTransliterator);
                        value = this.packetReader.readString(length);
                        this.packetReader.setCodec(this.connection.defaultTransliterator);
                        break;
                     }

                     this.packetReader.setCodec(this.connection.ucs2Transliterator);
                     value = this.packetReader.readString(length);
                     this.packetReader.setCodec(this.connection.defaultTransliterator);
                     // Fixed unichar (user type 34) is padded to the declared character count:
                     // declared 10 with 8 bytes (4 characters) adds 6 spaces.
                     if (userType == 34) {
                        value = this.padRight((String)value, declaredLength - length / 2);
                     }

                     break;
                  }

                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               break;
            }
            case -73:
            case 65:
               // Unsigned 2-byte values are widened to Integer.
               value = new Integer(this.packetReader.readUnsignedShort());
               kindHolder[0] = 4;
               break;
            case -69: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               kindHolder[0] = 118;
               break;
            }
            case -68: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               kindHolder[0] = this.connection.connection.mapTimeToTime ? 119 : 120;
               break;
            }
            case -66:
            case 67: {
               // Eight bytes are read as an unsigned big-endian magnitude, held as a scale-0
               // BigDecimal. Bytes 00 to 00 ending in 01 give 1, and all 0xFF bytes give
               // 18446744073709551615.
               byte[] data = new byte[8];
               this.packetReader.readBytes(data, 0, 8);
               BigInteger integer = new BigInteger(1, data);
               value = new BigDecimal(integer, 0);
               kindHolder[0] = 8;
               break;
            }
            case -65:
            case 57:
               value = new Long(this.packetReader.readLong());
               kindHolder[0] = 5;
               break;
            case 37:
            case 45: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  byte[] data;
                  // Fixed binary (45) with padNullableBinary gets an array of the larger of the
                  // declared and actual lengths, with the extra bytes left zero. Declared 8 with
                  // length 3 gives 8 bytes, the last 5 zero.
                  if (tdsType == 45) {
                     int size;
                     if (this.connection.connection.padNullableBinary) {
                        size = declaredLength;
                        if (length > declaredLength) {
                           size = length;
                        }
                     } else {
                        size = length;
                     }

                     data = new byte[size];
                     this.packetReader.readBytes(data, 0, length);
                  } else {
                     data = new byte[length];
                     this.packetReader.readBytes(data, 0, length);
                  }

                  value = data;
               }

               kindHolder[0] = 2;
               break;
            }
            case 38:
               // The size byte chooses the width; a size of 0, or any other unexpected size,
               // leaves the value null.
               switch (this.packetReader.readUnsignedByte()) {
                  case 1:
                     value = new Short(this.packetReader.readUnsignedByte());
                     kindHolder[0] = 3;
                     break;
                  case 2:
                     value = new Short(this.packetReader.readShort());
                     kindHolder[0] = 3;
                     break;
                  case 4:
                     value = new Integer(this.packetReader.readInt());
                     kindHolder[0] = 4;
                     break;
                  case 8:
                     value = new Long(this.packetReader.readLong());
                     kindHolder[0] = 5;
                     break;
                  default:
                     kindHolder[0] = 3;
                     break;
               }

               break;
            case 39:
            case 47: {
               short length = this.packetReader.readUnsignedByte();
               // -999 asks for the raw bytes instead of a decoded string
               if (kindHolder[0] == -999) {
                  if (length != 0) {
                     byte[] data;
                     // Raw fixed-char (47) bytes are padded with spaces (byte 32) up to the
                     // declared length: declared 6 with length 2 adds 4 spaces.
                     if (tdsType == 47) {
                        data = new byte[declaredLength];
                        this.packetReader.readBytes(data, 0, length);

                        for(int position = length; position < declaredLength; ++position) {
                           data[position] = 32;
                        }
                     } else {
                        data = new byte[length];
                        this.packetReader.readBytes(data, 0, length);
                     }

                     value = data;
                  }

                  kindHolder[0] = 2;
                  break;
               }

               if (length != 0) {
                  this.packetReader.setCodec(this.connection.dataTransliterator);
                  value = this.packetReader.readString(length);
                  this.packetReader.setCodec(this.connection.defaultTransliterator);
                  if (tdsType == 47) {
                     // Fixed-char strings are padded the same way, so "ab" declared 5 gains three
                     // trailing spaces.
                     value = this.padRight((String)value, declaredLength - length);
                  }
               }

               kindHolder[0] = 10;
               break;
            }
            case 43:
            case 68:
               // Unsigned widths are widened: 1 byte to Short, 2 to Integer, 4 to Long, and 8 to
               // an unsigned BigDecimal.
               switch (this.packetReader.readUnsignedByte()) {
                  case 1:
                     value = new Short(this.packetReader.readUnsignedByte());
                     kindHolder[0] = 3;
                     break;
                  case 2:
                     value = new Integer(this.packetReader.readUnsignedShort());
                     kindHolder[0] = 4;
                     break;
                  case 4:
                     value = new Long(this.packetReader.readUnsignedInt());
                     kindHolder[0] = 5;
                     break;
                  case 8: {
                     byte[] data = new byte[8];
                     this.packetReader.readBytes(data, 0, 8);
                     BigInteger integer = new BigInteger(1, data);
                     value = new BigDecimal(integer, 0);
                     kindHolder[0] = 8;
                     break;
                  }
                  default:
                     kindHolder[0] = 3;
                     break;
               }

               break;
            case 48:
               value = new Short(this.packetReader.readUnsignedByte());
               kindHolder[0] = 3;
               break;
            case 49: {
               byte[] data = new byte[4];
               this.packetReader.readBytes(data, 0, 4);
               value = data;
               kindHolder[0] = 106;
               break;
            }
            case 50:
               value = new Boolean(this.packetReader.readByte() != 0);
               kindHolder[0] = 9;
               break;
            case 51: {
               byte[] data = new byte[4];
               this.packetReader.readBytes(data, 0, 4);
               value = data;
               kindHolder[0] = this.connection.connection.mapTimeToTime ? 107 : 121;
               break;
            }
            case 52:
               value = new Short(this.packetReader.readShort());
               kindHolder[0] = 3;
               break;
            case 56:
               value = new Integer(this.packetReader.readInt());
               kindHolder[0] = 4;
               break;
            case 58:
            case 61:
            case 111: {
               short length;
               // datetime (61) and smalldatetime (58) have fixed sizes of 8 and 4, while the
               // nullable form (111) reads its size byte. The kind follows the size, and a null
               // (size 0) picks its kind by user type 12.
               if (tdsType == 111) {
                  length = this.packetReader.readUnsignedByte();
               } else if (tdsType == 61) {
                  length = 8;
               } else {
                  length = 4;
               }

               if (length != 0) {
                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               if (length == 8) {
                  kindHolder[0] = 104;
                  break;
               }

               if (length == 4) {
                  kindHolder[0] = 105;
                  break;
               }

               if (userType == 12) {
                  kindHolder[0] = 104;
                  break;
               }

               kindHolder[0] = 105;
               break;
            }
            case 59: {
               float number = this.packetReader.readFloat();
               value = new Float(number);
               kindHolder[0] = 6;
               break;
            }
            case 60: {
               byte[] high = new byte[4];
               byte[] low = new byte[4];
               this.packetReader.readBytes(high, 0, 4);
               this.packetReader.readBytes(low, 0, 4);
               // money is sent as two 4-byte halves, high first. Joined, they form a signed 8-byte
               // integer scaled by scale, so an integer of 12345 with scale 4 is 1.2345.
               BigInteger integer = new BigInteger(ByteArrayUtil.concat(high, low));
               value = new BigDecimal(integer, scale);
               kindHolder[0] = 8;
               break;
            }
            case 62: {
               double number = this.packetReader.readDouble();
               value = new Double(number);
               kindHolder[0] = 7;
               break;
            }
            case 66:
               value = new Long(this.packetReader.readUnsignedInt());
               kindHolder[0] = 5;
               break;
            case 106:
            case 108: {
               // Decimal layout: a length byte that covers a sign byte (1 for negative) and a
               // big-endian magnitude. Example: length 3, sign 0 and bytes 01 00 give 256, which
               // scale 2 turns into 2.56.
               int length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  short sign = this.packetReader.readUnsignedByte();
                  // A 32-byte magnitude is read as two 16-byte halves, and only one half is used.
                  if (--length == 32) {
                     // Right after a PARAMFMT2 header the first half is used: as it is for
                     // declared length 38, in reverse byte order otherwise. The second half is
                     // skipped and the flag cleared, so only one value is read this way.
                     if (this.paramFmt2) {
                        byte[] data = new byte[16];
                        this.packetReader.readBytes(data, 0, 16);
                        if (declaredLength == 38) {
                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                           value = new BigDecimal(integer, scale);
                        } else {
                           byte[] reversed = new byte[16];

                           for(int position = 0; position < 16; ++position) {
                              reversed[position] = data[15 - position];
                           }

                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, reversed);
                           value = new BigDecimal(integer, scale);
                        }

                        this.packetReader.skipBytes(16);
                        this.paramFmt2 = false;
                     } else if (declaredLength == 38) {
                        byte[] data = new byte[16];
                        this.packetReader.readBytes(data, 0, 16);
                        boolean nonZero = false;

                        for(int position = 15; position >= 0; --position) {
                           if (data[position] != 0) {
                              nonZero = true;
                              break;
                           }
                        }

                        if (nonZero) {
                           this.packetReader.skipBytes(16);
                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                           value = new BigDecimal(integer, scale);
                        } else {
                           this.packetReader.readBytes(data, 0, 16);
                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                           value = new BigDecimal(integer, scale);
                        }
                     } else if (declaredLength < 38) {
                        byte[] data = new byte[16];
                        this.packetReader.readBytes(data, 0, 16);
                        boolean nonZero = false;

                        for(int position = 15; position >= 0; --position) {
                           if (data[position] != 0) {
                              nonZero = true;
                              break;
                           }
                        }

                        if (nonZero) {
                           this.packetReader.skipBytes(16);
                           byte[] reversed = new byte[16];

                           for(int position = 0; position < 16; ++position) {
                              reversed[position] = data[15 - position];
                           }

                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, reversed);
                           value = new BigDecimal(integer, scale);
                        } else {
                           this.packetReader.readBytes(data, 0, 16);
                           BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                           value = new BigDecimal(integer, scale);
                        }
                     } else {
                        byte[] data = new byte[length];
                        this.packetReader.readBytes(data, 0, length);
                        BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                        value = new BigDecimal(integer, scale);
                     }
                  } else {
                     byte[] data = new byte[length];
                     this.packetReader.readBytes(data, 0, length);
                     BigInteger integer = new BigInteger(sign == 1 ? -1 : 1, data);
                     value = new BigDecimal(integer, scale);
                  }
               }

               kindHolder[0] = 8;
               break;
            }
            case 109: {
               short length = this.packetReader.readUnsignedByte();
               // Size 4 gives a Float and size 8 a Double; any other size, including 0, leaves
               // null with the float kind.
               if (length == 4) {
                  float number = this.packetReader.readFloat();
                  value = new Float(number);
                  kindHolder[0] = 6;
                  break;
               }

               if (length == 8) {
                  double number = this.packetReader.readDouble();
                  value = new Double(number);
                  kindHolder[0] = 7;
                  break;
               }

               kindHolder[0] = 6;
               break;
            }
            case 110: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  BigInteger integer;
                  // Eight bytes are money in high and low halves, and four bytes are a signed
                  // smallmoney integer; both are scaled by scale.
                  if (length == 8) {
                     byte[] high = new byte[4];
                     byte[] low = new byte[4];
                     this.packetReader.readBytes(high, 0, 4);
                     this.packetReader.readBytes(low, 0, 4);
                     integer = new BigInteger(ByteArrayUtil.concat(high, low));
                  } else {
                     byte[] data = new byte[4];
                     this.packetReader.readBytes(data, 0, 4);
                     integer = new BigInteger(data);
                  }

                  value = new BigDecimal(integer, scale);
               }

               kindHolder[0] = 8;
               break;
            }
            case 122: {
               // Fixed smallmoney is a signed 4-byte integer scaled by scale.
               byte[] data = new byte[4];
               this.packetReader.readBytes(data, 0, 4);
               BigInteger integer = new BigInteger(data);
               value = new BigDecimal(integer, scale);
               kindHolder[0] = 8;
               break;
            }
            case 123: {
               short length = this.packetReader.readUnsignedByte();
               if (length != 0) {
                  byte[] data = new byte[length];
                  this.packetReader.readBytes(data, 0, length);
                  value = data;
               }

               kindHolder[0] = 106;
               break;
            }
            default: {
               // Unknown types raise 7013, since their size cannot be known.
               String[] args = new String[]{"0x" + ByteUtil.toHex((byte)tdsType)};
               throw this.connection.exceptionFactory.createWithArgsDefault(7013, args);
            }
         }

         return value;
      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Reads a PARAMFMT (-20) or PARAMFMT2 (32) header: a 2- or 4-byte length, a 2-byte parameter
    * count, then one format per parameter. The count goes into rowCount, and cachedParams gets
    * count + 1 slots so that 1-based indexes fit. Each format is stored on the parameter getParam
    * returns for its index: output parameters of the request receive formats in order, and extra
    * formats go to placeholders. readParamValues later decodes values with these formats.
    */
   final void readResultHeader(byte token) throws SQLException {
      try {
         switch (token) {
            case -20:
               this.packetReader.readShort();
               break;
            case 32:
               this.packetReader.readInt();
               // Makes the next 32-byte decimal read by readValue use the PARAMFMT2 layout.
               this.paramFmt2 = true;
               break;
            default:
               break;
         }

         this.rowCount = this.packetReader.readShort();
         this.cachedParams = new RpcParameter[this.rowCount + 1];

         for(int index = 1; index <= this.rowCount; ++index) {
            RpcParameter param = this.getParam(index);
            param.lobLocator = this.readColumnInfo(token);
         }

      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Reads a RETURNVALUE token: a 2-byte length, a format without a locale, and the value. The
    * value goes to the next parameter index after rowCount and is decoded with the format's length
    * and scale.
    */
   final void readReturnValue() throws SQLException {
      try {
         this.packetReader.readShort();
         // Output parameters of the request are matched first; past them, getParam uses
         // cachedParams, which only readResultHeader allocates.
         RpcParameter param = this.getParam(++this.rowCount);
         TypeDescriptor info = this.readColumnInfo((byte)-84);
         param.lobLocator = info;
         // -1 is not a raw-byte request, so char values come back as strings.
         this.typeHolder[0] = -1;
         param.value = this.readValue(this.typeHolder, (short)info.tdsType, info.subType, info.length, info.scale);
         param.valueKind = this.typeHolder[0];
      } catch (CodecException e) {
         throw this.connection.exceptionFactory.translateException(e);
      }
   }

   /**
    * Reads to the end of the row set, but only when column descriptions have been read and the
    * rows are not finished. Any exception stops the loop and is not reported, and inRowFetch is
    * cleared afterwards.
    */
   public void drainRows(StatementContext context) throws SQLException {
      if (this.state == 2 && !this.inRowFetch) {
         boolean more = true;

         while(more) {
            try {
               more = this.processRows(context);
            } catch (Exception e) {
               more = false;
            }
         }

         this.inRowFetch = false;
      }
   }

   /**
    * Fills each described parameter from a PARAMS token, in the order the formats were read.
    * Parameters whose descriptor has SQL type 998 or 999 ask readValue for raw bytes (-999), so
    * their char values arrive as byte arrays.
    */
   final void readParamValues() throws SQLException {
      for(int index = 1; index <= this.rowCount; ++index) {
         RpcParameter param = this.getParam(index);
         TypeDescriptor info = param.lobLocator;
         if (param.descriptor != null && (param.descriptor.sqlType == 998 || param.descriptor.sqlType == 999)) {
            this.typeHolder[0] = -999;
         } else {
            this.typeHolder[0] = 0;
         }

         param.value = this.readValue(this.typeHolder, (short)info.tdsType, info.subType, info.length, info.scale);
         param.valueKind = this.typeHolder[0];
      }

   }

   /**
    * Discards the rest of the current response after an error. The reader's input is drained,
    * under the cancel timeout when it applies as in switchDatabase. Outstanding cancels are then
    * drained, and this reader gives up the connection if it held it. Codec failures are swallowed,
    * except that code 1029 during the timed drain closes the socket and raises 6106 with state
    * 08S01.
    */
   public void resetAfterError() throws SQLException {
      try {
         this.timeout = this.connection.connection.getTimeoutSeconds();
         if (this.connection.connection.cancelTimeoutEnabled && this.timeout > 0 && (this.connection.lock.getCount() > 0 || this.connection.lock.inUse)) {
            int savedTimeout = 0;
            Socket socket = null;

            try {
               socket = this.connection.getSocket();
               savedTimeout = socket.getSoTimeout();
               socket.setSoTimeout(this.timeout * 1000);
               // setSoTimeout bounds how long each socket read during the drain may block.
               this.packetReader.drain();
            } catch (Exception e) {
               if (e instanceof CodecException) {
                  CodecException codecError = (CodecException)e;
                  if (codecError.getErrorCode() == 1029) {
                     try {
                        socket.close();
                     } catch (IOException closeError) {
                     }

                     throw this.connection.exceptionFactory.createWithState(6106, "08S01");
                  }

                  throw codecError;
               }
            } finally {
               try {
                  if (socket != null) {
                     socket.setSoTimeout(savedTimeout);
                  }
               } catch (SocketException e) {
               }

            }
         } else {
            this.packetReader.drain();
         }

         this.drainPending((StatementContext)null);
         // Gives up the connection only if this reader owns it.
         if (this.connection.activeReader == this.packetReader) {
            this.connection.activeReader = null;
         }
      } catch (CodecException e) {
      }

   }

   /**
    * Maps a token byte to its protocol name for error messages; unnamed bytes appear as 0x
    * followed by their hex value.
    */
   public String getTokenName(byte token) {
      switch (token) {
         case -92:
            return "TDS_TABNAME";
         case -91:
            return "TDS_COLINFO";
         case -89:
            return "TDS_ALTNAME";
         case -86:
            return "TDS_ERROR";
         case -85:
            return "TDS_INFO";
         case -84:
            return "TDS_RETURNVALUE";
         case -83:
            return "TDS_LOGINACK";
         case -47:
            return "TDS_ROW";
         case -45:
            return "TDS_ALTROW";
         case -41:
            return "TDS_PARAMS";
         case -29:
            return "TDS_ENVCHANGE";
         case -20:
            return "TDS_PARAMFMT";
         case -3:
            return "TDS_DONE";
         case -2:
            return "TDS_DONEPROC";
         case -1:
            return "TDS_DONEINPROC";
         case 32:
            return "TDS_PARAMFMT2";
         case 101:
            return "TDS_MSG";
         case 120:
            return "TDS_OFFSET";
         case 121:
            return "TDS_RETURNSTATUS";
         default:
            return "0x" + ByteUtil.toHex(token);
      }
   }

   /**
    * Appends the type name for a type byte and user type to buffer and returns the JDBC type,
    * following readColumnInfo but without reading the stream. No size is known here, so 38 is
    * always smallint, 43 and 68 are always unsigned smallint, and an unknown type reports varchar
    * (12).
    */
   public int getSqlTypeName(int tdsType, int userType, StringBuffer buffer) {
      switch (tdsType) {
         case -109:
         case 51:
            buffer.append("time");
            if (this.connection.connection.mapTimeToTime) {
               return 92;
            }

            return 93;
         case -82:
         case 34:
         case 35:
            if (tdsType == 34) {
               buffer.append("image");
               return -4;
            }

            if (tdsType == -82) {
               buffer.append("unitext");
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  return -1;
               }

               return -16;
            }

            buffer.append("text");
            return -1;
         case -81:
            if (userType == 1) {
               buffer.append("char");
               return 1;
            }

            if (userType == 2) {
               buffer.append("varchar");
               return 12;
            }

            if (userType == 25) {
               buffer.append("nvarchar");
               return 12;
            }

            buffer.append("text");
            return -1;
         case -73:
         case 65:
            buffer.append("unsigned smallint");
            return 4;
         case -69:
            buffer.append("bigdatetime");
            return 93;
         case -68:
            buffer.append("bigtime");
            if (this.connection.connection.mapTimeToTime) {
               return 92;
            }

            return 93;
         case -66:
         case 67:
            buffer.append("unsigned bigint");
            return 3;
         case -65:
         case 57:
            buffer.append("bigint");
            return -5;
         case -31:
            if (userType == 34) {
               buffer.append("unichar");
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  return 1;
               }

               return -15;
            }

            if (userType == 35) {
               buffer.append("univarchar");
               if (((ProtocolBase)this.connection.connection).connection.isUnicodeAsChar()) {
                  return 12;
               }

               return -9;
            }

            if (userType == 4) {
               buffer.append("varbinary");
               return -3;
            }

            if (userType == 3) {
               buffer.append("binary");
               return -2;
            }

            buffer.append("image");
            return -4;
         case 37:
            if (userType == 3) {
               buffer.append("binary");
               return -2;
            }

            buffer.append("varbinary");
            return -3;
         case 38:
            buffer.append("smallint");
            return 5;
         case 39:
            if (userType == 1) {
               buffer.append("char");
               return 1;
            }

            buffer.append("varchar");
            return 12;
         case 43:
         case 68:
            buffer.append("unsigned smallint");
            return 4;
         case 45:
            buffer.append("binary");
            return -2;
         case 47:
            buffer.append("char");
            return 1;
         case 48:
            buffer.append("tinyint");
            return -6;
         case 49:
         case 123:
            buffer.append("date");
            return 91;
         case 50:
            buffer.append("bit");
            return -7;
         case 52:
            buffer.append("smallint");
            return 5;
         case 55:
            buffer.append("decimal");
            return 3;
         case 56:
            buffer.append("int");
            return 4;
         case 58:
            buffer.append("smalldatetime");
            return 93;
         case 59:
            buffer.append("real");
            return 7;
         case 60:
            buffer.append("money");
            return 3;
         case 61:
            buffer.append("datetime");
            return 93;
         case 62:
            buffer.append("float");
            return 6;
         case 66:
            buffer.append("unsigned int");
            return -5;
         case 106:
            buffer.append("decimal");
            return 3;
         case 108:
            if (userType == 45) {
               buffer.append("unsigned int");
               return -5;
            }

            if (userType == 46) {
               buffer.append("unsigned bigint");
               return 3;
            }

            if (userType == 43) {
               buffer.append("bigint");
               return -5;
            }

            buffer.append("numeric");
            return 2;
         case 109:
            buffer.append("float");
            return 6;
         case 110:
            buffer.append("money");
            return 3;
         case 111:
            buffer.append("datetime");
            return 93;
         case 122:
            buffer.append("smallmoney");
            return 3;
         default:
            buffer.append("varchar");
            return 12;
      }
   }

   /**
    * Returns true only for the type bytes listed below; every other type, including int, money and
    * decimal, returns false.
    */
   public boolean isVariableWidth(int tdsType) {
      switch (tdsType) {
         case -69:
         case -68:
         case 34:
         case 35:
         case 37:
         case 39:
         case 45:
         case 47:
         case 51:
         case 58:
         case 61:
         case 111:
            return true;
         default:
            return false;
      }
   }

   /**
    * Reads and processes replies while connection.lock still has outstanding requests. Each token
    * is read after resetting the reader, under a temporary socket timeout. A codec failure marks
    * the lock in use, zeroes its count, restores the timeout and returns; a SocketException just
    * returns. A token that asks for more reading hands over to processResponse. An SQLException
    * whose state is not HY008 ends the loop by zeroing the count, while HY008 lets the loop go on.
    */
   public void drainPending(StatementContext context) {
      if (!this.flushed) {
         // Set before the loop, so a call reached again through processResponse on end of input
         // returns at once instead of starting a nested drain.
         this.flushed = true;
         int savedTimeout = 0;

         while(this.connection != null && this.connection.lock.getCount() > 0) {
            byte token;
            try {
               savedTimeout = this.connection.getSocket().getSoTimeout();
               // Each read waits at most 2000 ms, and the previous timeout is put back after the
               // read.
               this.connection.getSocket().setSoTimeout(2000);
               this.packetReader.reset();
               token = this.packetReader.readByte();
               this.connection.getSocket().setSoTimeout(savedTimeout);
            } catch (CodecException e) {
               this.connection.lock.inUse = true;
               this.connection.lock.setCount(0);

               try {
                  this.connection.getSocket().setSoTimeout(savedTimeout);
               } catch (SocketException socketError) {
               }

               // The guard is cleared on each exit so that a later call can drain again.
               this.flushed = false;
               return;
            } catch (SocketException e) {
               this.flushed = false;
               return;
            }

            try {
               if (this.processToken(token, context)) {
                  this.processResponse(context);
               }
            } catch (SQLException e) {
               if (!e.getSQLState().equals("HY008")) {
                  this.connection.lock.setCount(0);
                  this.connection.lock.inUse = true;
               }
            }
         }

         this.flushed = false;
      }
   }

   /**
    * Throws any Throwable without declaring it. T is inferred as an unchecked type at the call
    * site and the cast is erased, so the original exception object propagates unchanged. The
    * return type lets callers write throw sneakyThrow(e).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
