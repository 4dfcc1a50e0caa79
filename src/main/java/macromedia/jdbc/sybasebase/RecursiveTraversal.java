/*
 * Walks a tree recursively, visiting each child only after its own subtree and never visiting the
 * starting node. A false from visit skips only the remaining siblings at that depth, because the
 * results of nested calls are ignored.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public final class RecursiveTraversal extends SqlTreeTraversal
{

    private static String footprint = "$Revision$";

    public RecursiveTraversal()
    {
    }

    public boolean traverse(SqlNode node)
    	throws SQLException
    {
    	boolean result = true;
        level++;
        if(node != null && result)
        {
            for(SqlNode child = node.getFirstChild(); child != null && result; child = child.getNext())
            {
            	traverse(child);
                result = visit(child, level);
            }

        }
        level--;
        return result;
    }
}
