/*
 * Rebuilds SQL text from a tree by appending each node's text to buffer in IterativeTraversal
 * order. In first-token mode it returns only the leading keyword. After generateLimited, the WHERE
 * subtree is replaced by an always-false condition.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.StringTokenizer;

import macromedia.sybaseutil.Transliterator;
import macromedia.sybaseutil.UtilStringStream;

public class SqlGenerator implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision$";
    private boolean firstTokenOnly;
    // support for limited generation which replaces the WHERE clause.
    private boolean schemaOnly;
    /**
     * -1 when not inside a replaced WHERE subtree; otherwise the level of that 1009 node, below
     * which text is dropped.
     */
    int whereLevel = -1;
    private StringBuilder buffer;
	private UtilStringStream stream;
	private Transliterator outputContext;
	private ExceptionFactory errorContext;
	
    public SqlGenerator()
	{
	}

	public String generate(SqlNode tree, boolean firstTokenOnly, ExceptionFactory envCtx) throws SQLException
	{
		IterativeTraversal visitor = new IterativeTraversal();
		this.firstTokenOnly = firstTokenOnly;
		buffer = new StringBuilder();
		visitor.setExceptionFactory(envCtx);
		visitor.setVisitor(this);
        visitor.traverse(tree);
        try {
            if (firstTokenOnly) {
                StringTokenizer st;
                String firstToken;
                // Splitting on whitespace and '(' turns SELECT( and select * alike into a token
                // starting with SELECT, which becomes lower-case select. A CREATE token is joined
                // with its next word, as in create table. Failures, such as no token in empty
                // text, surface as error 6018.
                st = new StringTokenizer(buffer.toString()," \t\n\r\f(");
                firstToken = st.nextToken();
                if (firstToken.toUpperCase().startsWith("SELECT"))
                    firstToken =  "select";
                else if (firstToken.toUpperCase().startsWith("CREATE"))
                    firstToken +=  " " + st.nextToken();
                return firstToken;
            }

            return buffer.toString();
        }
        catch (Exception ex) {
            throw envCtx.createWithCode(6018);
        }
	}


    // generate the statement text with the WHERE clause replaced
    // by an always-false condition.
    public String generateLimited(SqlNode tree, ExceptionFactory envCtx) throws SQLException
	{
        // schemaOnly is never switched off, so later generate calls on this instance are limited
        // too.
        schemaOnly = true;
		return generate(tree, false, envCtx);
    }

	public boolean visit(SqlNode node, int level) throws SQLException
	{
        boolean visitChildren = true;

        // in limited mode, emit " where 0 = 1 " in place of the
        // WHERE clause and skip the nodes below it
        if (schemaOnly) 
            {
                // Only a 1009 node met while not already skipping is replaced, and its own text is
                // not written.
                if (node.type == 1009 &&
                    whereLevel == -1) 
                    {
                        if (buffer != null)
                            buffer.append(" where 0 = 1 ");
                        else {
                            try {
                                stream.writeTo(" where 0 = 1 ", outputContext);
                            }
                            catch(Exception ex) {
                                if (!(ex instanceof SQLException))
                                    throw errorContext.translateException(ex);
                            }
                        }
                        whereLevel = level;
                    }
                else 
                    {
                        // we went back up to the WHERE parent level.
                        // turn off ignore mode.
                        if (whereLevel >= level)
                            whereLevel = -1;
                        
                        if (whereLevel == -1 && node.text != null)
                            buffer.append(node.text);
                    }
            }
        else if (node.text != null) 
            {
            	if (buffer != null)
            		buffer.append(node.text);
            	else
            	{
            		try
            		{
            			stream.writeTo(node.text, outputContext);
            		}
            		catch (Exception ex)
            		{
            			if ( ! (ex instanceof SQLException) )
            				throw errorContext.translateException(ex);
            		}
                }
        }

        // if asking for the first token only, stop the traversal
        // once we find a token.
        if (firstTokenOnly && node.text != null && 
            node.type != 1020 &&
            !node.text.equalsIgnoreCase("create") &&
            !node.text.equalsIgnoreCase("("))
            visitChildren = false;

        return visitChildren;
    }

}
