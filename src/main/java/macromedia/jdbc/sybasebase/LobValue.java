package macromedia.jdbc.sybasebase;

import java.sql.NClob;
import java.sql.SQLException;

/**
 * The NClob form of ClobImpl; NClob adds no methods to Clob.
 */
public class LobValue extends ClobImpl implements NClob {
    private static String footprint = "$Revision$";

    public LobValue(ClobBase nativeClob, BaseConnection connection, ExceptionFactory errorFactory) throws SQLException {
        super(nativeClob, connection, errorFactory);
    }
}
