/*
 * Builds and drives the client side of a TDS login. The constructor first settles the security
 * mode; for Kerberos it creates a token transform used in later steps. cancelQuery then writes a
 * fixed-layout login record, a capability bitmap and, for Kerberos, an initial GSS message, and
 * flushes them as one request. Replies come back through processToken. There a 0xAD token with
 * type 0x07 goes to dispatchResponse, which answers a password, GSS or RSA challenge. Type 0x87
 * goes to processSecurityAck for the Kerberos round. Each of these handlers writes a reply,
 * flushes and calls processResponse again, so the exchange goes on until the server stops sending
 * such tokens.
 */
package macromedia.jdbc.sybase.tds;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.sql.SQLException;

import javax.crypto.Cipher;

import macromedia.jdbc.sybasebase.ConnectionProperties;
import macromedia.jdbc.sybasebase.ExceptionFactory;
import macromedia.jdbc.sybasebase.ProtocolBase;
import macromedia.jdbc.sybasebase.StatementContext;
import macromedia.sybaseutil.Base64;
import macromedia.sybaseutil.ByteArrayUtil;
import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.DataInputReader;
import macromedia.sybaseutil.DataOutputWriter;
import macromedia.sybaseutil.ProtocolTraceSockets;
import macromedia.sybaseutil.ConnectionFactory;
import macromedia.sybaseutil.NamedTransform;

import org.ietf.jgss.Oid;

/**
 * The per-connection state below holds the user name, the credentials, the latest security token
 * and the feature bitmaps; these are shared by the request writers and the reply handlers.
 */
public class LoginProtocol extends TdsResponseReader
{
	
	private static String footprint =
		"$Revision$";

	/**
	 * Set only by createSecurityContext during construction, and later read by writeLoginRecord to
	 * choose the security flag byte.
	 */
	boolean useKerberos = false;
	
	private String userName;
	private ConnectionProperties credentials;
	/**
	 * Compared exactly with "encryptPassword" in writeLoginRecord, but case-insensitively with
	 * "NTLM" and "Kerberos" in createSecurityContext.
	 */
	private String securityMode;
	/**
	 * Holds the latest output of securityContext.transform. sendGssAuthentication sets the first
	 * value, and processSecurityAck replaces it with the answer to the server's token.
	 */
	private byte publicKey[];
	
	/**
	 * Twelve bytes once writeCapabilities runs; feature numbers map onto it from the last byte
	 * backward, and a 0xE2 reply overwrites it with the server's answer.
	 */
	private byte requestFlags[] = null; // feature request
	private byte extendedFlags[] = null; // extended request

    /**
     * Both are taken from the fixed part of each 0xAD token in processToken.
     */
    public int statusCode;
    public int messageSize;

    /**
     * Non-null only in Kerberos mode; its presence is what makes cancelQuery send the GSS message.
     */
    NamedTransform securityContext;
    public ExceptionFactory errorFactory;

    /**
     * Set when a language override is written into the login record, and then used by
     * writeCapabilities to add the eight-byte extended container.
     */
    private boolean hasDatabaseName = false;

    /**
     * Constructs a new LoginProtocol.
     */
    public LoginProtocol(TdsSettings connection,
                         DataInputReader packetReader,
                         DataOutputWriter packetWriter,
                         ConnectionProperties credentials,
                         String userName,
                         String securityMode,
                         String serverName,
                         ExceptionFactory errorFactory) throws SQLException
    {
        // userName must be assigned before createSecurityContext runs, because non-Kerberos modes
        // reject an empty name and Kerberos mode blanks it.
        super(connection, packetReader, packetWriter, 2);

        this.userName = userName;
        this.credentials = credentials;
        this.securityMode = securityMode;
        this.errorFactory = errorFactory;
        
        try {
        	// An error from either NTLM mode or a missing user name is rethrown through
        	// errorFactory, so the object is never built in those cases.
        	this.securityContext = createSecurityContext(securityMode, serverName);
        }
        catch (SQLException sqlx) {
        	throw errorFactory.translateException(sqlx);
        }
        catch (CodecException codecx) {
        	throw errorFactory.translateException(codecx);
        }
    }

	/**
	 * Sends the login request, despite the method's name. It switches the database, selects the
	 * packet type held in mode, and writes the login record, then the capability token, then the
	 * GSS message when Kerberos is in use. It flushes everything as one request and resets the
	 * reader for the server's reply.
	 */
	@Override
	public void cancelQuery() throws SQLException {
		try
		{
            // Each write path here and in the reply handlers calls switchDatabase before writing
            // the next outgoing request.
            switchDatabase();
	        connection.setPacketType(mode);
			// writeLoginRecord must come first: it sets hasDatabaseName, which decides the length
			// and content of the capability token.
			writeLoginRecord();
			writeCapabilities();

			// write additional packets if using security
			if(this.securityContext != null) {
				this.sendGssAuthentication();
			}

			// The login record, capabilities and optional GSS message go out in a single flush, so
			// the server sees them as one request.
			packetWriter.flush();
			packetReader.reset();
		}
		catch (CodecException codx)
		{
			throw connection.exceptionFactory.translateException(codx);
		}
    }

