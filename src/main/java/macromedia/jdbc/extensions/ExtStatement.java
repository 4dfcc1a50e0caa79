package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * Statement extensions: the size of the long data cache.
 */
public interface ExtStatement {

    void setLongDataCacheSize(int cacheSize) throws SQLException;

    int getLongDataCacheSize() throws SQLException;
}
