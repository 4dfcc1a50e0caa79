/*
 * Finds a node of a requested type in a tree through IterativeTraversal and returns it, or null
 * when none matches. found and targetType are reset on each call, so one instance can be reused.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

// intermediate class to assist in tree traversal
public class TypeFinder implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision$";
    int targetType;
    SqlNode found;

    // This one returns the FIRST node of the named type
    protected SqlNode findFirstOfType(SqlNode node, int type, ExceptionFactory envCtx) throws SQLException
    {
        IterativeTraversal visitor = new IterativeTraversal();
        found = null;
        targetType = type;
        visitor.setExceptionFactory(envCtx);
        visitor.setVisitor(this);
        visitor.traverse(node);
        return found;
    }

    public boolean visit(SqlNode node, int nLevel) throws SQLException
    {
        boolean visitChildren = true;

        if (node.type == targetType)
        {
            // The matched node's subtree is not entered, so a node of the same type nested under
            // it cannot replace it.
            visitChildren = false;
            found = node;
        }
        return visitChildren;
    }

}
