package macromedia.jdbcx.sybasebase;

import javax.transaction.xa.Xid;

/**
 * A simple implementation of the XAResource Transaction ID information.
 * Mostly used as a holder class.
 * @exclude
 */
public class TransactionXid implements Xid
{
	private static String footprint =
	    "$Revision$";

	protected int formatId;				// Format of the transaction ID
	protected byte[] globalTransactionId;	// global transaction id
	protected byte[] branchQualifier;		// branch qualifier

	public TransactionXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
	{
		this.formatId = formatId;
		this.globalTransactionId = globalTransactionId;
		this.branchQualifier = branchQualifier;
	}

	/**
	* getFormatId()
	*
	* Get the Transaction formatting ID.
	*
	*/
	public int getFormatId()
	{
		return formatId;
	}
	/**
	* getBranchQualifier()
	*
	* Gets the branch qualifier for this XID.
	*
	*/
	public byte[] getBranchQualifier()
	{
		return branchQualifier;
	}

	/**
	* getGlobalTransactionId()
	*
	* Opaque transaction identifier.
	*
	*/
	public byte[] getGlobalTransactionId()
	{
		return globalTransactionId;
	}
}