    /**
     * Writes a message token followed by a five-parameter descriptor block and one row of values,
     * with the first security token from securityContext.transform(null) as the fourth value.
     */
    private final void sendGssAuthentication() throws CodecException {
    	// initial security token
    	this.publicKey = this.securityContext.transform(null);

    	// message part
        int length = 11;
        // This value fills the byte after the message token; the short written after the count is
        // the message id 11, which processSecurityAck expects to see echoed back.
        int messageType = 3;
        Oid oid = null;

        try {
        	oid = new Oid("1.2.840.113554.1.2.2");
	
	        packetWriter.writeByte(101); // 0
	        packetWriter.writeByte(messageType); // 1
	        packetWriter.writeByte(1); // 2
	        packetWriter.writeShort(length); // 3+4
	
	        // Each of the five descriptors has a name length 0, a status 0, a four-byte int 0, a
	        // type byte, a length and a locale byte 0.
	        packetWriter.writeByte(-20); // 5
	        
	        int paramLength = 3 + oid.toString().length() + this.publicKey.length + 1;
	        packetWriter.writeShort(50); // 6+7
	        packetWriter.writeShort(5); // 8+9
	        
	        packetWriter.writeByte(0); // 10
	        packetWriter.writeByte(0); // 11
	        packetWriter.writeInt(0); // 12-15
	
	        packetWriter.writeByte(38); // 16
	        packetWriter.writeByte(4); // 17
	        packetWriter.writeByte(0); // 18
	        packetWriter.writeByte(0); // 19
	        packetWriter.writeByte(0); // 20
	        packetWriter.writeInt(0); // 21-24

	        packetWriter.writeByte(38); // 25
	        packetWriter.writeByte(4); // 26
	        packetWriter.writeByte(0); // 27
	        packetWriter.writeByte(0); // 28
	        packetWriter.writeByte(0); // 29
	        packetWriter.writeInt(0); // 30-33

	        // Type 37 is the code the reply checks call VARBINARY: a one-byte maximum length, so
	        // its row value gets a one-byte length prefix.
	        packetWriter.writeByte(37); // 34
	        packetWriter.writeByte(255); // 35
	        packetWriter.writeByte(0); // 36
	        packetWriter.writeByte(0); // 37
	        packetWriter.writeByte(0); // 38
	        packetWriter.writeInt(0); // 39-42

	        // Type 0xE1 is the code the RSA check calls LONGBINARY: a four-byte maximum length, so
	        // its row value, the security token, gets a four-byte length prefix.
	        packetWriter.writeByte(-31); // 43
	        packetWriter.writeInt(Integer.MAX_VALUE); // 44-47
	        packetWriter.writeByte(0); // 48
	        packetWriter.writeByte(0); // 49
	        packetWriter.writeByte(0); // 50
	        packetWriter.writeInt(0); // 51-54

	        packetWriter.writeByte(38); // 55
	        packetWriter.writeByte(4); // 56
	        packetWriter.writeByte(0); // 57
	        packetWriter.writeByte(-41); // 58 0xD7
	        packetWriter.writeByte(4); // 59
	        packetWriter.writeInt(50); // 60 - 63

	        packetWriter.writeByte(4); // 64
	        packetWriter.writeInt(1); // 65-68
	    	
	        // write OID
	        byte oobob[] = new byte[] {6, 10, 43, 6, 1, 4, 1, (byte)135, 1, 4, 6, 6};
	        // Fourth descriptor's counterpart aside, this third row value is the fixed byte array,
	        // prefixed with its one-byte length to match the type 37 descriptor.
	        packetWriter.writeByte(oobob.length); // 69
	        packetWriter.writeBytes(oobob);
	
	        // security token
	        packetWriter.writeInt(this.publicKey.length);
	        // The token goes out with a four-byte length, so a token longer than 255 bytes still
	        // fits.
	        packetWriter.writeBytes(this.publicKey);
	
	        // Last row value: a four-byte int, matching the final descriptor of type 38 with
	        // length 4.
	        packetWriter.writeByte(4);
	        packetWriter.writeInt(2);
        }
        catch(CodecException x) {
        	throw x;
        }
        catch(Exception x) {
        	// Any other failure, such as from building the Oid, is turned into a CodecException
        	// with code 1026 so the caller sees one exception type.
        	throw new CodecException(1026, x.getMessage());
        }
    }

    /**
     * Writes the fixed-width login record field by field. Most text fields take 30 bytes,
     * zero-filled, followed by a length byte, so the server reads each at a fixed offset.
     */
    private final void writeLoginRecord() throws CodecException
    {
        int numBytes;

        // workstation name
        numBytes = connection.connection.clientHostName.length();
        // Longer names are cut to 30 characters and the length byte is written as 30; shorter ones
        // are padded with zeros.
        if (numBytes > 30)
        {
            String trunc = connection.connection.clientHostName.substring(0,
                                       30);
            packetWriter.writeString(trunc);
            packetWriter.writeByte(30);
        }
        else
        {
            // Example: a host name "client01" writes 8 bytes, then 22 zero bytes, then the length
            // byte 8, for 31 bytes in all.
            packetWriter.writeString(connection.connection.clientHostName);
            packetWriter.writeFill((byte)0,
                                             (30-numBytes));
            packetWriter.writeByte(numBytes);
        }
        
        // The 62 bytes named in the trace are the two 31-byte user name and password fields that
        // follow; the trace shows a placeholder in their place.
        if (connection.ownsSocket)
			ProtocolTraceSockets.traceReceive(connection.socket,
									connection.packetInput.getPosition(),
									62,
									"User Name & Password Omitted Here");

        // user name
        numBytes = packetWriter.writeString(userName);
        // The length byte here comes from the count writeString returns, not from the String
        // length.
        packetWriter.writeFill((byte)0, 30-numBytes);
        packetWriter.writeByte(numBytes);

        // A plain-text password is written only outside encryptPassword mode. In that mode the
        // field stays empty, and the password goes out later from processPasswordResponse or
        // processRsaResponse.
        if (this.credentials.hasPassword() && !securityMode.equals("encryptPassword"))
        {
            char [] password = credentials.getPassword2(); // plain text password

            numBytes = packetWriter.writeChars(password);
            // The char array from getPassword2 is zeroed once it has been written, so the plain
            // password does not stay in it.
            for (int i = 0; i < password.length; i++)
            	password[i] = 0;
            packetWriter.writeFill((byte)0, 30-numBytes);
            packetWriter.writeByte(numBytes);
        }
        else
        {
            // No password, or encrypted-password mode: 30 zero bytes and a length of 0 still fill
            // the field so later offsets stay fixed.
            packetWriter.writeFill((byte)0, 30);
            packetWriter.writeByte(0);
        }

        // application name
        numBytes = connection.connection.applicationName.length();
        if (numBytes > 30)
        {
            String trunc = connection.connection.applicationName.substring(0,
                                       30);
            packetWriter.writeString(trunc);
            packetWriter.writeByte(30);
        }
        else
        {
            packetWriter.writeString(connection.connection.applicationName);
            packetWriter.writeFill((byte)0,
                                             (30-numBytes));
            packetWriter.writeByte(numBytes);
        }

        packetWriter.writeByte(2);

        packetWriter.writeByte(0);

        packetWriter.writeByte(6);
        
        packetWriter.writeByte(4);

        packetWriter.writeByte(8);

        packetWriter.writeByte(1);

        packetWriter.writeByte(0);

        packetWriter.writeByte(0);

        packetWriter.writeByte(0);

        packetWriter.writeFill((byte)0, 4);

        packetWriter.writeFill((byte)0, 3);

        // server name
        numBytes = connection.connection.serverName.length();
        if (numBytes > 30)
        {
            String trunc = connection.connection.serverName.substring(0,
                                       30);
            packetWriter.writeString(trunc);
            packetWriter.writeByte(30);
        }
        else
        {
            packetWriter.writeString(connection.connection.serverName);
            packetWriter.writeFill((byte)0,
                                             (30-numBytes));
            packetWriter.writeByte(numBytes);
        }

        // primary (remote) server name
        numBytes = packetWriter.writeString("");
        // The remote server name is empty, so this writes 30 zero bytes and a length of 0.
        packetWriter.writeFill((byte)0, 30-numBytes);
        packetWriter.writeByte(numBytes);

        // A 255-byte zero block with a zero length byte keeps the fixed layout before the version
        // bytes.
        packetWriter.writeFill((byte)0, 255);
        packetWriter.writeByte(0);

        // protocol version
        byte [] fill = new byte[4];
        fill[0] = 5;
        fill[1] = 1;
        fill[2] = 0;
        fill[3] = 0;
        packetWriter.writeBytes(fill, 0, 4);

        // library name
        numBytes = packetWriter.writeString("JDBC");
        // "JDBC" takes 4 bytes here, then 6 zero bytes, then the length byte 4, which fills the
        // 10-byte library field.
        packetWriter.writeFill((byte)0, 10-numBytes);
        packetWriter.writeByte(numBytes);

        fill[0] = 0;
        fill[1] = 0;
        fill[2] = 0;
        fill[3] = 0;
        packetWriter.writeBytes(fill);

        packetWriter.writeByte(0);
        packetWriter.writeByte(12);

        packetWriter.writeByte(16);
        packetWriter.writeFill((byte)0,30);

        packetWriter.writeByte(0);

        packetWriter.writeByte(1);
        packetWriter.writeFill((byte)0,2);


        // The security flag byte is 16 for Kerberos, 0xa1 when the password is to be encrypted,
        // and 0 for plain login; useKerberos is already settled because the constructor ran
        // createSecurityContext.
        if(this.useKerberos)
        	packetWriter.writeByte(16);
        else if(this.securityMode.equals("encryptPassword"))
        	packetWriter.writeByte(-95);// 0xa1
        else
        	packetWriter.writeByte(0);

        packetWriter.writeByte(0);
        packetWriter.writeByte(1);
        packetWriter.writeFill((byte)0,6);


        packetWriter.writeFill((byte)0,2);

        // language
        String language = connection.connection.codePageOverride;
        // codePageOverride fills the language field; when it is null or empty, the field, its
        // length byte and the following byte are all zero.
        if (null == language || language.length() == 0)
        {
            packetWriter.writeFill((byte)0,30);
            packetWriter.writeByte(0);
            packetWriter.writeByte(0);
        }
        else
        {
            // A language being present is what makes writeCapabilities send the extended flag
            // container.
            this.hasDatabaseName = true;
            
            int length = packetWriter.writeString(language);
            packetWriter.writeFill((byte)0,30 - length);
            packetWriter.writeByte(length);
            packetWriter.writeByte(1);
        }

        // packet size
        String tmpStr = "512";

        // With no configured size the text "512" is sent. Example: packetSize2 4096 writes "4096",
        // 2 zero bytes and the length byte 4 into the 6-byte field.
        if (connection.connection.packetSize2 > 0)
            tmpStr = (new Integer(connection.connection.packetSize2)).toString();
        numBytes = packetWriter.writeString(tmpStr);
        packetWriter.writeFill((byte)0, 6 - numBytes);
        packetWriter.writeByte(numBytes);

        packetWriter.writeFill((byte)0, 4);
    }

