/*
 * Wraps an XAResource and logs each call through the data-source logger. Each entry is a header
 * naming this resource, then the transaction id and flags as the logger formats them, then OK with
 * the result once the delegate returns. Any failure from the delegate goes to
 * logger.toXAException, and what that returns is thrown, with no OK line written. Unlike the
 * metadata spy, no enterLog or exitLog calls bracket the delegate call.
 */
package macromedia.jdbcspysybase;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Logs each XAResource call with its transaction id, flags and result; errors are logged with
 * their XA names.
 */
class SpyXAResource implements XAResource {
    static private String footprint = "$Revision$";

    private XAResource delegate;
    private SpyLoggerForDataSource logger;
    /**
     * Numbers instances from 1 upward; the class lock in the constructor stops two resources
     * created at the same moment from sharing an id.
     */
    private int id;
    private static int nextId = 0;

    SpyXAResource(XAResource xaResource, SpyLoggerForDataSource logger) {
        this.delegate = xaResource;
        this.logger = logger;
        synchronized (SpyXAResource.class) {
            this.id = ++SpyXAResource.nextId;
        }
    }

    /**
     * onePhase is printed as true or false, and the xid goes through logger.formatXid rather than
     * Xid.toString.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        logger.println("\n" + this + ".commit(Xid xid, boolean onePhase)");
        logger.println("xid = " + logger.formatXid(xid));
        logger.println("onePhase = " + onePhase);
        try {
            delegate.commit(xid, onePhase);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK");
    }

    public void end(Xid xid, int flags) throws XAException {
        logger.println("\n" + this + ".end(Xid xid, int flags)");
        logger.println("xid = " + logger.formatXid(xid));
        // The flags are rendered by the logger's formatTmFlags instead of as a raw int.
        logger.println("flags = " + logger.formatTmFlags(flags));
        try {
            delegate.end(xid, flags);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK");
    }

    public void forget(Xid xid) throws XAException {
        logger.println("\n" + this + ".forget(Xid xid)");
        logger.println("xid = " + logger.formatXid(xid));
        try {
            delegate.forget(xid);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK");
    }

    public int getTransactionTimeout() throws XAException {
        logger.println("\n" + this + ".getTransactionTimeout()");
        int result;
        try {
            result = delegate.getTransactionTimeout();
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Another spy resource is compared by the resource it wraps.
     */
    public boolean isSameRM(XAResource xares) throws XAException {
        logger.println("\n" + this + ".isSameRM(XAResource xares)");
        logger.println("xares = " + xares);
        // Without this step, the real resource would be asked to compare itself with a spy object
        // rather than with the resource that the spy wraps. For example, two spies over the same
        // real resource end up comparing that real resource with itself.
        if (xares instanceof SpyXAResource) {
            xares = ((SpyXAResource) xares).delegate;
        }
        boolean result;
        try {
            result = delegate.isSameRM(xares);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK (" + result + ")");
        return result;
    }

    public int prepare(Xid xid) throws XAException {
        logger.println("\n" + this + ".prepare(Xid xid)");
        logger.println("xid = " + logger.formatXid(xid));
        int result;
        try {
            result = delegate.prepare(xid);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        // The int vote from prepare is logged through logger.xaErrorName instead of as a raw
        // number.
        logger.println("OK (" + logger.xaErrorName(result) + ")");
        return result;
    }

    public Xid[] recover(int flag) throws XAException {
        logger.println("\n" + this + ".recover(int flag)");
        logger.println("flag = " + logger.formatTmFlags(flag));
        Xid[] result;
        try {
            result = delegate.recover(flag);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        // A null array skips the loop and logs only OK; otherwise each recovered xid is listed
        // with its index, as xid[0], xid[1] and so on.
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                logger.println("xid[" + i + "] = " + logger.formatXid(result[i]));
            }
        }
        logger.println("OK");
        return result;
    }

    public void rollback(Xid xid) throws XAException {
        logger.println("\n" + this + ".rollback(Xid xid)");
        logger.println("xid = " + logger.formatXid(xid));
        try {
            delegate.rollback(xid);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK");
    }

    /**
     * The seconds value is passed through unchecked; the boolean result reports whether the
     * delegate accepted the timeout.
     */
    public boolean setTransactionTimeout(int seconds) throws XAException {
        logger.println("\n" + this + ".setTransactionTimeout(int seconds)");
        logger.println("seconds = " + seconds);
        boolean result;
        try {
            result = delegate.setTransactionTimeout(seconds);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK (" + result + ")");
        return result;
    }

    public void start(Xid xid, int flags) throws XAException {
        logger.println("\n" + this + ".start(Xid xid, int flags)");
        logger.println("xid = " + logger.formatXid(xid));
        logger.println("flags = " + logger.formatTmFlags(flags));
        try {
            delegate.start(xid, flags);
        } catch (Throwable cause) {
            throw logger.toXAException(cause);
        }
        logger.println("OK");
    }

    @Override
    public String toString() {
        // Prefix for every log line, for example XAResource[1] for the first instance.
        return "XAResource[" + id + "]";
    }
}
