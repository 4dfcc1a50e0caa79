package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

//
// "SqlNode" defines a node in the SQL tree representation used by the
// simple parsers.
//
public class SqlNode
{
	// "next" = next in list of siblings,
	// "parent" = parent, if one exists (otherwise null)
	// "firstChild" = first child.  Other children are accessible by
	// going to the child node and traversing its "next" sibling nodes
	int type;
	String text;
	SqlNode parent;
	SqlNode next;
	SqlNode firstChild;

	SqlNode(int type)
	{
		super();
		this.type = type;
	}

	SqlNode(int type, String text)
	{
		super();
		this.type = type;
		this.text = text;
	}

	public SqlNode getParent()
	{
		return parent;
	}

	/**
	 * The child may bring its own chain of siblings; all of them are attached and given this node
	 * as parent.
	 */
	public void appendChild(SqlNode child)
	{
		if (child != null)
		{
			SqlNode c;
			child.parent = this;

			// if no first child, make this the first one.
			if (firstChild == null)
				firstChild = child;
			else
			{
				// walk to end of siblings.
				for (c = firstChild; c.next != null; c = c.next);
				c.next = child;
			}

			// make sure all the siblings are attached to the
			// parent.
			for (c = child; c.next != null; c = c.next)
				c.next.parent = this;
		}
	}

	public void setNext(SqlNode sibling)
	{
		next = sibling;
	}

	/**
	 * Only the new sibling gets a parent; any siblings chained after it keep their old parent
	 * link.
	 */
	public void addSibling(SqlNode sibling)
	{
		if (sibling != null)
		{
			SqlNode c;

			// walk to end of siblings.
			for (c = this; c.next != null; c = c.next);
			c.next = sibling;

			// attach the new sibling to the parent.
			sibling.parent = parent;
		}
	}

	public SqlNode getFirstChild()
	{
		return firstChild;
	}

	public SqlNode getNext()
	{
		return next;
	}

	/**
	 * Detaches the children; their next links are kept, so they still form a chain.
	 */
	public void clearChildren()
	{
		if (firstChild != null)
		{
			SqlNode child = firstChild;
			firstChild = null;
			while (child != null)
			{
				child.parent = null;
				child = child.next;
			}
		}
	}

	/**
	 * Replaces the whole child chain; the old children keep their parent link.
	 */
	public void setFirstChild(SqlNode child)
	{
		firstChild = child;
		child.parent = this;
	}

	/**
	 * Hooks replacement into start's slot and links it on to whatever follows finish. finish must
	 * be start, a later sibling, or inside one of them, or the walk below runs off the end.
	 */
	public void replaceSubtree(SqlNode start, SqlNode finish, SqlNode replacement, ExceptionFactory envCtx)
		throws SQLException
	{
		// basically, we unhook the start...finish set of nodes, hooking
		// in replacement instead.
		SqlNode p = start.getParent();
		if (p.firstChild == start)
		{
			p.firstChild = replacement;
			replacement.parent = p;
		}
		else
		{
			SqlNode n;
			for (n = p.firstChild; n.next != start; n = n.next);
			n.next = replacement;
			replacement.parent = n.parent;
		}
		// find last node in sequence. it might be under the current node,
		// or it might be a sibling
		SqlNode l = start;
		while (! isBetween(l, finish, envCtx))
			l = l.next;
		replacement.next = l.next;
	}

	/**
	 * True when finish is start itself or lies below it.
	 */
	private final boolean isBetween(SqlNode start, SqlNode finish, ExceptionFactory envCtx)
		throws SQLException
	{
		if (start == finish)
			return true;
		NodeContainmentChecker visitor = new NodeContainmentChecker();
		return visitor.containsNode(start, finish, envCtx);
	}

}
