/*
 * Adds searching to a caching CLOB. position loads the cache from the start offset to the end of
 * the CLOB, then searches the position-indexed cache array. It uses Boyer-Moore or, for one-char
 * strings, a naive scan; supportsSearch reports true.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.BoyerMooreSearch;
import macromedia.sybaseutil.NaiveSearch;
import macromedia.sybaseutil.UtilSearchStrategy;

public class SearchableClob extends CachingClob {

private static String footprint = "$Revision$";

	private UtilSearchStrategy searchStrategy = new BoyerMooreSearch();

	public SearchableClob(ClobBase clob, ExceptionFactory exceptions) {
		super(clob, exceptions);
	}

	@Override
	public long position(String searchString, long offset) throws SQLException {
		// A new NaiveSearch is made for each one-char search; other lengths share one Boyer-Moore
		// instance.
		UtilSearchStrategy strategy = (searchString.length() != 1) ? searchStrategy : new NaiveSearch();
		if (offset > Integer.MAX_VALUE) {
			throw exceptions.createWithCode(6068);
		} else {
			// Fill the cache from the offset to end of CLOB
			fillCache(offset, (int)(length() - (offset - 1)));
		}
		int searchOffset = (int)offset;
		char[] charArray = searchString.toCharArray();
		try {
			// The search start is the CLOB position, because the cache array is indexed by
			// position.
			return strategy.indexOf(this.getCache(), charArray, searchOffset);
		}
		catch (CodecException e) {
			throw exceptions.translateException(e);
		}
	}

	@Override
	public boolean supportsSearch() {
		return true;
	}
}
