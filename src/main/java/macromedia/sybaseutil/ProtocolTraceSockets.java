/*
 * Wraps a socket in a TracingSocket and adds send and receive markers to it. wrapWithTrace turns
 * any failure into CodecException 1031. traceSend and traceReceive cast their socket to
 * TracingSocket, so they need a socket that wrapWithTrace returned.
 */
package macromedia.sybaseutil;

import java.net.Socket;
import java.util.Properties;

import macromedia.jdbcsnoopsybase.TracingSocket;

public final class ProtocolTraceSockets {
	private static String footprint = "$Revision$";

	public static Socket wrapWithTrace(Socket sock, Properties props)
			throws CodecException {
		try {
			sock = new TracingSocket(sock, props);
		} catch (Throwable e) {
			throw new CodecException(1031, e
					.getMessage());
		}

		return sock;
	}

	public static void traceSend(Socket sock, int streamId,
	                             String packetHeader, boolean isServer) {
		// Any other socket type fails here with a ClassCastException.
		TracingSocket tracingSock = (TracingSocket) sock;
		tracingSock.addTextMarker(streamId, packetHeader, isServer);
	}

	public static void traceReceive(Socket sock, int streamId, int packetSize,
	                                String packetHeader) {
		TracingSocket tracingSock = (TracingSocket) sock;
		tracingSock.addSkipMarker(streamId, packetSize, packetHeader);
	}
}
