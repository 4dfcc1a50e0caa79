package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * An instance of this class traverses an SQL statement parse
 * tree and rewrites the escape nodes found in it using an
 * EscapeTranslator.
 */
final class EscapeProcessor implements BaseSQLTreeTraversalVisitor {

    private static String footprint = "$Revision$";

    private ExceptionFactory settings;
    private EscapeTranslator context;
    private SqlNode currentNode = null;
    private SqlNode whereNode;

    /**
     * Traverses the parse tree, rewriting the escape nodes.
     *
     * @param parseTree Root of the tree in SqlNode form.
     * @param context   Translator used to rewrite the escapes
     * @throws SQLException An error occurred while rewriting.
     */
    public void rewrite(SqlNode parseTree,
                        EscapeTranslator context,
                        ExceptionFactory settings)
            throws SQLException {
        IterativeTraversal traverser = new IterativeTraversal();
        this.context = context;
        this.settings = settings;
        traverser.setExceptionFactory(settings);
        traverser.setVisitor(this);
        traverser.traverse(parseTree);
    }

    /**
     * This is the callback function to process the escape nodes.
     * The translator determines the replacement clauses, which are
     * then placed into the parse tree nodes.
     */
    public boolean visit(SqlNode node, int depth)
            throws SQLException {

        // Bit 0x2000 in the node type marks an escape node.
        if (node != null && (node.type & 0x2000) != 0) {
            currentNode = node;
            context.translate(currentNode,
                    extractSearchText(currentNode));
            // The translator is called for each escape node first, and its primary and secondary
            // clauses are then read back.
            rewriteClauses(context.getPrimaryClause(),
                    context.getSecondaryClause());
        }
        return true;
    }

    private final String extractSearchText(SqlNode cursor) throws SQLException {
        // Only escape nodes of type 8208 have search text; for all others an empty string is
        // returned and whereNode is left as it was.
        if (cursor.type != 8208)
            return "";

        // Walk up to the enclosing node of type 1008
        boolean searching = true;
        String search = null;
        whereNode = null;
        while (cursor != null && searching) {
            cursor = cursor.getParent();
            if (cursor != null && cursor.type == 1008)
                searching = false;
        }
        // Take the node following it and get its text
        if (cursor != null) {
            cursor = cursor.getNext();
            // The node after the 1008 ancestor is read without a null check, so it must exist.
            if (cursor.type == 1009) {
                int expression = 0;
            }
        }
        if (cursor != null) {
            whereNode = cursor;
            SqlGenerator writer = new SqlGenerator();
            search = writer.generate(cursor, false, settings);
            // Empty generated text is turned into null.
            if (search.length() == 0) search = null;
        }
        return search;
    }

    private final void rewriteClauses(String primaryClause,
                                      String secondaryClause)
            throws SQLException {

        if (primaryClause != null) {
            SQLTokenParser tokenizer = null;
            boolean parmToken = true;
            boolean secondaryParm = true;
            boolean parameterize = true;
            if (primaryClause.indexOf('?') == -1)
                parmToken = false;
            if (primaryClause.indexOf('(') == -1)
                parameterize = false;
            if (secondaryClause == null ||
                    secondaryClause.indexOf('?') == -1)
                secondaryParm = false;
            // The tokenizer is created only when some clause needs parsing: it contains a '?', or
            // the primary clause contains '('.
            if (parmToken || parameterize || secondaryParm) {
                tokenizer = new SQLTokenParser(context, 1);
                tokenizer.setOwner(null, settings);
            }

            // The clause is padded with blanks so that it does not run into the text around it.
            primaryClause = " " + primaryClause
                    + " ";
            SqlNode argList;
            if (parmToken || parameterize) {
                argList = tokenizer.parse(primaryClause, '"');
            } else {
                // A clause with no parameters and no parentheses is stored as a single text node
                // of type 1016 and is not parsed.
                argList = new SqlNode(1016, primaryClause);
            }

            // Replace the children of the escape node with the new clause
            currentNode.clearChildren();
            currentNode.appendChild(argList);

            // The secondary clause replaces the node that extractSearchText found, and only when
            // such a node was found.
            if (whereNode != null && secondaryClause != null) {
                secondaryClause = " " + secondaryClause
                        + " ";
                if (secondaryParm) {
                    argList = tokenizer.parse(secondaryClause, '"');
                } else {
                    argList = new SqlNode(1016, secondaryClause);
                }

                whereNode.clearChildren();
                whereNode.appendChild(argList);
            }
        }

        return;
    }

}
