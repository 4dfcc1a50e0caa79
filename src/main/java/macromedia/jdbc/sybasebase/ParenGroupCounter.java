/*
 * Counts the comma-separated groups inside the first parenthesised list of a tree. Each token in
 * that list is recorded in the inherited nodes list, tagged with its zero-based group index. The
 * opening and closing parentheses and the top-level commas are not recorded, and tokens before the
 * first '(' are ignored.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

public class ParenGroupCounter extends LevelNodeCollector {
    private static String footprint = "$Revision$";

    private int depth;
    private int argCount;

    public ParenGroupCounter() {
    }

    public int countArguments(SqlNode node, ExceptionFactory envCtx)
        throws SQLException
    {
		IterativeTraversal visitor = new IterativeTraversal();
		depth = -1;
		argCount = 0;
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
        visitor.traverse(node);
        
        // An empty list such as () opens one group but records nothing, so it counts as 0; (a, b)
        // counts 2.
        if (argCount == 1 && super.nodes.size() == 0)
            argCount = 0;

        return argCount;
    }

    @Override
    public boolean visit(SqlNode node, int level) throws SQLException
	{
        boolean traverseChildren = true;
        boolean addNode = true;

        if (node.text != null) 
            {
			char ch = node.text.charAt(0);
			if (ch == '(') {
				depth++;
                if (argCount == 0) 
                    {
                        addNode = false;
                        argCount = 1;
                    }
            } else if (ch == ')') {
                depth--;
                // Reaching -1 again means this ')' closes the first '('.
                if (depth == -1) 
                    {
                        addNode = false;
                        traverseChildren = false;
                    }
            } else if (depth == 0 && ch == ',') {
                addNode = false;
                argCount++;
            }

            if (argCount > 0 && addNode) {
                super.nodes.add(new Integer(argCount - 1));
                super.nodes.add(node);
            }
        }
		return traverseChildren;
    }
}
