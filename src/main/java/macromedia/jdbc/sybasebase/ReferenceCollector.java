/*
 * Collects every node of type 1018 in a tree, in pre-order through IterativeTraversal, and returns
 * them. The list is created only at the first match, so the result is null when none is found. It
 * is never reset, so later calls on the same instance append to it.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

final class ReferenceCollector implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision$";
    private ExceptionFactory envCtx;
    private ObjectList results;
	
    public ReferenceCollector()
	{
	}

	public ObjectList collectReferences(SqlNode tree, ExceptionFactory envCtx) throws SQLException
	{
		IterativeTraversal visitor = new IterativeTraversal();
		this.envCtx = envCtx;
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
		visitor.traverse(tree);
		return results;
	}

	public boolean visit(SqlNode node, int nLevel) throws SQLException
	{
        if (node.type == 1018) 
            {
                if (results == null) 
                    results = new ObjectList();
                results.add(node);
            }
		return true;                         
    }
}
