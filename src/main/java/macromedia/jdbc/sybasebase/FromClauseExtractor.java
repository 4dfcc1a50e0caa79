package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

/**
 * This class extracts the tokens of the FROM clause of a SELECT statement.
 * It does not support nested select statements.
 */
public class FromClauseExtractor implements BaseSQLTreeTraversalVisitor {

    /* PRIVATE INSTANCE VARIABLES */
    private int fromDepth;
    private ObjectList fromTokens;

    protected void collectFrom(SqlNode parseTree,
                               ExceptionFactory settings)
            throws SQLException {

        IterativeTraversal traverser = new IterativeTraversal();

        fromDepth = 0;
        traverser.setExceptionFactory(settings);
        traverser.setVisitor(this);
        traverser.traverse(parseTree);
    }

    protected int getTokenCount() {
        int count = 0;
        if (fromTokens != null) {
            count = fromTokens.size();
        }
        return count;
    }

    protected String getToken(int index) {
        return (String) fromTokens.get(index);
    }

    /**
     * This is the callback function to collect the FROM clause tokens.
     */
    public boolean visit(SqlNode node, int depth)
            throws SQLException {

        /* Skip nodes without text, nodes of type 1020 and ';' */
        boolean keepGoing = true;
        // Nodes without text, nodes of type 1020, empty text and tokens starting with ';' are
        // skipped, and the traversal goes on.
        if (node.text == null || node.type == 1020 ||
                node.text.length() <= 0 || node.text.charAt(0) == ';') {
            return keepGoing;
        }
        if (node.text.equalsIgnoreCase("FROM")) {
            if (fromTokens == null) {
                fromTokens = new ObjectList();
                // The depth of the FROM keyword is recorded; only tokens deeper than it belong to
                // the clause.
                fromDepth = depth;
            } else {
                // We found another FROM clause, eg in a subquery.  Stop
                // adding items.
                fromTokens = null;
                keepGoing = false;
            }
        } else if (fromTokens != null) {
            // Going back to the depth of FROM or above ends the clause, and the traversal stops.
            if (depth <= fromDepth) {
                // We are no longer within the FROM clause
                keepGoing = false;
            } else {
                fromTokens.add(node.text);
            }
        }
        return keepGoing;
    }

}
