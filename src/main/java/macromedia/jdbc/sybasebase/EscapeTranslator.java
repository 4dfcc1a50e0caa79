package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Turns the JDBC escapes of a statement into the server's own syntax. translate reads one escape
 * node and leaves the text that replaces it in the primary clause; an outer join written in the
 * server's older form also leaves a new WHERE clause in the secondary clause. The server-specific
 * parts are the abstract methods.
 */
public abstract class EscapeTranslator
{
    private static String footprint = "$Revision$";

    protected ExceptionFactory exceptionFactory;
    protected StatementContext formatter;
    private String primaryClause;
    private String secondaryClause;

    protected EscapeTranslator(ExceptionFactory exceptionFactory, StatementContext formatter)
    {
        this.exceptionFactory = exceptionFactory;
        this.formatter = formatter;
    }

    /**
     * 1 when the server takes the escape's meaning in standard syntax, 2 when the driver must
     * rewrite it into an older form.
     */
    public abstract int getPrecedence(int tokenId);

    public abstract String translateInterval(IntervalEscape call) throws SQLException;

    public abstract String translateFunction(FunctionEscape function) throws SQLException;

    public abstract String translateLiteral(QuotedIdentifier literal) throws SQLException;

    /**
     * Marks the comparisons of an outer join condition for the join type given.
     */
    public abstract void appendIndent(StringBuilder condition, int joinType);

    /**
     * @param escape     the escape node
     * @param searchText the WHERE clause of the statement, for an outer join; null when empty
     */
    public void translate(SqlNode escape, String searchText) throws SQLException
    {
        primaryClause = null;
        secondaryClause = null;
        switch (escape.type)
        {
            case 8193:
            case 8194:
            case 8195:
                primaryClause = translateLiteral(new QuotedIdentifier(escape, exceptionFactory));
                break;
            case 8208:
                translateOuterJoin(escape, searchText);
                break;
            case 8209:
            case 8210:
                primaryClause = translateInterval(new IntervalEscape(escape, exceptionFactory));
                break;
            case 8211:
                primaryClause = translateFunction(new FunctionEscape(escape, exceptionFactory));
                break;
            case 8212:
                // {escape 'c'}: the clause stands as it is, without the braces
                primaryClause = escape.getFirstChild().getNext().text + " " + getBody(escape);
                break;
        }
    }

    public String getPrimaryClause()
    {
        return primaryClause;
    }

    public String getSecondaryClause()
    {
        return secondaryClause;
    }

    private void translateOuterJoin(SqlNode escape, String searchText) throws SQLException
    {
        SqlNode join = escape.getFirstChild().getNext().getNext();
        if (getPrecedence(8208) == 1 || !isJoin(join) || !"}".equals(join.getNext().text))
        {
            primaryClause = getBody(escape);
            return;
        }

        // the tables go into the FROM list, the join conditions into the WHERE clause
        TokenCursor cursor = new TokenCursor(escape, exceptionFactory);
        StringBuilder tables = new StringBuilder();
        while (cursor.nextValue())
        {
            if (tables.length() > 0)
                tables.append(", ");
            tables.append(cursor.getValueText().trim());
            String alias = cursor.getNextValueText();
            if (alias != null)
                tables.append(' ').append(alias.trim());
        }
        StringBuilder where = new StringBuilder("where ");
        boolean first = true;
        while (cursor.hasNextEntry())
        {
            StringBuilder condition = new StringBuilder(cursor.getKeyText().trim());
            appendIndent(condition, cursor.getTokenType2());
            if (!first)
                where.append(" and ");
            where.append(condition);
            first = false;
        }
        if (searchText != null)
        {
            String search = searchText.trim();
            if (search.regionMatches(true, 0, "where", 0, 5))
                search = search.substring(5).trim();
            if (search.length() > 0)
                where.append(" and (").append(search).append(')');
        }
        primaryClause = tables.toString();
        secondaryClause = where.toString();
    }

    /**
     * A join as the parser builds it: table, join keywords, table or inner join, ON, condition.
     */
    private boolean isJoin(SqlNode join)
    {
        if (join == null || join.type < 1035 || join.type > 1037)
            return false;
        SqlNode table = join.getFirstChild();
        if (table == null || table.type != 1023 || table.getNext() == null)
            return false;
        SqlNode right = table.getNext().getNext();
        if (right == null || (right.type != 1023 && !isJoin(right)))
            return false;
        SqlNode on = right.getNext();
        return on != null && "on".equalsIgnoreCase(on.text) && on.getNext() != null
            && on.getNext().type == 1038 && on.getNext().getNext() == null;
    }

    /**
     * The text between the braces, without the escape keyword.
     */
    private String getBody(SqlNode escape) throws SQLException
    {
        SqlGenerator generator = new SqlGenerator();
        StringBuilder text = new StringBuilder();
        SqlNode n = escape.getFirstChild().getNext();
        for (n = n == null ? null : n.getNext(); n != null && !(n.getNext() == null && "}".equals(n.text)); n = n.getNext())
            text.append(generator.generate(n, false, exceptionFactory));
        return text.toString().trim();
    }
}
