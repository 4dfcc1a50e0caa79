/*
 * Splits SQL text into tokens with SqlScanner and builds a SqlNode tree by recursive descent,
 * keeping every token so that the tree reproduces the text. parse fills the parallel lists tokens
 * and blanks and resets the shared cursor pos, which every helper advances through leaf; kind,
 * word and wordIn look ahead without consuming anything. While parsing, it reports nodes to the
 * owner given by setOwner: the top WHERE condition, the insert table, the column list and VALUES
 * part, and FOR READ ONLY. setOwner must therefore be called before parse for those reports, and
 * parse leaves foundEscape and orderByPairs for the caller to read.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.sybaseutil.ObjectList;

/**
 * Builds the SQL tree of a statement text. Every token of the text is a node, so the tree gives
 * the text back when its nodes are visited in order; whitespace and comments hang as nodes of
 * type 1020 below the token they follow. The container nodes have no text:
 * 1001 the statements, 1002 one statement, 1003 a query, 1004 any other statement, 1006 a
 * statement that is a call escape, 1007 a parenthesized group, 1008 FROM, 1009 WHERE (always
 * after FROM, empty when the query has none), 1010 GROUP BY, 1011 HAVING, 1012 ORDER BY, 1013 a
 * set operator, 1014 the select list, 1016 any other part (and every plain token), 1018 a
 * parameter marker, 1019 a comma, 1022 a query specification, 1023 a table reference, 1035,
 * 1036 and 1037 a left, right and other join inside an outer join escape, 1038 its condition,
 * 1042 a predicate of a WHERE or HAVING clause holding 1043 a comparison, 1044 BETWEEN, 1045 IN
 * or 1046 LIKE, with 1047 around each operand, 1050 DISTINCT or ALL. Escapes: 8193 {d}, 8194 {t},
 * 8195 {ts}, 8208 {oj}, 8209 {call}, 8210 {? = call}, 8211 {fn}, 8212 {escape}.
 */
public class SQLTokenParser
{
    private static String footprint = "$Revision$";

    /**
     * Stop-word lists: each loop below ends its part of the tree at the first word from its list,
     * matched without regard to case, and leaves that word for the enclosing parser.
     */
    private static final String[] SELECT_END = { "from", "into", "where", "group", "having", "order",
        "union", "except", "intersect", "for", "compute" };
    private static final String[] CLAUSE_END = { "group", "having", "order", "union", "except",
        "intersect", "for", "compute", "plan" };
    private static final String[] FROM_END = { "where", "group", "having", "order", "union",
        "except", "intersect", "for", "compute", "plan" };
    private static final String[] SET_OPERATORS = { "union", "except", "intersect" };
    private static final String[] JOIN_WORDS = { "join", "left", "right", "inner", "full", "cross",
        "outer", "where", "group", "having", "order", "union", "except", "intersect", "for",
        "compute", "plan" };
    private static final String[] NOT_NAMES = { "where", "group", "having", "order", "union",
        "except", "intersect", "for", "compute", "plan", "on", "join", "left", "right", "inner",
        "full", "cross", "outer", "holdlock", "noholdlock", "shared", "readpast", "as", "at" };
    private static final String[] OPERAND_END = { "and", "or", "not", "between", "in", "like", "is",
        "escape", "group", "having", "order", "union", "except", "intersect", "for", "compute",
        "plan" };
    private static final String[] PREDICATE_END = { "and", "or", "group", "having", "order", "union",
        "except", "intersect", "for", "compute", "plan" };
    private static final String[] COMPARISONS = { "=", "<", ">", "<=", ">=", "<>", "!=", "!<", "!>",
        "*=", "=*" };

    /**
     * foundEscape becomes true once any escape node is built. orderByPairs holds name and alias
     * node pairs from the first FROM of the top query when parseMode has bit 0x10 set. parse
     * resets both.
     */
    public boolean foundEscape;
    public ObjectList orderByPairs;

    private EscapeTranslator context;
    private int parseMode;
    private boolean processEscapes;
    private BaseSQLParser owner;
    private ExceptionFactory settings;

    /**
     * tokens and blanks are parallel: blanks.get(i) holds the whitespace and comments that follow
     * tokens.get(i), and pos indexes both lists.
     */
    private ArrayList<ScannerToken> tokens;
    private ArrayList<ArrayList<String>> blanks;
    private int pos;

