package macromedia.jdbcx.sybase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.sybasebase.BaseConnection;
import macromedia.jdbcx.sybasebase.TransactionXid;
import macromedia.jdbcx.sybasebase.XAResourceBase;

// The server side of an XA connection. A branch is a server transaction named after its Xid: start
// begins it, prepare prepares it (the server keeps it in doubt under that name, and the connection is
// free again), commit and rollback finish it by name, and recover lists the names the server holds in
// doubt (sp_transactions).
public class ImplXAResource extends XAResourceBase
{
	private static String footprint = "$Revision$";

	// The name of the branch begun on this connection and not yet prepared or finished
	private String active;

	public ImplXAResource(BaseConnection connection)
	{
		this.connection = connection;
	}

	// The transaction name of an Xid: its format id, global id and branch qualifier in hex.
	private static String name(Xid xid)
	{
		return "xa_" + Integer.toHexString(xid.getFormatId()) + "_" + hex(xid.getGlobalTransactionId()) + "_"
				+ hex(xid.getBranchQualifier());
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
		return sb.toString();
	}

	private static byte[] bytes(String hex)
	{
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private void execute(String sql) throws XAException
	{
		try {
			Statement s = connection.createStatement();
			try {
				s.execute(sql);
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw toXAException(e);
		}
	}

	// A lost connection fails the resource manager; a transaction the server does not know is NOTA.
	private XAException toXAException(SQLException e)
	{
		int code = XAException.XAER_RMERR;
		if (connection.isConnectionFailure(e))
			code = XAException.XAER_RMFAIL;
		else if (e.getErrorCode() == 3902 || e.getErrorCode() == 3903)
			code = XAException.XAER_NOTA;
		XAException xe = new XAException(code);
		xe.initCause(e);
		return xe;
	}

	protected void start(Xid xid, int flags) throws XAException
	{
		String name = name(xid);
		if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0) {
			if (!name.equals(active))
				throw new XAException(XAException.XAER_NOTA);
			return;
		}
		if (active != null)
			throw new XAException(XAException.XAER_PROTO);
		execute("begin transaction " + name);
		active = name;
	}

	protected void end(Xid xid, int flags) throws XAException
	{
		if (!name(xid).equals(active))
			throw new XAException(XAException.XAER_NOTA);
	}

	protected int prepare(Xid xid) throws XAException
	{
		if (!name(xid).equals(active))
			throw new XAException(XAException.XAER_PROTO);
		execute("prepare transaction");
		active = null;
		return XAResource.XA_OK;
	}

	protected void commit(Xid xid, boolean onePhase) throws XAException
	{
		String name = name(xid);
		if (onePhase != name.equals(active))
			throw new XAException(XAException.XAER_PROTO);
		execute("commit transaction " + name);
		if (onePhase)
			active = null;
	}

	protected void rollback(Xid xid) throws XAException
	{
		String name = name(xid);
		execute("rollback transaction " + name);
		if (name.equals(active))
			active = null;
	}

	// The server completes no branch on its own, so there is no heuristic outcome to forget.
	protected void forget(Xid xid) throws XAException
	{
		throw new XAException(XAException.XAER_NOTA);
	}

	// One scan gives every prepared branch at TMSTARTRSCAN; a scan goes on with nothing more.
	protected Xid[] recover(int flag) throws XAException
	{
		if ((flag & ~(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) != 0)
			throw new XAException(XAException.XAER_INVAL);
		if ((flag & XAResource.TMSTARTRSCAN) == 0)
			return new Xid[0];
		List<Xid> xids = new ArrayList<Xid>();
		try {
			Statement s = connection.createStatement();
			try {
				ResultSet rs = s.executeQuery("exec sp_transactions");
				while (rs.next()) {
					String[] part = String.valueOf(rs.getString("xactname")).split("_", -1);
					if (part.length == 4 && part[0].equals("xa"))
						xids.add(new TransactionXid(Integer.parseUnsignedInt(part[1], 16), bytes(part[2]),
								bytes(part[3])));
				}
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			throw toXAException(e);
		}
		return xids.toArray(new Xid[xids.size()]);
	}

	protected int getTransactionTimeout() throws XAException
	{
		return timeout;
	}

	protected boolean setTransactionTimeout(int seconds) throws XAException
	{
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);
		timeout = seconds;
		return true;
	}

	protected String getRmIdentification() throws XAException
	{
		return connection.getProperties().getProperty("serverName") + ":"
				+ connection.getProperties().getProperty("portNumber") + "/"
				+ connection.getProperties().getProperty("databaseName");
	}
}