	// ********************************************************************
    //       W R I T E   C A P A B I L I T I E S    F U N C T I O N
    // ********************************************************************

    private final void writeCapabilities()
    	throws CodecException
	{
        // Writes a 0xE2 token holding a 12-byte request bitmap and, when a language was set, an
        // 8-byte extended bitmap of zeros. It must follow writeLoginRecord.
        packetWriter.writeByte(-30); // 0xe2
        // A fresh array on each call; setFeatureBit below writes into it, and a later 0xE2 reply
        // overwrites it.
        this.requestFlags = new byte[12];

        // 14 is the type byte, the length byte and 12 flag bytes; 24 adds another type byte,
        // length byte and 8 flag bytes.
        if(this.hasDatabaseName)
            packetWriter.writeShort(24); // data length
        else
            packetWriter.writeShort(14); // data length
        packetWriter.writeByte(1);
        packetWriter.writeByte(12); // data length

        // Feature numbers must stay below 96, since setFeatureBit maps 12 bytes of 8 bits each.
        setFeatureBit(39, true);
        setFeatureBit(40, true);
        setFeatureBit(43, true);
        setFeatureBit(37, true);
        setFeatureBit(36, true);
        setFeatureBit(33, true);
        setFeatureBit(34, true);
        setFeatureBit(35, true);
        setFeatureBit(53, true);
        setFeatureBit(24, true);
        setFeatureBit(27, true);
        setFeatureBit(19, true);
        setFeatureBit(18, true);
        setFeatureBit(71, true);
        setFeatureBit(72, true);
        setFeatureBit(13, true);
        setFeatureBit(66, true);
        setFeatureBit(4, true);
        setFeatureBit(9, true);
        setFeatureBit(5, true);
        setFeatureBit(59, true);
        setFeatureBit(80, true);
        setFeatureBit(61, true);
        setFeatureBit(62, true);
        setFeatureBit(63, true);
        setFeatureBit(64, true);
        setFeatureBit(51, true);
        setFeatureBit(83, true);
        setFeatureBit(93, true);
        setFeatureBit(94, true);

        // Feature 79 is requested only when packetSize2 is 0, that is when the login record
        // carried the default "512".
        if (connection.connection.packetSize2 == 0) // only when no packet size is configured
        {
            setFeatureBit(79, true);
        }

        packetWriter.writeBytes(requestFlags);

		// extendedFlags stays null unless this branch runs, so later calls to setFeatureBit or
		// isFeatureBitSet with request false need a language override to have been set.
		if(this.hasDatabaseName) {
	        this.extendedFlags = new byte[8];

	        packetWriter.writeByte(2);
	        packetWriter.writeByte(8);

	        packetWriter.writeBytes(this.extendedFlags);
		}
	}