    public SQLTokenParser(EscapeTranslator context, int parseMode, boolean processEscapes)
    {
        this.context = context;
        this.parseMode = parseMode;
        this.processEscapes = processEscapes;
    }

    public SQLTokenParser(EscapeTranslator context, int parseMode)
    {
        this(context, parseMode, true);
    }

    public void setOwner(BaseSQLParser owner, ExceptionFactory settings)
    {
        this.owner = owner;
        this.settings = settings;
    }

    public SqlNode parse(String sql, char nameQuote) throws SQLException
    {
        SqlScanner scanner = new SqlScanner();
        scanner.setSource(sql, '\'', nameQuote);
        tokens = new ArrayList<ScannerToken>();
        blanks = new ArrayList<ArrayList<String>>();
        ArrayList<String> leading = new ArrayList<String>();
        ArrayList<String> trail = leading;
        // Each non-blank token opens a new blank list, so the blanks after it land there. Blanks
        // before the first token go to leading and hang directly under the root.
        for (ScannerToken token = scanner.nextToken(); token.count != SqlScanner.END; token = scanner.nextToken())
        {
            if (token.count == SqlScanner.BLANK)
                trail.add(token.text);
            else
            {
                tokens.add(token);
                trail = new ArrayList<String>();
                blanks.add(trail);
            }
        }
        pos = 0;
        foundEscape = false;
        orderByPairs = null;

        SqlNode root = new SqlNode(1001);
        for (String blank : leading)
            root.appendChild(new SqlNode(1020, blank));
        while (pos < tokens.size())
        {
            SqlNode statement = new SqlNode(1002);
            root.appendChild(statement);
            parseStatement(statement);
            // Semicolons that end a statement are added to that statement, so a new 1002 node
            // starts only at the next other token.
            while (is(SqlScanner.SEMICOLON))
                leaf(statement);
        }
        return root;
    }

    private void parseStatement(SqlNode statement)
    {
        if (atEnd() || is(SqlScanner.SEMICOLON))
            return;
        SqlNode kind;
        // The escape type is taken before the keyword tests. SELECT wins, a call escape makes the
        // statement a 1006 node, and whatever a branch leaves unparsed is added term by term up to
        // a semicolon.
        int escape = escapeType();
        if (word(0, "select"))
        {
            kind = append(statement, 1003);
            parseQuery(kind, true);
        }
        else if (escape == 8209 || escape == 8210)
        {
            kind = append(statement, 1006);
            escape(kind, escape);
        }
        else if (word(0, "insert"))
        {
            kind = append(statement, 1004);
            parseInsert(kind);
        }
        else
            kind = append(statement, 1004);
        while (!atEnd() && !is(SqlScanner.SEMICOLON))
            term(kind);
    }

    private void parseQuery(SqlNode query, boolean top)
    {
        boolean first = true;
        do
        {
            // Only the first specification of a top-level query counts as top, so only it reports
            // to the owner and collects table names.
            parseQuerySpec(append(query, 1022), top && first);
            first = false;
            // A set operator, with an optional ALL or DISTINCT, joins another query specification
            // only when SELECT follows. Otherwise the loop ends and the caller takes the rest as
            // plain terms.
            if (!wordIn(0, SET_OPERATORS))
                break;
            SqlNode operator = append(query, 1013);
            leaf(operator);
            if (word(0, "all") || word(0, "distinct"))
                leaf(operator);
        }
        while (word(0, "select"));
    }

