/*
 * Keeps weak references to BaseDependent objects so they can be found by delegate and cleared
 * without being kept alive. Cleared references are dropped lazily: markDirty only sets a flag, and
 * register and unregister purge stale entries when that flag is set. The lookup methods skip
 * cleared entries without removing them.
 */
package macromedia.jdbcx.sybasebase;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class WeakDependentList
{
	private static String footprint = "$Revision$";

	private LinkedList dependents = new LinkedList();

	/**
	 * Set by markDirty, which is not synchronized, and reset by every purgeStale call, whether or
	 * not a purge ran.
	 */
	private boolean dirty;

	//
	//	PUBLIC API
	//

	public void markDirty()
	{
		dirty = true;
	}

	public synchronized void register(BaseDependent dependent)
	{
		WeakReference ref;

		purgeStale();

		// The purge still runs for a null argument, which is then ignored.
		if(dependent == null)
		{
			return;
		}

		ref = new WeakReference(dependent);
		dependents.add(ref);
	}

	public synchronized void unregister(BaseDependent dependent)
	{
		Iterator items;
		BaseDependent item;
		WeakReference ref;

		purgeStale();

		items = dependents.iterator();

		while(items.hasNext() == true)
		{
			ref = (WeakReference)items.next();
			item = (BaseDependent)ref.get();

			if(item == null)
			{
				items.remove();
			}
			else if(item == dependent)
			{
				// Matches by identity and removes only the first match; any later duplicate
				// entries stay. Cleared entries passed on the way are removed too.
				items.remove();
				break;
			}

		}
	}

	public synchronized void invalidateAll()
	{
		BaseDependent dep;

		for(WeakReference ref: (LinkedList<WeakReference>)dependents)
		{
			dep = (BaseDependent)ref.get();

			if(dep != null)
			{
				dep.clearDelegate();
			}
		}

	}

	public synchronized BaseDependent findDependent(Object key)
	{
		BaseDependent dep;

		for(WeakReference ref: (LinkedList<WeakReference>)dependents)
		{
			dep = (BaseDependent)ref.get();

			// Compares delegates by identity and returns the first live match, or null if none
			// matches.
			if(dep != null && dep.getDelegate() == key)
			{
				return dep;
			}
		}

		return null;
	}

	public synchronized LinkedList getDependentKeys()
	{
		BaseDependent dep;
		LinkedList result = new LinkedList();

		for(WeakReference ref: (LinkedList<WeakReference>)dependents)
		{
			dep = (BaseDependent)ref.get();

			if(dep != null)
			{
				result.add(dep.getDelegate());
			}
		}

		return result;
	}

	//
	//	PRIVATE HELPERS
	//

	private final void purgeStale()
	{
		Iterator items;
		BaseDependent item;
		WeakReference ref;

		if(dirty == true)
		{
			items = dependents.iterator();

			while(items.hasNext() == true)
			{
				ref = (WeakReference)items.next();
				item = (BaseDependent)ref.get();

				if(item == null)
				{
					items.remove();
				}
			}
		}

		dirty = false;
	}

}
