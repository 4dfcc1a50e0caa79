/*
 * Finds every node of type 1018 in a tree and, for each, builds a list of SQL texts for the
 * operands compared with it. A post-order RecursiveTraversal fills conditions. extractPredicates
 * then climbs from each condition to its nearest 1042 ancestor, whose first child's type (1043 to
 * 1046) picks how to locate the operand nodes beside the enclosing 1047 ancestor.
 * extractColumnName turns each operand into text. The result holds one list per condition in the
 * same order, and is null on an SQLException or when a required step fails.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

final class PredicateExtractor  implements BaseSQLTreeTraversalVisitor
{
	private static String footprint = "$Revision$";
	private ExceptionFactory envCtx;
	/**
	 * Filled by visit and never cleared, so a second extractPredicates call on the same instance
	 * processes the earlier conditions again.
	 */
	private ObjectList conditions;

	public PredicateExtractor()
	{
		conditions = new ObjectList();
	}

	final ObjectList extractPredicates(SqlNode tree, ExceptionFactory envCtx)
	{
		try
		{
            boolean allOk = true;
            
            this.envCtx = envCtx;
            RecursiveTraversal visitor = new RecursiveTraversal();
            visitor.setExceptionFactory(envCtx);
            visitor.setVisitor(this);
            visitor.traverse(tree);

            ObjectList result = new ObjectList();

            int nNodes = conditions.size();
            // Once allOk turns false the loop stops and the method returns null, dropping the
            // lists already built.
            for (int i = 0; allOk && i < nNodes; i++) {
                ObjectList col = new ObjectList();
                result.add(col);
            
                SqlNode compareOp = (SqlNode)conditions.get(i);
                SqlNode walkNode = compareOp;

            	// walk up the tree to the nearest ancestor of type 1042
            	int nType = 1016;
                do {
                    walkNode = walkNode.getParent();
                    if (walkNode != null)
		                nType = walkNode.type;
                } while (walkNode != null && 
                         nType != 1042);

                // A condition with no 1042 ancestor makes the whole result null.
                if (walkNode == null) {
                    allOk = false;
                    continue;
                }

                walkNode = walkNode.getFirstChild();
                switch (walkNode.type) {
                case 1043:
                    {
                        // Climbs to the nearest 1047 ancestor, then takes the other operand beside
                        // it. With siblings [A, op, B], starting in A gives B two places on;
                        // starting in B, which has no next sibling, gives the first child A. A
                        // null text here fails the whole extraction.
                        SqlNode clause = compareOp;
                        SqlNode intermediateNode;
        		        do 
                            {
                                intermediateNode = clause.getParent();
                                clause = intermediateNode;
                            } while (clause.type != 1047);
        		        SqlNode clauseContents;
        		        if (clause.getNext() == null) 
                            {
                                // no next sibling: use the parent's first child
                                clauseContents = clause.getParent().getFirstChild();
                            } 
                        else 
                            {
                                // take the node two siblings further on
        			            clauseContents = clause.getNext().getNext();
        		            }
                        String str = extractColumnName(clauseContents);
                        if (str == null) {
                            allOk = false;
                            break;
                        }
                        col.add(str);
                        break;
                    }
                case 1044:
                    {
                        // These flags select which two of the three operands are read, leaving out
                        // the one that holds the condition.
                        boolean left = false;
                        boolean middle = false;
                        boolean right = false;

                        SqlNode clause = compareOp;
        		        do 
                            {
                         		clause = clause.getParent();
                            } while (clause.type != 1047);

                		// the operands to extract depend on where the enclosing
                		// node sits among its siblings
        		        if (clause.getNext() == null) 
                            {
                                // With siblings [A, op, B, and, C], starting in C (the last) reads
                                // A and B, starting in A (the first child) reads B and C, and
                                // starting in B reads A and C.
                                left = true;
                                middle = true;
        			        } 
                        else if (clause == clause.parent.firstChild) 
                            {
                                middle = true;
                                right = true;
        			        } 
                        else 
                            {
                                left = true;
                                right = true;
        			        }

                        SqlNode parent = clause.parent;
                        if (left) 
                            {
                                // do left hand side of comparison op
                                String str = extractColumnName(parent.firstChild);
                                if (str != null)
                                    col.add(str);
        			        }

        		        if (middle) 
                            {
                                // do middle of comparison op
                                SqlNode node = parent;
        				        SqlNode clauseNode;
                                // The middle operand is the third child, or the fourth when the
                                // third is not a 1047 node, as in [A, x, op, B, and, C]. A null or
                                // non-1047 result is skipped rather than failing.
                                clauseNode = parent.firstChild.next.next;
                				if (clauseNode.type != 1047)
                					clauseNode = clauseNode.next;
                                String str = null;
                				if (clauseNode.type == 1047)
                					str = extractColumnName(clauseNode);
                				if (str != null)
                				{
                			        col.add(str);
                				}
                                
                                parent = node;
                            }
                        if (right) 
                            {
                                // do right hand side of comparison op
        				        SqlNode clauseNode;
                				// The fourth child is expected to be the AND; if it is not, one
                				// extra node is skipped, and the node after that is the right
                				// operand. Both [A, op, B, and, C] and [A, x, op, B, and, C] reach
                				// C.
                				clauseNode = parent.firstChild.next.next.next;
                                if (clauseNode.text == null ||
                                    !clauseNode.text.equalsIgnoreCase("and"))
                					clauseNode = clauseNode.next;
                				clauseNode = clauseNode.next;
                                String str = null;
                				if (clauseNode.type == 1047)
                					str = extractColumnName(clauseNode);
                				if (str != null)
                				{
                			        col.add(str);
                				}
                            }
                        break;
                    }
                case 1045:
                    {
                        // In this case the operands are found from the 1042 node's first child
                        // rather than from the 1047 ancestor.
                        SqlNode startPt = walkNode; // start of a non-join part
                        boolean left = false;
                        boolean middle = false;
                        boolean right;

                		SqlNode clause = compareOp;
        		        do 
                            {
                         		clause = clause.getParent();
                            } while (clause.type != 1047);

        		        // When the 1047 node is followed by IN or NOT, it is the tested value, so
        		        // only the value list is read. Otherwise the left side is read first.
        		        if (clause.getNext() != null
                            && (clause.getNext().text.equalsIgnoreCase("in")
                                || clause.getNext().text.equalsIgnoreCase("not"))) 
                            {
                                right = true;
        			        } 
                        else 
                            {
                                right = false;
                                left = true;
        			        }

                        String text = "";
                        if (left) 
                            {
                                // do left hand side of the IN clause
                                String str = extractColumnName(startPt.getFirstChild());
                                // A missing left side, or one whose text holds a '?' parameter
                                // marker, falls back to reading the value list.
                                if (str != null && str.indexOf('?') == -1)
                                    col.add(str);
                                else
                                    right = true;
        			        }

        		        if (right) 
                            {
                                // do right hand side: the list of values
                                SqlNode subQuery = startPt.getFirstChild();
                                // The value list sits two nodes after the first child, or three
                                // when a NOT comes between; the list's own first child is then
                                // skipped.
                                if (subQuery.next.text.equalsIgnoreCase("not"))
                                    subQuery = subQuery.next.next.next;
                                else
                                    subQuery = subQuery.next.next;
                                subQuery = subQuery.getFirstChild();
        		                // skip the first child
        		                SqlNode valueNode = subQuery.next;
        		                // Values are tried in order until a node outside type 1019 gives
        		                // text without '?'. The last sibling is never examined because the
        		                // loop stops when valueNode.next is null. Example: with children
        		                // [c0, v1, v2, c3], c0 is skipped, v1 is tried, v2 is tried only
        		                // if v1 has a '?', and c3 is never tried.
        		                while (right && valueNode.next != null) 
                                    {
        			                    // take the first value without a parameter marker
        				                if (valueNode.type != 1019) {
            		                        String str = extractColumnName(valueNode);
                					        if (str != null && str.indexOf('?') == -1) 
                                            {
                        						right = false;
                		                        col.add(str);
                					        }
                				        }
                				        valueNode = valueNode.next;
                                    }
        			        }
                        break;
                    }
                case 1046:
                    {
                        // The marker "charish" always comes first in this list, ahead of the
                        // operand text.
                        col.add("charish");

                		SqlNode clause = compareOp;
        		        do 
                            {
                         		clause = clause.getParent();
                            } while (clause.type != 1047);

                        Object unused = null;
                        SqlNode operand;
        		        // With siblings [A, like, B], starting in A reads B, and [A, not, like, B]
        		        // also reaches B. Starting in B, whose next is neither LIKE nor NOT, reads
        		        // the first child A.
        		        if (clause.getNext() != null &&
                            (clause.getNext().text.equalsIgnoreCase("like") ||
                             clause.getNext().text.equalsIgnoreCase("not"))) 
                            {
                                // skip the NOT as well, if present
                                if (clause.getNext().text.equalsIgnoreCase("not"))
                                    operand = clause.getNext().getNext().getNext();
                                else
                                    operand = clause.getNext().getNext();
        			        } 
                        else 
                            {
                                // use the first child of the parent
                                operand = clause.parent.firstChild;
                            }

                        String str = extractColumnName(operand);
                        if (str != null)
                            col.add(str);
                        break;
                    }
                // Other types leave an empty list for this condition.
                default:
                    break;
                }
            }

            if (!allOk)
                return null;
            return result;
        }
		catch (SQLException ex) 
		{
			return null;
		}
	}

	/**
	 * Builds a text for an operand. If its first child is a 1007 node whose grandchild is a 1022
	 * node, that grandchild is rendered by generateLimited with its WHERE clause replaced.
	 * Otherwise the operand's text follows "select ", and after it comes the text of the node
	 * reached from the nearest 1003 ancestor by taking its first child, that node's first child,
	 * and then two siblings on. Returns null on SQLException.
	 */
	private final String extractColumnName(SqlNode clause)
	{
		try
		{
			SqlNode col = clause;
            SqlNode child = col.getFirstChild();
            
            if (child.type == 1007) {
    			child = child.getFirstChild();
                child = child.getFirstChild();
                if (child != null &&
                    child.type == 1022)
                {
                    return new SqlGenerator().generateLimited(child, envCtx);
                }
            }
                
            StringBuilder builder = new StringBuilder("select ");
            SqlGenerator generator = new SqlGenerator();
            builder.append(generator.generate(col, false, envCtx));
            builder.append(' ');
    
            // walk up to the nearest ancestor of type 1003
            do {
    			col = col.getParent();
            } while (col.type != 1003);

    		child = col.getFirstChild().getFirstChild().getNext().getNext();
    		
            builder.append(generator.generate(child, false, envCtx));
    
            return builder.toString();
        }
		catch (SQLException ex) 
		{
			return null;
		}
	}
		
    public boolean visit(SqlNode node, int nLevel) throws SQLException
	{
        // Every node is visited, because true is always returned, so conditions gathers every 1018
        // node in post-order.
        if (node != null && node.type == 1018) 
            conditions.add(node);
        return true;
	}
}
