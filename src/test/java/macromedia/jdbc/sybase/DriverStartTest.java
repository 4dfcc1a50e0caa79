package macromedia.jdbc.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TdsServer;

/** The driver's start, connect and close, against the stand-in server. */
class DriverStartTest
{
    static TdsServer server;

    @BeforeAll
    static void start() throws Exception
    {
        server = TdsServer.start(0, "sa", "secret");
    }

    @AfterAll
    static void stop()
    {
        server.close();
    }

    static String url()
    {
        return "jdbc:macromedia_direct:sybase://127.0.0.1:" + server.getPort() + ";databaseName=master";
    }

    @Test
    void mainPrintsTheVersion() throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            SybaseDriver.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        SybaseDriver driver = new SybaseDriver();
        assertTrue(out.toString().contains(driver.getMajorVersion() + "." + driver.getMinorVersion()), out.toString());
    }

    @Test
    void driverManagerFindsTheDriverByUrl() throws Exception
    {
        assertTrue(DriverManager.getDriver(url()) instanceof SybaseDriver);
        assertFalse(new SybaseDriver().acceptsURL("jdbc:other://127.0.0.1:1"));
    }

    @Test
    void connectsAndCloses() throws Exception
    {
        Connection conn = DriverManager.getConnection(url(), "sa", "secret");
        assertFalse(conn.isClosed());
        conn.close();
        assertTrue(conn.isClosed());
    }

    @Test
    void connectsWithAUrlEndingInSeparatorsAndBlanks() throws Exception
    {
        DriverManager.getConnection(url() + ";; ", "sa", "secret").close();
    }

    @Test
    void connectsWithTheCredentialsInThePropertiesDefaults() throws Exception
    {
        Properties defaults = new Properties();
        defaults.setProperty("user", "sa");
        defaults.setProperty("password", "secret");
        DriverManager.getConnection(url(), new Properties(defaults)).close();
    }

    @Test
    void wrongPasswordRaisesTheServersError()
    {
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url(), "sa", "wrong"));
        assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
    }
}