    private void parseQuerySpec(SqlNode spec, boolean top)
    {
        leaf(spec);
        SqlNode list = append(spec, 1014);
        if (word(0, "distinct") || word(0, "all"))
            leaf(list).type = 1050;
        until(list, SELECT_END, false);
        if (word(0, "into"))
        {
            SqlNode into = append(spec, 1016);
            leaf(into);
            until(into, SELECT_END, false);
        }
        if (word(0, "from"))
        {
            SqlNode from = append(spec, 1008);
            leaf(from);
            // Table and alias pairs are collected only for the top specification and only when
            // parseMode has bit 0x10 set.
            parseFrom(append(from, 1016), top && (parseMode & 0x10) != 0);
            SqlNode where = append(spec, 1009);
            if (word(0, "where"))
            {
                leaf(where);
                SqlNode condition = append(where, 1016);
                condition(condition);
                if (top && owner != null)
                    owner.setWhereClause(condition);
            }
        }
        // Each remaining clause becomes one node typed by its first word. WHERE and HAVING get a
        // parsed condition, and the other clauses take tokens up to the next clause word. FOR READ
        // ONLY only flags the owner and is kept as a plain 1016 clause.
        while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !wordIn(0, SET_OPERATORS))
        {
            int type = 1016;
            if (word(0, "where"))
                type = 1009;
            else if (word(0, "group"))
                type = 1010;
            else if (word(0, "having"))
                type = 1011;
            else if (word(0, "order"))
                type = 1012;
            else if (top && owner != null && word(0, "for") && word(1, "read") && word(2, "only"))
                owner.setReadOnly(true);
            SqlNode clause = append(spec, type);
            leaf(clause);
            if (type == 1009 || type == 1011)
                condition(append(clause, 1016));
            else
                until(clause, CLAUSE_END, false);
        }
    }

    private void parseFrom(SqlNode body, boolean collect)
    {
        // After a table reference, further names are taken as plain tokens until a comma or JOIN
        // asks for another table. Words such as LEFT or INNER are not names, so they also pass
        // through as plain tokens.
        boolean expectTable = true;
        while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !wordIn(0, FROM_END))
        {
            if (expectTable && isName(0))
            {
                tableRef(body, collect);
                expectTable = false;
            }
            else if (is(SqlScanner.COMMA) || word(0, "join"))
            {
                leaf(body);
                expectTable = true;
            }
            else if (word(0, "on"))
            {
                leaf(body);
                // An ON condition runs to the next comma, closing parenthesis, semicolon, join
                // word or clause word.
                while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON)
                    && !is(SqlScanner.COMMA) && !wordIn(0, JOIN_WORDS))
                    term(body);
            }
            else
                term(body);
        }
    }

    /**
     * A table name with its alias. With collect set, the name and the alias are kept as a pair in
     * orderByPairs.
     */
    private SqlNode tableRef(SqlNode parent, boolean collect)
    {
        SqlNode ref = append(parent, 1023);
        SqlNode name = append(ref, 1016);
        qualifiedName(name);
        SqlNode alias = null;
        // AS counts only when a name follows it. A bare name after the table that is not a word
        // from NOT_NAMES is the alias, so "emp e" and "emp as e" both give the alias e, and "emp
        // where" gives none.
        if (word(0, "as") && (kind(1) == SqlScanner.WORD || kind(1) == SqlScanner.QUOTED_NAME))
        {
            SqlNode as = append(ref, 1016);
            leaf(as);
            alias = leaf(as);
        }
        else if (isName(0))
            alias = leaf(ref);
        if (collect)
        {
            if (orderByPairs == null)
                orderByPairs = new ObjectList();
            // The alias node is null when the table has none.
            orderByPairs.add(new Object[] { name, alias });
        }
        return ref;
    }

    private void qualifiedName(SqlNode name)
    {
        // A dotted name keeps its periods as leaves, and a missing part between periods is
        // allowed, so "db..tab" gives db, two periods and tab.
        if (kind(0) == SqlScanner.WORD || kind(0) == SqlScanner.QUOTED_NAME)
            leaf(name);
        while (is(SqlScanner.PERIOD))
        {
            leaf(name);
            if (kind(0) == SqlScanner.WORD || kind(0) == SqlScanner.QUOTED_NAME)
                leaf(name);
        }
    }

    private void parseInsert(SqlNode insert)
    {
        leaf(insert);
        if (word(0, "into"))
            leaf(insert);
        if (kind(0) == SqlScanner.WORD || kind(0) == SqlScanner.QUOTED_NAME)
        {
            SqlNode table = append(insert, 1016);
            qualifiedName(table);
            // The insert's table name node is handed to the owner through setWhereClause.
            if (owner != null)
                owner.setWhereClause(table);
        }
        // A parenthesis that starts a subquery is not a column list. The SELECT check below then
        // also fails on the parenthesis, so parseStatement takes it as a group, and group parses
        // the query inside.
        if (is(SqlScanner.OPEN) && !word(1, "select"))
        {
            SqlNode columns = group(insert);
            if (owner != null)
                owner.setSelectListNode(columns);
        }
        if (word(0, "values"))
        {
            SqlNode values = append(insert, 1016);
            leaf(values);
            if (is(SqlScanner.OPEN))
                group(values);
            if (owner != null)
                owner.setValuesNode(values);
        }
        else if (word(0, "select"))
            parseQuery(append(insert, 1003), false);
    }

    /**
     * The search condition of a WHERE or HAVING clause, with a 1042 node for each predicate.
     */
    private void condition(SqlNode parent)
    {
        while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !wordIn(0, CLAUSE_END))
        {
            // Connectives are kept as single leaves between predicates, and EXISTS takes its
            // parenthesized subquery as a group.
            if (word(0, "and") || word(0, "or") || word(0, "not"))
                leaf(parent);
            else if (word(0, "exists"))
            {
                leaf(parent);
                if (is(SqlScanner.OPEN))
                    group(parent);
            }
            else if (is(SqlScanner.OPEN) && !isOperandGroup())
            {
                SqlNode group = append(parent, 1007);
                leaf(group);
                condition(group);
                if (is(SqlScanner.CLOSE))
                    leaf(group);
            }
            else
                predicate(parent);
        }
    }

    private void predicate(SqlNode parent)
    {
        SqlNode predicate = append(parent, 1042);
        int start = pos;
        // The left operand is built detached and attached to whichever form node follows, because
        // its kind is known only after the operand ends.
        SqlNode left = new SqlNode(1047);
        operand(left);
        // NOT counts as part of the predicate only directly before BETWEEN, IN or LIKE, and at
        // then looks one token further for that keyword.
        boolean not = word(0, "not") && (word(1, "between") || word(1, "in") || word(1, "like"));
        int at = not ? 1 : 0;
        if (kind(0) == SqlScanner.OPERATOR && isComparison(tokens.get(pos).text))
        {
            SqlNode comparison = append(predicate, 1043);
            comparison.appendChild(left);
            leaf(comparison);
            operand(append(comparison, 1047));
        }
        else if (word(at, "between"))
        {
            SqlNode form = append(predicate, 1044);
            form.appendChild(left);
            leaf(form);
            if (not)
                leaf(form);
            operand(append(form, 1047));
            // The operand stopped at AND, so this AND belongs to BETWEEN and is not a connective:
            // "x between 1 and 5" keeps both bounds in one 1044 node.
            if (word(0, "and"))
            {
                leaf(form);
                operand(append(form, 1047));
            }
        }
        else if (word(at, "in"))
        {
            SqlNode form = append(predicate, 1045);
            form.appendChild(left);
            leaf(form);
            if (not)
                leaf(form);
            if (is(SqlScanner.OPEN))
                valueList(form);
        }
        else if (word(at, "like"))
        {
            SqlNode form = append(predicate, 1046);
            form.appendChild(left);
            leaf(form);
            if (not)
                leaf(form);
            operand(append(form, 1047));
            if (word(0, "escape"))
            {
                leaf(form);
                operand(append(form, 1047));
            }
        }
        else
        {
            // Any other form falls back to plain terms. In "a is null", the operand stops at IS,
            // and the fallback takes IS NULL up to the next AND, OR or clause word.
            if (left.getFirstChild() != null)
                predicate.appendChild(left);
            while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !wordIn(0, PREDICATE_END))
                term(predicate);
        }
        // When the predicate has consumed no token, one token is taken so that the loop in
        // condition always advances.
        if (pos == start && !atEnd())
            leaf(predicate);
    }

    private void valueList(SqlNode parent)
    {
        SqlNode group = append(parent, 1007);
        leaf(group);
        if (word(0, "select"))
            parseQuery(append(group, 1003), false);
        while (!atEnd() && !is(SqlScanner.CLOSE))
        {
            int start = pos;
            if (is(SqlScanner.COMMA))
                leaf(group);
            else
                operand(append(group, 1047));
            // An operand can stop at once on a token it cannot take, such as the = in "in (1 =
            // 2)", so one token is taken to keep the loop moving.
            if (pos == start)
                leaf(group);
        }
        if (is(SqlScanner.CLOSE))
            leaf(group);
    }

    private void operand(SqlNode operand)
    {
        // Comparison operators end an operand, but other operators such as + stay inside it, so in
        // "a + 1 = b" the left operand is a + 1.
        while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !is(SqlScanner.COMMA)
            && !wordIn(0, OPERAND_END)
            && !(kind(0) == SqlScanner.OPERATOR && isComparison(tokens.get(pos).text)))
            term(operand);
    }

    /**
     * True when the group at the current token is part of an operand rather than a nested
     * condition: a subquery, or a group followed by an operator or a predicate keyword.
     */
    private boolean isOperandGroup()
    {
        if (word(1, "select"))
            return true;
        // Finds the parenthesis that matches the current one, where depth returns to 0. In "(a = 1
        // or b = 2) and c = 3", the token after it is AND, so the group is a nested condition.
        // With no matching parenthesis the lookahead runs past the end, kind gives END, and the
        // answer is false.
        int depth = 0;
        int i = pos;
        for (; i < tokens.size(); i++)
        {
            int k = tokens.get(i).count;
            if (k == SqlScanner.OPEN)
                depth++;
            else if (k == SqlScanner.CLOSE && --depth == 0)
                break;
        }
        int after = i + 1 - pos;
        return kind(after) == SqlScanner.OPERATOR || word(after, "between") || word(after, "in")
            || word(after, "like") || word(after, "is") || word(after, "not");
    }

    private static boolean isComparison(String text)
    {
        for (int i = 0; i < COMPARISONS.length; i++)
        {
            if (COMPARISONS[i].equals(text))
                return true;
        }
        return false;
    }

    private void until(SqlNode parent, String[] stops, boolean stopAtComma)
    {
        while (!atEnd() && !is(SqlScanner.CLOSE) && !is(SqlScanner.SEMICOLON) && !wordIn(0, stops)
            && !(stopAtComma && is(SqlScanner.COMMA)))
            term(parent);
    }

    /**
     * Escapes and parenthesized groups are taken whole, so their inner tokens, stop words
     * included, never end the enclosing loop. Any other token becomes one leaf.
     */
    private void term(SqlNode parent)
    {
        int escape = escapeType();
        if (escape != 0)
            escape(parent, escape);
        else if (is(SqlScanner.OPEN))
            group(parent);
        else
            leaf(parent);
    }

    private SqlNode group(SqlNode parent)
    {
        SqlNode group = append(parent, 1007);
        leaf(group);
        if (word(0, "select"))
            parseQuery(append(group, 1003), false);
        // A group runs to its matching close parenthesis, with nested groups taken by term. An
        // unclosed group takes the rest of the text.
        while (!atEnd() && !is(SqlScanner.CLOSE))
            term(group);
        if (is(SqlScanner.CLOSE))
            leaf(group);
        return group;
    }

    private int escapeType()
    {
        // With processEscapes off, braces are ordinary tokens.
        if (!processEscapes || !is(SqlScanner.OPEN_BRACE))
            return 0;
        // After the brace, a parameter marker must be followed by = and CALL to make {? = call}. A
        // marker followed by anything else is not an escape.
        if (kind(1) == SqlScanner.MARKER)
            return kind(2) == SqlScanner.OPERATOR && "=".equals(tokens.get(pos + 2).text) && word(3, "call") ? 8210 : 0;
        if (word(1, "d"))
            return 8193;
        if (word(1, "t"))
            return 8194;
        if (word(1, "ts"))
            return 8195;
        if (word(1, "oj"))
            return 8208;
        if (word(1, "call"))
            return 8209;
        if (word(1, "fn"))
            return 8211;
        if (word(1, "escape"))
            return 8212;
        return 0;
    }

    /**
     * The escape node holds the brace, the keyword, the escape's parts and the closing brace.
     */
    private void escape(SqlNode parent, int type)
    {
        SqlNode escape = append(parent, type);
        foundEscape = true;
        leaf(escape);
        switch (type)
        {
            // For {? = call}, the marker and = are taken here, then the CALL keyword as for
            // {call}; the brace was already taken above.
            case 8210:
                leaf(escape);
                leaf(escape);
                // fall through to the CALL keyword
            case 8209:
                leaf(escape);
                qualifiedName(append(escape, 1016));
                if (is(SqlScanner.OPEN))
                    group(escape);
                break;
            case 8211:
                leaf(escape);
                // The function name is taken as one leaf unless the escape is already closed, and
                // then its argument list is taken as a group.
                if (!atEnd() && !is(SqlScanner.CLOSE_BRACE))
                    leaf(escape);
                if (is(SqlScanner.OPEN))
                    group(escape);
                break;
            case 8208:
                leaf(escape);
                if (!atEnd() && !is(SqlScanner.CLOSE_BRACE))
                    escape.appendChild(outerJoin());
                break;
            // {d}, {t}, {ts} and {escape} take only their keyword here, and the literal or
            // anything else goes through the closing loop below.
            default:
                leaf(escape);
                break;
        }
        // Any tokens left before the closing brace stay inside the escape node.
        while (!atEnd() && !is(SqlScanner.CLOSE_BRACE))
            term(escape);
        if (is(SqlScanner.CLOSE_BRACE))
            leaf(escape);
    }

    /**
     * table join-type JOIN (table | outer join) ON condition, nested to the right.
     */
    private SqlNode outerJoin()
    {
        SqlNode left;
        // The left side is a table reference when a name is there, and otherwise a single term
        // such as a parenthesized group.
        if (isName(0))
            left = tableRef(null, false);
        else
        {
            left = new SqlNode(1016);
            if (!atEnd() && !is(SqlScanner.CLOSE_BRACE))
                term(left);
        }
        int type = joinType();
        if (type == 0)
            return left;
        SqlNode join = new SqlNode(type);
        join.appendChild(left);
        SqlNode keywords = append(join, 1016);
        // joinType returns nonzero only when JOIN lies within the next three tokens, so this loop
        // ends. It collects the join type words, and the line after it takes JOIN itself.
        while (!word(0, "join"))
            leaf(keywords);
        leaf(keywords);
        // The right side is parsed recursively and may itself be a join, giving the right nesting.
        // The condition then runs to the closing brace, another ON, or the next join words.
        join.appendChild(outerJoin());
        if (word(0, "on"))
        {
            leaf(join);
            SqlNode condition = append(join, 1038);
            while (!atEnd() && !is(SqlScanner.CLOSE_BRACE) && !word(0, "on") && joinType() == 0)
                term(condition);
        }
        return join;
    }

    private int joinType()
    {
        int i = 0;
        int type = 1037;
        if (word(0, "left"))
            type = 1035;
        else if (word(0, "right"))
            type = 1036;
        // LEFT, RIGHT, INNER, FULL or CROSS takes one position and an optional OUTER another. So
        // "left outer join" gives 1035, "inner join" gives 1037 and a bare "join" also gives 1037.
        if (type != 1037 || word(0, "inner") || word(0, "full") || word(0, "cross"))
            i++;
        if (word(i, "outer"))
            i++;
        return word(i, "join") ? type : 0;
    }

    private boolean isName(int offset)
    {
        // Quoted names always count, and a plain word counts unless it appears in NOT_NAMES.
        return kind(offset) == SqlScanner.QUOTED_NAME
            || (kind(offset) == SqlScanner.WORD && !wordIn(offset, NOT_NAMES));
    }

    private SqlNode append(SqlNode parent, int type)
    {
        SqlNode node = new SqlNode(type);
        if (parent != null)
            parent.appendChild(node);
        return node;
    }

    /**
     * Adds the current token, with the whitespace and comments after it, and moves on.
     */
    private SqlNode leaf(SqlNode parent)
    {
        ScannerToken token = tokens.get(pos);
        int type = 1016;
        // Markers and commas get their own types, and every other token, keywords included, is
        // 1016.
        if (token.count == SqlScanner.MARKER)
            type = 1018;
        else if (token.count == SqlScanner.COMMA)
            type = 1019;
        SqlNode node = new SqlNode(type, token.text);
        // Whitespace and comments after the token become 1020 children of its node, so visiting
        // the nodes in order gives the text back.
        for (String blank : blanks.get(pos))
            node.appendChild(new SqlNode(1020, blank));
        pos++;
        parent.appendChild(node);
        return node;
    }

    private boolean atEnd()
    {
        return pos >= tokens.size();
    }

    private boolean is(int kind)
    {
        return kind(0) == kind;
    }

    private int kind(int offset)
    {
        int i = pos + offset;
        // Lookahead past the last token yields END, so checks near the end need no bounds test.
        return i < tokens.size() ? tokens.get(i).count : SqlScanner.END;
    }

    private boolean word(int offset, String word)
    {
        // Keywords match only plain words, ignoring case, so a quoted name with the same text
        // never matches.
        return kind(offset) == SqlScanner.WORD && tokens.get(pos + offset).text.equalsIgnoreCase(word);
    }

    private boolean wordIn(int offset, String[] words)
    {
        if (kind(offset) != SqlScanner.WORD)
            return false;
        String text = tokens.get(pos + offset).text;
        for (int i = 0; i < words.length; i++)
        {
            if (text.equalsIgnoreCase(words[i]))
                return true;
        }
        return false;
    }
}
