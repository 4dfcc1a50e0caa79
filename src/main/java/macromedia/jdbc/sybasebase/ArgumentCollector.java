/*
 * Walks a SQL tree with IterativeTraversal and, starting at a node of type 1014, splits the text
 * nodes after it into arguments by counting commas outside parentheses. Each recorded text node is
 * stored in the inherited nodes list right after its zero-based argument index, so
 * LevelNodeCollector can later fetch or replace one argument's tokens.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class ArgumentCollector extends LevelNodeCollector {
    private static String footprint = "$Revision$";

    /**
     * -1 means no 1014 node has been seen yet, so text nodes are ignored; countArguments starts at
     * 0 instead, so tokens before any 1014 node are recorded under index -1.
     */
    private int argumentCount;

    private String separator;

    private int depth;

    private int lastLevel;

    // pass in a separator string; when given, it replaces the children
    // of the function parameter node, padded with a blank on each side
    public void collectArguments(SqlNode node, String separator,
        ExceptionFactory envCtx) throws SQLException
	{
		this.separator = separator;
		IterativeTraversal visitor = new IterativeTraversal();
		depth = -1;
		argumentCount = -1;
                lastLevel = -1;
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
                visitor.traverse(node);
	}


    public int countArguments(SqlNode node, ExceptionFactory envCtx)
        throws SQLException
    {
		IterativeTraversal visitor = new IterativeTraversal();
		depth = -1;
		argumentCount = 0;
        lastLevel = -1;
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
        visitor.traverse(node);
        return argumentCount;
    }

    @Override
    public boolean visit(SqlNode node, int level) throws SQLException
	{
        boolean traverseChildren = true;

        if (node.type == 1014) 
            {
                // initialize the context for each function call
                depth = 0;
                argumentCount = 1;
                lastLevel = level;
                
                if (separator != null) {
                    node.setFirstChild(new SqlNode(1016,
                                                   " " + separator + " "));
                    return false;
                }
            }
		else if (lastLevel == level) 
            {
                traverseChildren = false;
		}
		else if (node.text != null && argumentCount != -1) 
            {
			char ch = node.text.charAt(0);
			if (ch == '(') 
				depth++;
			else if (ch == ')') 
				depth--;

			// Example: tokens a , f ( b , c ) put a at index 0; the first comma raises the count
			// to 2; f ( b , c ) all land at index 1 because the inner comma sits at depth 1. The
			// parentheses are recorded too.
			if (node.text.charAt(0) == ',' && depth == 0)
				argumentCount++;
			else {
                nodes.add(new Integer(argumentCount - 1));
                nodes.add(node);
			}
		}
		return traverseChildren;
	}

}
