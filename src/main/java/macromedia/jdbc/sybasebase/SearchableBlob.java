/*
 * Adds searching to a blob wrapped by BufferedLobStream. position loads everything from the search
 * offset to the end into the inherited cache, then searches that cache. It uses Boyer-Moore by
 * default or a naive scan for single-byte patterns, and the class reports itself as seekable.
 */
package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.CodecException;
import macromedia.sybaseutil.BoyerMooreSearch;
import macromedia.sybaseutil.NaiveSearch;
import macromedia.sybaseutil.UtilSearchStrategy;

public class SearchableBlob extends BufferedLobStream {

private static String footprint = "$Revision$";

	private UtilSearchStrategy searchStrategy = new BoyerMooreSearch();

	public SearchableBlob(LobStream delegateLob, ExceptionFactory exceptionFactory) {
		super(delegateLob, exceptionFactory);
	}

	@Override
	public long position(byte[] searchString, long searchOffset)
	throws SQLException {
		// One-byte patterns get a new NaiveSearch on each call; other lengths reuse the shared
		// Boyer-Moore instance.
		UtilSearchStrategy strategy = (searchString.length != 1) ? searchStrategy : new NaiveSearch();
		// Offsets beyond int range fail with 6068, since the fill length and the search start are
		// passed as ints.
		if (searchOffset > Integer.MAX_VALUE) {
			throw exceptionFactory.createWithCode(6068);
		} else {
			// Fill the cache from the searchOffset to end of Blob
			fillCache(searchOffset, (int)(getLength() - (searchOffset - 1)));
		}
		try {
			return strategy.indexOf(getCacheBuffer(), searchString, (int)searchOffset);
		}
		catch (CodecException e) {
			throw exceptionFactory.translateException(e);
		}
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

}
