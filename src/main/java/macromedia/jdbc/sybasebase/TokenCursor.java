package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

/**
 * Walks a parse tree of key/value entries, using hasNextEntry for keys and nextValue for values.
 */
public class TokenCursor extends ParseNode {

    static private String footprint = "$Revision$";

    private SqlNode root;
    private SqlNode cursorNode;
    private SqlNode tempNode;
    private int tokenType;
    private SqlNode valueNode = null;
    private SqlNode valueEnd = null;
    private boolean firstCall = true;
    private boolean initialized =true;


    /**
     * Initializes this <code>TokenCursor</code> instance.
     *
     * @param key       the parent node
     * @param factory   the exception factory
     */
    public TokenCursor(SqlNode key, ExceptionFactory factory) {
        // The list starts at the third child of key, so key must have at least three children.
        super(key, factory);
        root = key.getFirstChild();
        root = root.getNext();
        root = root.getNext();
    }

    /**
     * Moves to the next entry of the list.
	 * @return <code>true</code> if more entries left, else<code>False</code>
     */
    public boolean hasNextEntry() {
        boolean hasMore = true;
        // On the first call, descends through nested separator nodes, each time taking the third
        // child, to reach the first entry.
        if(firstCall){
            cursorNode = root;
            while(isSeparator(cursorNode.type)) {
                cursorNode = cursorNode.getFirstChild();
                cursorNode = cursorNode.getNext();
                cursorNode = cursorNode.getNext();
            }
            firstCall = false;
        }

        cursorNode = cursorNode.getNext();

        // A "}" node ends the list. tokenType is then set to 1016 and the key becomes null.
        if(cursorNode.text.equals("}"))
            hasMore = false;
        if(hasMore) {
            valueNode = cursorNode.getNext();
            // The token type comes from the entry's parent, not from the node holding the key
            // text.
            cursorNode = cursorNode.getParent();
            tokenType = cursorNode.type;
        }
        else {
            valueNode = null;
            tokenType = 1016;
            hasMore = false;
        }
        return hasMore;
    }

    /**
     * Moves to the next value in the current group.
     *
     * @return <code>false</code> once the end of the group is reached
     */
    public boolean nextValue() {
        boolean hasMore = true;
        // The first call starts at the first child of root and always returns true.
        if(initialized) {
            tempNode = root;
            tokenType = tempNode.type;
            tempNode = tempNode.getFirstChild();
            valueEnd = tempNode;
            initialized = false;
        }
        else {
            // Advances two siblings at a time. Type 1023 is a value, a separator type is entered
            // through its first child, and 1038 ends the group with valueEnd null. Any other type
            // leaves valueEnd unchanged and still returns true.
            tempNode = tempNode.getNext();
            tempNode = tempNode.getNext();
            if(tempNode.type == 1023)
                valueEnd = tempNode;
            else if(isSeparator(tempNode.type)){
                tempNode = tempNode.getFirstChild();
                valueEnd = tempNode;
            }
            else if(tempNode.type == 1038) {
                hasMore = false;
                valueEnd = null;
            }
        }
        return hasMore;
    }



    /**
     * Determines whether a grammar node type is a separator type.
     *
     * @param type     the node token type
     *
     * @return <code>TRUE</code> if a separator node, else <code>FALSE</code>
     */
    private final boolean isSeparator(int type)
    {
        // Types 1035, 1036 and 1037 count as separators.
        return ( ( 1035 == type ) || ( 1036 == type ) || ( 1037 == type ) );
    }

    
    /**
     * Gets the key text.
     *
     * @return the key text
     */
    public String getKeyText() {
        if (valueNode == null) return null;
        try {
            // Formatting errors are turned into null, not thrown.
            return super.expressionFormatter.generate(valueNode, false, super.exceptionFactory);
        } catch (SQLException e) {
            return null;
        }
    }

    public int getTokenType2() {
        return tokenType;
    }


    /**
     * Gets the value text.
     *
     * @return the value text for a key, formatted according to the node type
     */
    public String getValueText() {
        // Requires valueEnd to be non-null, meaning the last nextValue call returned true.
        SqlNode node = valueEnd.getFirstChild();
        try {
            return super.expressionFormatter.generate(node, false, super.exceptionFactory);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Gets the text of the node following the value.
     *
     * @return the formatted text, or <code>null</code> if there is no such node
     */
    public String getNextValueText() {
        // Returns the sibling after the value's first child, or null when there is none.
        SqlNode node = valueEnd.getFirstChild().getNext();

        if (node == null) return null;
        try {
            return super.expressionFormatter.generate(node, false, super.exceptionFactory);
        } catch (SQLException e) {
            return null;
        }
    }
}
