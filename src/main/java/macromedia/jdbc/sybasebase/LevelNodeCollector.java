/*
 * Base visitor whose nodes list holds flat pairs: an Integer tag followed by the SqlNode it
 * labels, which ArgumentCollector and ParenGroupCounter fill with argument indexes. The getters
 * scan the pairs and return the texts or nodes with a matching tag, or null when none match.
 * replaceLevel swaps the matched span for freshly parsed SQL. The default visit records nothing
 * and descends everywhere.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

class LevelNodeCollector implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";

    protected ObjectList nodes = new ObjectList();

    /**
     * Each pass reads two entries, with ++i stepping over the node, so the list must alternate
     * Integer and SqlNode. Example: [0, a, 1, f, 1, b] with level 1 yields [f, b].
     */
    final ObjectList getTextsAtLevel(int level) throws SQLException {
        Object unused = null;
        int n1 = nodes.size();
        ObjectList strs = new ObjectList();
        for (int i = 0; i < n1; i++) {
            Integer I1 = (Integer) nodes.get(i);
            int i2 = I1.intValue();
            SqlNode node = (SqlNode) nodes.get(++i);
            if (i2 == level)
                strs.add(node.text);
        }

        if (strs.size() == 0)
            strs = null;
        return strs;
    }

    final ObjectList getNodesAtLevel(int level) throws SQLException {
        Object unused = null;
        int n1 = nodes.size();
        ObjectList ret = new ObjectList();
        for (int i = 0; i < n1; i++) {
            Integer I1 = (Integer) nodes.get(i);
            int i2 = I1.intValue();
            SqlNode node = (SqlNode) nodes.get(++i);
            if (i2 == level)
                ret.add(node);
        }

        if (ret.size() == 0)
            ret = null;
        return ret;
    }

    final void replaceLevel(int level, String str, ExceptionFactory envCtx)
        throws SQLException {
        SqlNode first = null;
        SqlNode last = null;
        int n1 = nodes.size();
        Object unused = null;
        for (int i = 0; i < n1; i++) {
            Integer I1 = (Integer) nodes.get(i);
            int i2 = I1.intValue();
            SqlNode node = (SqlNode) nodes.get(++i);
            if (i2 == level) {
                // The span starts at the first matched node with non-blank text and ends at the
                // last matched node, blank or not; every matched node must have non-null text
                // here.
                if (first == null && node.text.trim().length() != 0)
                    first = node;
                last = node;
            }
        }

        // If only blank nodes matched, first stays null while last is set, and nothing is
        // replaced.
        if (first != null) {
            SQLTokenParser xlator = new SQLTokenParser(null, 0);
            xlator.setOwner(null, envCtx);
            SqlNode newNode = xlator.parse(str, '"');
            SqlNode n = first.getParent();
            n.replaceSubtree(first, last, newNode, envCtx);
        }
    }

    public boolean visit(SqlNode node, int nLevel) throws SQLException {
        return true;
    }
}