    /**
     * Handles a Kerberos reply of message id 11. It consumes the five-parameter descriptor block
     * and the row, and passes the server's token to securityContext.transform. It then writes a
     * reply in the same layout as sendGssAuthentication, carrying the new token, and reads the
     * next response.
     */
    final void processSecurityAck(StatementContext context)
    	throws SQLException
	{
	    try {
	        // The message header is the token byte 101, a status byte, a parameter count byte and
	        // a two-byte message id; any mismatch raises error 7008.
	        byte type = (byte) packetReader.readUnsignedByte();
			if(type != 101) {
				String args[] = {"Token " + getTokenName(type) + " not expected."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
			int status = packetReader.readUnsignedByte();
			int count = packetReader.readUnsignedByte();
			int messageId = packetReader.readUnsignedShort();
			if(messageId != 11) {
				String args[] = {"Type "+messageId+" not supported."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}

			if(count != 1) {
				String args[] = {"No parameters in TDS_MSG token."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}

			// process parameter header
			type = (byte) packetReader.readUnsignedByte();
			if(type != -20) {
				String args[] = {"Token " + getTokenName(type) + " not expected."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}

			// The parameter length is read but not used; the descriptors below are consumed one
			// field at a time instead.
			short paramLength = packetReader.readShort();
			count = packetReader.readShort();
			if(count != 5) {
				String args[] = {""+count+" is an unexpected number of parameters."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}

			// Each descriptor is two bytes, a four-byte int and a type byte, then a four-byte
			// length for type 0xE1 or a one-byte length otherwise, then one trailing byte; the
			// values are discarded.
			for(int i = 0; i < count; i++) {
				int dataType = packetReader.readByte() & 0xFF;
				int dataStatus = packetReader.readByte() & 0xFF;
				int value = packetReader.readInt();
				
				int dataLength = packetReader.readByte() & 0xFF;
				if(dataLength == 0xE1) {
					dataLength = packetReader.readInt();
				}
				else {
					dataLength = packetReader.readByte() & 0xFF;
				}
				packetReader.readByte();
			}

			// The row mirrors the one sendGssAuthentication writes: a length byte with a four-byte
			// value, twice, then a one-byte-length message and a four-byte-length token.
			byte token = (byte) packetReader.readUnsignedByte();
			if(token != -41) {
				String args[] = {"Token " + getTokenName(token) + " not expected."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
			int numargs = packetReader.readByte();
			messageId = packetReader.readInt();
			int dataType = packetReader.readByte();
			int dataLength = packetReader.readInt();
			byte[] msg = new byte[packetReader.readByte() & 0xFF];
			packetReader.readBytes(msg, 0, msg.length);

			// readLengthBytes rejects a negative length, and it reads large lengths in chunks.
			int status1length = packetReader.readInt();
			byte[] status1ams = readLengthBytes(status1length);
			boolean publicKeyPresent = true;
			// publicKeyPresent is fixed at true here, so the token always goes through transform
			// and the closing value written below is 2.
			if(publicKeyPresent)
				this.publicKey = this.securityContext.transform(status1ams);

			packetReader.readByte();
			packetReader.readInt();

			// A following 0xFD byte is skipped together with its 8 bytes, which are a two-byte
			// status, a two-byte command and a four-byte count, as processToken reads them.
			if(packetReader.readByte() == -3)
				packetReader.skipBytes(8);
			
			this.switchDatabase();

	    	// message part
	        int length = 11;
	        // The reply reuses message id 11 and the same descriptor block as the first GSS
	        // message.
	        int messageType = 3;
	
            packetWriter.writeByte(101); // 0
            packetWriter.writeByte(messageType); // 1
            packetWriter.writeByte(1); // 2
            packetWriter.writeShort(length); // 3+4
    
            packetWriter.writeByte(-20); // 5
            packetWriter.writeShort(50); // 6+7
            packetWriter.writeShort(5); // 8+9
    
            packetWriter.writeByte(0); // 10
            packetWriter.writeByte(0); // 11
            packetWriter.writeInt(0); // 12-15

            packetWriter.writeByte(38); // 16
            packetWriter.writeByte(4); // 17
            packetWriter.writeByte(0); // 18
            packetWriter.writeByte(0); // 19
            packetWriter.writeByte(0); // 20
            packetWriter.writeInt(0); // 21-24

            packetWriter.writeByte(38); // 25
            packetWriter.writeByte(4); // 26
            packetWriter.writeByte(0); // 27
            packetWriter.writeByte(0); // 28
            packetWriter.writeByte(0); // 29
            packetWriter.writeInt(0); // 30-33

            packetWriter.writeByte(37); // 34
            packetWriter.writeByte(255); // 35
            packetWriter.writeByte(0); // 36
            packetWriter.writeByte(0); // 37
            packetWriter.writeByte(0); // 38
            packetWriter.writeInt(0); // 39-42

            packetWriter.writeByte(-31); // 43
            packetWriter.writeInt(Integer.MAX_VALUE); // 44-47
            packetWriter.writeByte(0); // 48
            packetWriter.writeByte(0); // 49
            packetWriter.writeByte(0); // 50
            packetWriter.writeInt(0); // 51-54

            packetWriter.writeByte(38); // 55
            packetWriter.writeByte(4); // 56
            packetWriter.writeByte(0); // 57
            packetWriter.writeByte(-41); // 58 0xD7
            packetWriter.writeByte(4); // 59
            packetWriter.writeInt(50); // 60 - 63

            packetWriter.writeByte(4); // 64
            packetWriter.writeInt(1); // 65-68
    
            // echo the message received from the server
            packetWriter.writeByte(msg.length); // 69
            packetWriter.writeBytes(msg);
    
            // A null token from transform is written as length 0.
            packetWriter.writeInt(this.publicKey == null ? 0 : this.publicKey.length);
            packetWriter.writeBytes(this.publicKey);
    
            packetWriter.writeByte(4);
            if(publicKeyPresent)
            	packetWriter.writeInt(2);
            else
            	packetWriter.writeInt(1);

			// The reply is flushed and the reader reset before processResponse reads the server's
			// next tokens.
			packetWriter.flush();
			packetReader.reset();
			
			processResponse(context);
		}
		catch (CodecException codx) {
			throw this.connection.exceptionFactory.translateException(codx);
		}
	}

	/**
	 * Reads the message header that follows a 0xAD token of type 0x07 and chooses the challenge
	 * handler from the message id. Ids 1, 12, 14 and 30 are handled; any other raises error 7008.
	 */
	final void dispatchResponse(StatementContext context) throws SQLException
	{
		try {
	        byte type = (byte) packetReader.readUnsignedByte();
			if(type != 101) {
				String args[] = {"Token " + getTokenName(type) + " not expected."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
			int status = packetReader.readUnsignedByte();
			int count = packetReader.readUnsignedByte();
			int messageId = packetReader.readUnsignedShort();

			// Ids 14 and 30 share one handler, which uses the id to choose between the plain and
			// the extended RSA layout.
			switch(messageId) {
				case 1:
					this.processPasswordResponse(context, count, status);
					break;
				case 12:
					this.processGssResponse(context, count, status);
					break;
				case 14:
					this.processRsaResponse(context, count, status, messageId);
					break;
				case 30:
					this.processRsaResponse(context, count, status, messageId);
					break;
				default:
					{
						String args[] = {"Type "+messageId+" not supported."};
						throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
					}
			}
		}
		catch (CodecException codx) {
			throw this.connection.exceptionFactory.translateException(codx);
		}
	}

	/**
	 * Answers a GSS challenge: it checks a single VARBINARY parameter, reads its one-byte-length
	 * value and the 0xFD trailer, and then sends back the same descriptor and value under message
	 * id 12.
	 */
	private final void processGssResponse(StatementContext context, int count, int status)
		throws CodecException, SQLException
	{
		// process parameter header
		if(count != 1) {
			String args[] = {"No parameters in TDS_MSG token."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		byte token = (byte) packetReader.readUnsignedByte();
		if(token != -20) {
			String args[] = {"Token " + getTokenName(token) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		short paramLength = packetReader.readShort();
		count = packetReader.readShort();
		if(count != 1) {
			String args[] = {""+count+" is an unexpected number of parameters."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		// paramLength includes the two-byte parameter count already read, which is why two is
		// subtracted before copying the descriptor bytes.
		byte var[] = new byte[paramLength - 2];
		packetReader.readBytes(var, 0, paramLength - 2);

		// The type byte sits after the name-length byte, the name, a status byte and a four-byte
		// int, so its index is 6 plus the name length; with an empty name that is index 6.
		if(var[6 + var[0]] != 37) {
			String args[] = {"Parameter type is not TDS_VARBINARY."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		byte type = (byte) packetReader.readUnsignedByte();
		if(type != -41) {
			String args[] = {"Token " + getTokenName(type) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		// The value length is a single unsigned byte, so the value can be 0 to 255 bytes.
		int dataLength = packetReader.readByte() & 0xFF;

		byte data[] = new byte[dataLength];
		packetReader.readBytes(data, 0, dataLength);

		byte donetype = (byte) packetReader.readUnsignedByte();
		if(donetype != -3) {
			String args[] = {"Token " + getTokenName(donetype) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		// These 8 bytes are the 0xFD token's status, command and count, read but not kept.
		packetReader.skipBytes(8);

		this.switchDatabase();
		// Packet type 15 is set before every challenge reply, whereas the initial login in
		// cancelQuery uses mode.
		this.connection.setPacketType(15);

        // The status byte of the challenge is echoed and the message id becomes 12; the descriptor
        // and data are sent back exactly as received.
        packetWriter.writeByte(101); // 0
        packetWriter.writeByte(status); // 1
        packetWriter.writeByte(1); // 2
        packetWriter.writeShort(12); // 3+4

        packetWriter.writeByte(-20); // 5
		packetWriter.writeShort(paramLength); // 6+7
        packetWriter.writeShort(count); // 8+9

        packetWriter.writeBytes(var, 0, paramLength - 2);

        packetWriter.writeByte(-41);
        packetWriter.writeByte(dataLength);
        packetWriter.writeBytes(data, 0, dataLength);

		packetWriter.flush();
		packetReader.reset();
	
		// The server's answer is read through processResponse, which can lead back into
		// processToken for a further round.
		processResponse(context);
	}

	/**
	 * Answers a salted-password challenge of message id 1. It reads one VARBINARY parameter and
	 * its value, has PasswordEncryptor combine that value with the password, and sends two
	 * messages: id 2 with the scrambled bytes, then id 3 with an empty value and a zero fill.
	 */
	private final void processPasswordResponse(StatementContext context, int count, int status)
		throws CodecException, SQLException
	{
		int length;

		// process parameter header

		if(count != 1) {
			String args[] = {"Status 1 is missing."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		byte token = (byte) packetReader.readUnsignedByte();
		if(token != -20) {
			String args[] = {"Token " + getTokenName(token) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		short paramLength = packetReader.readShort();
		count = packetReader.readShort();
		if(count != 1) {
			String args[] = {""+count+" is an unexpected number of parameters."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		// Despite its name, this array holds the raw parameter descriptor bytes, which are later
		// copied into both outgoing messages.
		byte salt[] = new byte[paramLength - 2];
		packetReader.readBytes(salt, 0, paramLength - 2);

		// The same index rule as in processGssResponse: 6 plus the name length locates the type
		// byte.
		if(salt[6 + salt[0]] != 37) {
			String args[] = {"Parameter type is not TDS_VARBINARY."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		byte type = (byte) packetReader.readUnsignedByte();
		if(type != -41) {
			String args[] = {"Token " + getTokenName(type) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		// The value the server sent, one byte of length and up to 255 bytes, is the input given to
		// PasswordEncryptor.
		length = (0xFF & packetReader.readByte());
		byte pwd[] = new byte[length];
		packetReader.readBytes(pwd, 0, length);

		byte donetype = (byte) packetReader.readUnsignedByte();
		if(donetype != -3) {
			String args[] = {"Token " + getTokenName(donetype) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		byte scrambledPassword[];
		// Unlike in writeLoginRecord, this password array is not cleared after use.
		char password[] = credentials.getPassword2();

		try {
			// Any failure in PasswordEncryptor becomes error 7008 carrying the original message.
			scrambledPassword = PasswordEncryptor.encrypt(pwd, password);
		}
		catch(Exception x) {
			throw this.connection.exceptionFactory.createWithState(7008, x.getMessage());
		}

		// The 0xFD trailer's 8 bytes are skipped only after encryption has succeeded.
		packetReader.skipBytes(8);

		this.switchDatabase();
		this.connection.setPacketType(15);

		// first message: salt and scrambled password
		int paramLength1 = 2 + salt.length;
		// Example: a 9-byte descriptor and a 16-byte scrambled result give paramLength1 11,
		// optLength1 14, valueLength1 17 and messageLength1 3 + 14 + 19 = 36.
		int optLength1 = 3 + paramLength1;
		int valueLength1 = scrambledPassword.length + 1;
		int messageLength1 = 3 + optLength1 + (1 + (1 + valueLength1));
		packetWriter.writeByte(101); // 0
		packetWriter.writeByte(messageLength1); // 1
        packetWriter.writeByte(1); // 2
        packetWriter.writeShort(2); // 3+4

        packetWriter.writeByte(-20); // 5
        packetWriter.writeShort(paramLength1); // 6+7
        packetWriter.writeShort(1); // 8+9

        packetWriter.writeBytes(salt, 0, salt.length);

        packetWriter.writeByte(-41);
        packetWriter.writeByte(valueLength1);
        packetWriter.writeBytes(scrambledPassword);
        // This trailing length byte is the extra byte counted in valueLength1, so the declared
        // value length is the scrambled length plus one.
        packetWriter.writeByte(password.length);

        // second message: empty value followed by zero fill
        byte typedata[] = new byte[]{0,0,0,0,0,0,39,(byte)255,0};
        // The second message carries two descriptors: the fixed 9-byte one here and the received
        // one, so its parameter length is 2 + 9 + the received length.
        int paramLength2 = 2 + typedata.length + salt.length;
        int optLength2 = 3 + paramLength2;
        int emptyLength = 0;
        int valueLength2 = scrambledPassword.length + 1;
        // With a 9-byte received descriptor and a 16-byte scrambled result this gives paramLength2
        // 20, optLength2 23, valueLength2 17 and messageLength2 3 + 23 + 20 = 46.
        int messageLength2 = 3 + optLength2 + (1 + (1 + emptyLength + 1 + valueLength2));
        packetWriter.writeByte(101);
        packetWriter.writeByte(messageLength2);
        packetWriter.writeByte(1);
        packetWriter.writeShort(3);

        packetWriter.writeByte(-20);
        packetWriter.writeShort(paramLength2);
        packetWriter.writeShort(2);
        packetWriter.writeBytes(typedata, 0, typedata.length);
        packetWriter.writeBytes(salt, 0, salt.length);

        packetWriter.writeByte(-41);
        packetWriter.writeByte(emptyLength);
        packetWriter.writeByte(valueLength2);
        // The second value has the same declared length as the scrambled password but holds only
        // zero bytes.
        packetWriter.writeFill((byte)0, valueLength2);

        // This single byte closes the request and is written without any further fields.
        packetWriter.writeByte(-3);

        packetWriter.flush();
		packetReader.reset();
	
		processResponse(context);
	}

    /**
     * Answers an RSA challenge of message id 14 or 30. It checks the parameter types, extracts a
     * Base64 DER public key, and encrypts the password with RSA OAEP; id 30 first prefixes the
     * password with a server-sent value. It then sends the ciphertext in two messages.
     */
    private final void processRsaResponse(StatementContext context, int count, int status, int messageId)
    	throws CodecException, SQLException
    {    	
    	if(count != 1) {
			String args[] = {"Status 1 is missing."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

    	boolean extendedMode = false;

		// Message id 30 is the extended layout with three parameters and four-byte lengths;
		// message id 14 has two parameters and one-byte lengths.
		switch(messageId) {
			case 14:
				break;
			case 30:
				extendedMode = true;
				break;
			default:
				{
					String args[] = {"Unexpected MsgID '"+messageId+"'."};
					throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
				}
		}
    	
    	// process parameter header
		byte token = (byte) packetReader.readUnsignedByte();
		if(token != -20) {
			String args[] = {"Token " + getTokenName(token) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		short paramLength = packetReader.readShort();
		count = packetReader.readShort();

		// The parameter count must be 3 in extended mode and 2 otherwise; any other count is
		// rejected before the descriptors are parsed.
		if(count != (extendedMode ? 3 : 2) ) {
			String args[] = {""+count+" is an unexpected number of parameters."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		// The descriptor bytes are copied whole so the type checks below can index into them.
		byte typedata[] = new byte[paramLength - 2];
		packetReader.readBytes(typedata, 0, paramLength - 2);
		
		// examine the type information headers
		
		// public key index
		int offset = 6+typedata[0];
		// The first parameter must be type 56, which the code names INT4; with an empty name its
		// type byte sits at index 6.
		if(typedata[offset] != 56) {
			String args[] = {"Parameter type is not TDS_INT4."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}
		
		// extended mode carries an additional unencrypted value
		if(extendedMode) {
			// From an INT4 type byte, the length and locale bytes bring the next descriptor to
			// offset + 2; its type then sits 6 plus its name length further on. With empty names:
			// 6, then 14.
			offset = offset + 2 + 6 + typedata[offset + 2];

			if(typedata[offset] != -31) {
				String args[] = {"Parameter type is not TDS_LONGBINARY."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
		
			// A LONGBINARY descriptor carries a four-byte length and a locale byte, so the next
			// descriptor starts at offset + 6 and its type sits at offset + 12 + name length; with
			// empty names, 14 leads to 26.
			if(typedata[offset + 2 + 10 + typedata[offset + 6]] != -31) {
				String args[] = {"Parameter type is not TDS_LONGBINARY."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
		}
		else {
			// In the plain layout the second parameter must be type 37, which the code names
			// VARBINARY, and no third parameter follows.
			offset = offset + 2 + 6 + typedata[offset + 2];

			if(typedata[offset] != 37) {
				String args[] = {"Parameter type is not TDS_VARBINARY."};
				throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
			}
		}

		// get the RSA public key

		byte type = (byte) packetReader.readUnsignedByte();
		if(type != -41) {
			String args[] = {"Token " + getTokenName(type) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		// The first row value, the four-byte key index, is read but not used further.
		int rsaIndex = packetReader.readInt();
		int rsaLength;
		if(extendedMode) {
			rsaLength = packetReader.readInt();
		}
		else {
			rsaLength = (0xFF & packetReader.readByte());
		}

		// The key value is cut by 31 bytes at each end before decoding, so it must be at least 62
		// bytes long.
		int rsaLengthPrefix = 31;

		// Example: a length of 300 skips 31 bytes, keeps 238 for decoding and skips the last 31; a
		// length of 61 is rejected with error 7008.
		if(rsaLength < (rsaLengthPrefix << 1)) {
			String args[] = {"Invalid length " + rsaLength + "."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		packetReader.skipBytes(rsaLengthPrefix);
		byte rsaFullData[] = readLengthBytes(rsaLength - (rsaLengthPrefix << 1)); // strip prefix and suffix
		packetReader.skipBytes(rsaLengthPrefix);

		// The kept bytes are Base64 text, possibly with line breaks; decoding yields the DER form
		// of the key.
		byte rsaValueDecoded[] = decodeBase64(rsaFullData);

		// unencrypted value, only sent in extended mode
		byte untaintedRandom[] = null;
		// Only extended mode has the third value, read with a four-byte length; it is placed
		// before the password in the encrypted plaintext.
		if(extendedMode) {
			int randomLength = packetReader.readInt();
			untaintedRandom = readLengthBytes(randomLength);
		}

		byte donetype = (byte) packetReader.readUnsignedByte();
		if(donetype != -3) {
			String args[] = {"Token " + getTokenName(donetype) + " not expected."};
			throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
		}

		// The 0xFD token's 8 trailing bytes are skipped, as in the other challenge handlers.
		packetReader.skipBytes(8);

		PublicKey publicKey;
		BigInteger n,e;
		byte encryptedPassword[];

		char password[] = credentials.getPassword2();
		// The password is encoded with the platform default charset, so the encrypted bytes depend
		// on the JVM's default encoding.
		byte passwordPlain[] = new String(password).getBytes();

		try {
			// parse the DER encoded modulus and exponent
			int skip = 0;
			// Parses a DER SEQUENCE of two INTEGERs, the modulus and then the exponent; a wrong
			// tag or a short array lands in the catch below as error 7008.
			if ((rsaValueDecoded[skip++] & 0xFF) != 0x30)
				throw new Exception("Expected an ASN.1 SEQUENCE tag.");
			int lengthFirst = rsaValueDecoded[skip++] & 0xFF;
			int lengthFirstShort = lengthFirst & 0x7F;
			// The sequence length is not needed. A short-form byte below 0x80 is skipped on its
			// own, and for the long form 0x8N the N length bytes after it are skipped as well.
			skip += lengthFirst == lengthFirstShort ? 0 : lengthFirstShort;

			if ((rsaValueDecoded[skip++] & 0xFF) != 0x02)
				throw new Exception("Expected an ASN.1 INTEGER tag.");
			int lengthSecond = rsaValueDecoded[skip++] & 0xFF;
			int lengthSecondShort = lengthSecond & 0x7F;
			// The long-form length bytes are added up big-endian. Example: 0x82 0x01 0x01 gives a
			// length of 257.
			if (lengthSecond != lengthSecondShort) {
				lengthSecond = 0;
				for (int i = 0; i < lengthSecondShort; ++i) {
					int lengthTemp = rsaValueDecoded[skip++]  & 0xFF;
					lengthSecond = (lengthSecond << 8) + lengthTemp;
				}
			}
			// BigInteger reads the bytes as two's complement, so a leading zero byte in the DER
			// value keeps a modulus with its top bit set positive.
			n = new BigInteger(ByteArrayUtil.copyRange(rsaValueDecoded, skip, lengthSecond));

			skip += lengthSecond;

			if ((rsaValueDecoded[skip++] & 0xFF) != 0x02)
				throw new Exception("Expected an ASN.1 INTEGER tag.");
			int lengthThird = rsaValueDecoded[skip++] & 0xFF;
			int lengthThirdShort = lengthThird & 0x7F;
			if (lengthThird != lengthThirdShort) {
				lengthThird = 0;
				for (int i = 0; i < lengthThirdShort; ++i) {
					int lengthTemp = rsaValueDecoded[skip++]  & 0xFF;
					lengthThird = (lengthThird << 8) + lengthTemp;
				}
			}
			// The exponent's length uses the same short-form and long-form rules as the modulus.
			e = new BigInteger(ByteArrayUtil.copyRange(rsaValueDecoded, skip, lengthThird));

			RSAPublicKeySpec rsaPublicKey = new RSAPublicKeySpec(n, e);
			// KeyFactory and Cipher are the standard Java security providers; any error from them,
			// such as a missing algorithm, is caught below.
			publicKey = KeyFactory.getInstance("RSA").generatePublic(rsaPublicKey);

			// The password is encrypted with OAEP using SHA-1 and MGF1 padding, and the whole
			// plaintext has to fit in one RSA block.
			Cipher cipherEngine = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
    		cipherEngine.init(Cipher.ENCRYPT_MODE, publicKey);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// In extended mode the server's value comes first and the password bytes follow in the
			// same plaintext.
			if(extendedMode) {
				baos.write(untaintedRandom);
			}
			baos.write(passwordPlain);
    		encryptedPassword = cipherEngine.doFinal(baos.toByteArray());
    	}
    	catch (Exception x) {
    		// Every parsing or encryption failure becomes error 7008 carrying the exception's
    		// message.
    		String args[] = {x.getMessage()};
    		throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
    	}

		this.switchDatabase();
		this.connection.setPacketType(15);

		byte typedata1[];

		// The value descriptor's type byte is 0xE1 in extended mode, matching the four-byte length
		// written below. Otherwise it is 37, matching the one-byte length.
		if(extendedMode)
			typedata1 = new byte[]{0,0,0,0,0,0,(byte)225,(byte)255,(byte)255,(byte)255,(byte)127,0};
		else
			typedata1 = new byte[]{0,0,0,0,0,0,(byte)37,(byte)255,0};
		
		// The second message's leading descriptor differs from the others only in its second byte,
		// 32.
		byte typedata2[] = new byte[]{0,32,0,0,0,0,(byte)39,(byte)255,0};

		int messageCount = 3;
		packetWriter.writeByte(101); // 0
		packetWriter.writeByte(messageCount); // 1
        packetWriter.writeByte(1); // 2
        // The first message's id is 31 in extended mode and 15 otherwise.
        packetWriter.writeShort(extendedMode ? 31 : 15); // 3+4 0x1f or 0xf

// APDU #1

        paramLength = 2; // base size does not include parameter type data
        // Parameter length is the two-byte count plus one descriptor: 14 in extended mode, 11
        // otherwise.
        paramLength += typedata1.length;

        packetWriter.writeByte(-20);// 5
        packetWriter.writeShort(paramLength);// 6+7 // PARAMETER LENGTH
        packetWriter.writeShort(1); // 8+9 // PARAMETER COUNT

        packetWriter.writeBytes(typedata1, 0, typedata1.length);

        packetWriter.writeByte(-41);

        // The encrypted password's length is written as four bytes in extended mode and as one
        // byte otherwise, so in the plain layout a ciphertext over 255 bytes does not fit its
        // length byte.
        if(extendedMode)
		    packetWriter.writeInt(encryptedPassword.length);
        else
		    packetWriter.writeByte(encryptedPassword.length);//DATALEN

        packetWriter.writeBytes(encryptedPassword);


// APDU #2

		packetWriter.writeByte(101);
		packetWriter.writeByte(messageCount);
        packetWriter.writeByte(1);
        // The second message's id is 32 in extended mode and 22 otherwise.
        packetWriter.writeShort(extendedMode ? 32 : 22);

        paramLength = 2; // base size does not include parameter type data
        paramLength += typedata2.length;
        // Two descriptors plus the count: 2 + 9 + 12 = 23 in extended mode, 2 + 9 + 9 = 20
        // otherwise.
        paramLength += typedata1.length;

        packetWriter.writeByte(-20);
        packetWriter.writeShort(paramLength);// PARAMETER LENGTH
        packetWriter.writeShort(2); // PARAMETER COUNT

        packetWriter.writeBytes(typedata2, 0, typedata2.length);
        packetWriter.writeBytes(typedata1, 0, typedata1.length);

        packetWriter.writeByte(-41);
        // The first of the two values is empty, and the same ciphertext follows as the second.
        packetWriter.writeByte(0);

        if(extendedMode)
		    packetWriter.writeInt(encryptedPassword.length);
        else
		    packetWriter.writeByte(encryptedPassword.length);//DATALEN

        packetWriter.writeBytes(encryptedPassword);

		packetWriter.flush();
		packetReader.reset();
		
		// Both messages go out in one flush before the server's verdict is read.
		processResponse(context);
    }

    /**
     * Reads exactly length bytes from the packet reader. A negative length raises error 7008, and
     * a length of 0 returns an empty array without reading.
     */
    private byte[] readLengthBytes(int length)
    	throws CodecException, SQLException
    {
    	if(length < 0) {
    		String args[] = {"Invalid length " + length + "."};
    		throw this.connection.exceptionFactory.createWithArgsDefault(7008, args);
    	}
    	// The scratch array is capped at 8192 bytes, so a large claimed length is not allocated in
    	// full before the data arrives. Example: 20000 is read as 8192, 8192 and 3616.
    	byte chunk[] = new byte[Math.min(length, 8192)];
    	ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
    	int remaining = length;
    	while(remaining > 0) {
    		int count = Math.min(remaining, chunk.length);
    		packetReader.readBytes(chunk, 0, count);
    		buffer.write(chunk, 0, count);
    		remaining -= count;
    	}
    	return buffer.toByteArray();
    }

    /**
     * Turns the key bytes into text with the default charset and strips line breaks before Base64
     * decoding, so key text split across lines decodes as one value.
     */
    private final byte[] decodeBase64(byte[] base64encoded)
    	throws CodecException
    {
    	String text = new String(base64encoded);
    	// Line breaks are removed because the Base64 text may arrive split into lines.
    	text = text.replace("\n", "");
    	text = text.replace("\r", "");
    	return Base64.decode(text.toCharArray());
    }
    
	/**
	 * Handles the tokens that matter during login and passes all other tokens to the base class.
	 * It returns true on every path that does not throw.
	 */
	@Override
	public boolean processToken(byte tokenType, StatementContext context)
		throws SQLException
	{
	    try
	    {
			switch(tokenType)
			{
				// Each 0xAD token carries a two-byte length and a type byte. The low seven bits of
				// the type decide whether the server has sent a failure.
				case -83:
					{
						int length = packetReader.readUnsignedShort();
						byte type = packetReader.readByte();

						// Masking drops the high bit, so both 0x06 and 0x86 take the failure
						// branch.
						int masked = type & 0x7F;
						if(masked == 6) {
							// skip the fixed part and the text, then hand the following token to the base class;
							// this always ends in an error
							try {
								packetReader.skipBytes(4);
								packetReader.skipBytes(packetReader.readByte() + 4);
								// The token after the skipped text is handled by the base class,
								// and the finally block throws pendingError whatever that call
								// did.
								super.processToken(packetReader.readByte(), context);
							} catch(SQLException sqlx) {
								// A wrapped error with code 4002 is replaced by a fresh 7029
								// error; any other error is chained under code 7029.
								if(sqlx.getErrorCode() == 4002) {
									this.pendingError = this.connection.exceptionFactory.createWithCode(7029);
								} else {
									this.pendingError = this.connection.exceptionFactory.chainWithDefaultState(sqlx, 0, 7029);
								}
							} finally {
								throw this.pendingError;
							}
						}

						byte[] message = new byte[4];
						packetReader.readBytes(message, 0, 4);
	                    // The text length is one signed byte, and the text itself is read and
	                    // discarded.
	                    int len = (int) packetReader.readByte();

					    packetReader.readString(len);

						// statusCode and messageSize are overwritten by every 0xAD token that gets
						// this far.
						this.statusCode = packetReader.readByte();
						this.messageSize = packetReader.readByte();
						packetReader.readShort();

						// Type 0x07 carries a challenge and goes to dispatchResponse.
						if(type == 0x07) {
  							this.dispatchResponse(context);
						}

						// The constant needs the byte cast: a signed byte 0x87 is -121 and would
						// never equal the int 135.
						if(type == (byte)0x87) {
  							this.processSecurityAck(context);
						}

					}
					break;
				// The server's reply to the feature request holds up to two containers. Type 1 is
				// copied into requestFlags and any other type into extendedFlags, so
				// isFeatureBitSet afterwards reports the server's answer.
				case (byte)0xE2: // reply to the feature request
					{
						int length = packetReader.readUnsignedShort();
						if(length > 0) {
							int containerType = packetReader.readUnsignedByte();
							int containerLength = packetReader.readUnsignedByte();
							// containerLength comes from the server, so a value above the array's
							// 12 or 8 bytes would overrun it.
							if(containerType == 0x01)
								packetReader.readBytes(this.requestFlags, 0, containerLength);
							else
								packetReader.readBytes(this.extendedFlags, 0, containerLength);

							// Example: a length of 24 with a 12-byte request container leaves 24 -
							// 14 = 10 bytes, so a second container is read.
							length -= (2 + containerLength);
						}
						if(length > 0) {
							int containerType = packetReader.readUnsignedByte();
							int containerLength = packetReader.readUnsignedByte();
							if(containerType == 0x01)
								packetReader.readBytes(this.requestFlags, 0, containerLength);
							else
								packetReader.readBytes(this.extendedFlags, 0, containerLength);
						}
					}
					break;
				// These three tokens each carry a two-byte status, a two-byte command and a
				// four-byte count, 8 bytes in all, which are read and dropped.
				case -3: // 0xFD : 253
				case -1: // 0xFF : 255
				case -2: // 0xFE : 254
					{
						int status = packetReader.readUnsignedShort();
						int cmd = packetReader.readUnsignedShort();
						int rows = packetReader.readInt();
					}
					break;
				default:
					// Every other token, error and message tokens included, is handled by the base
					// class.
					super.processToken(tokenType, context);
			}
		} catch(CodecException codx) {
			throw this.connection.exceptionFactory.translateException(codx);
		}

	    // Every path that does not throw reports the token as handled.
	    return true;
	}

	/**
	 * Sets one bit in the request bitmap (12 bytes) or the extended bitmap (8 bytes), counting
	 * bytes from the end. The feature number must be below 96 or 64, and extendedFlags must
	 * already exist when request is false.
	 */
	protected void setFeatureBit(int feature, boolean request) {
		int byteNumber;
		byte bytes[];
		if(request) {
	        // Example: feature 79 gives byte 12 - 9 - 1 = 2 and bit 7, so requestFlags[2] gains
	        // 0x80; feature 4 gives byte 11 and bit 4.
	        byteNumber = 12 - (feature/8) - 1;
			bytes = this.requestFlags;
		}
		else {
	        byteNumber = 8 - (feature/8) - 1;
			bytes = this.extendedFlags;
		}
        int bitNumber = feature % 8;
       	bytes[byteNumber] |= (1 << bitNumber);
	}

    /**
     * Uses the same byte and bit mapping as setFeatureBit. After a 0xE2 reply it reflects what the
     * server granted rather than what was requested.
     */
    public boolean isFeatureBitSet(int feature, boolean request) {
		int byteNumber;
		byte bytes[];
		if(request) {
	        byteNumber = 12 - (feature/8) - 1;
			bytes = this.requestFlags;
		}
		else {
	        byteNumber = 8 - (feature/8) - 1;
			bytes = this.extendedFlags;
		}
        int bitNumber = feature % 8;

        // For bit 7 the mask is the byte -128. Both sides are sign-extended alike, so a set bit
        // still gives a nonzero result.
        return (bytes[byteNumber] & (byte)(1 << bitNumber)) != 0;
    }

	/**
	 * Settles the security mode during construction. NTLM is refused. Kerberos clears the user
	 * name and returns a transform for the GSS exchange. Any other mode needs a non-empty user
	 * name and returns null.
	 */
	private final NamedTransform createSecurityContext(String securityMode, String serverName)
		throws CodecException, SQLException
	{
		// With no server name given, the "servername" connection property is used instead.
		if (serverName == null || serverName.equalsIgnoreCase(""))
			serverName = ((ProtocolBase)connection.connection).connection.getProperties().getPropertyValue("servername");
		if(securityMode.equalsIgnoreCase("NTLM")) {
			// NTLM mode always fails here with error 7028.
			throw this.errorFactory.createWithCode(7028);
		} else if(securityMode.equalsIgnoreCase("Kerberos")) {
			this.useKerberos = true;
			// In Kerberos mode the login record's user name field is left empty.
			this.userName = "";
			// The login configuration name comes from the "loginConfigName" property and falls
			// back to "JDBC_DRIVER_01" when it is unset.
			return ConnectionFactory.createConnection(serverName, credentials.getProperty("loginConfigName", "JDBC_DRIVER_01"));
		} else {
			// A null or empty user name in a non-Kerberos mode raises error 7027.
			if(this.userName == null || this.userName.length() <= 0) {
				throw this.errorFactory.createWithCode(7027);
			}
		}
		// A null result means no GSS message is sent during login.
		return null;
	}
}
