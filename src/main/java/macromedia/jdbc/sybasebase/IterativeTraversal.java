/*
 * Walks a SqlNode tree depth-first in pre-order without recursion, following firstChild down, next
 * across and parent back up, and passing each node and its depth (the start node is level 0) to
 * the inherited visit. A false from visit ends the walk at once, and every return yields false.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public final class IterativeTraversal extends SqlTreeTraversal
{

    private static String footprint = "$Revision$";
    private boolean advancing;

    public IterativeTraversal()
    {
    }

    // simple iterative traversal
    public boolean traverse(SqlNode node)
    	throws SQLException
    {
        if (node == null)
            return false;

        for(level = 0;;)
        {
            advancing = true;
            do
            {
                if(!visit(node, level))
                    return false;

                if(node.firstChild == null)
                {
                    // advance to next sibling
                    advancing = false;
                    break;
                }

                // advance to first child
                node = node.firstChild;
                level++;
            } while(advancing);

            // can't advance within level. now, move up to next level if possible.
            do
            {
                // At level 0 the walk is back at the start node, so it ends here and never moves
                // on to that node's siblings.
                if(node.next != null || level == 0)
                {
                    node = node.next;
                    if(level == 0)
                        return false;
                    break;
                }
                node = node.parent;
                level--;
            } while(true);

            continue;
        }

    }
}
