package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Use this to examine SQL tree nodes as they are visited.
 */
public interface BaseSQLTreeTraversalVisitor 
{
    static final String footprint = "$Revision$";
    /**
     * Called for each SQL tree node as it is visited, together with its index.
     */
    public boolean visit(SqlNode node, int index) throws SQLException;
}
