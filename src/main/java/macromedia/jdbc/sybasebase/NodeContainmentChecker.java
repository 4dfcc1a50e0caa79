/*
 * Tells whether a given node object appears in a tree by walking it with IterativeTraversal and
 * comparing each node by identity, not by type or text. found is reset on each call, so an
 * instance can be reused.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class NodeContainmentChecker implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision$";
    private SqlNode target;
    private boolean found;
	
    public NodeContainmentChecker()
	{
	}

	public boolean containsNode(SqlNode tree, SqlNode target, ExceptionFactory envCtx) throws SQLException
	{
		IterativeTraversal visitor = new IterativeTraversal();
		this.target = target;
		found = false;
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
		visitor.traverse(tree);
		return found;
	}

	public boolean visit(SqlNode node, int nLevel) throws SQLException
	{
        boolean traverseChildren = true;

        if (node == target) 
            {
                found = true;
                // There is nothing to look for below the target once it is met.
                traverseChildren = false;
            }
		return traverseChildren;
    }

}
