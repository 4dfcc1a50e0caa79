/*
 * Wraps an existing SQLException as a BatchUpdateException with the given update counts, copying
 * its message, SQL state and vendor code and re-chaining its next exceptions. A private first/last
 * pair replaces the inherited chain: setNextException appends at the tail and getNextException
 * returns the head.
 */
package macromedia.jdbc.sybasebase;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

public final class BatchUpdateWrapper extends BatchUpdateException
{
    SQLException first;
    SQLException last;

    private int[] updateCounts;

    public BatchUpdateWrapper(SQLException main, int[] updateCounts)
    {
        super(main.getMessage(),
              main.getSQLState(),
              main.getErrorCode(),
              updateCounts);

        setNextException(main.getNextException());
        this.updateCounts = updateCounts;
    }

    /**
     * The head stays null until a non-null exception arrives, and then keeps that exception; each
     * later exception is linked onto the previous tail, which then moves forward.
     */
    @Override
    public void setNextException(SQLException next)
    {
        if (first==null)
            first = next;
        
        if (last!=null)
            last.setNextException(next);
        
        last = next;
    }

    public void setUpdateCounts(int[] updateCounts)
    {
        this.updateCounts = updateCounts;
        if (first == last)
        {
        }
    }

    @Override
    public int[] getUpdateCounts()
    {
        return updateCounts;
    }

    @Override
    public SQLException getNextException()
    {
        return first;
    }
}
