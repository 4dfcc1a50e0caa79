/*
 * Runs a full round trip through the driver by way of DriverManager. It connects to the server
 * given as host:port, creates a fruit table, inserts three rows with one prepared statement, reads
 * them back in id order, prints them and drops the table. Any missing command-line argument falls
 * back to the default shown below it. Creating and dropping happen in the same run, so a run that
 * stops between the two leaves the table in master for the next run to meet.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects through DriverManager, creates a table, inserts a few rows, queries them and prints them.
 * Usage: java -cp target/back-end-1.0.jar examples/Example.java [host:port] [user] [password]
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        String server = args.length > 0 ? args[0] : "localhost:5000";
        String user = args.length > 1 ? args[1] : "sa";
        String password = args.length > 2 ? args[2] : "secret";
        // The host:port argument is put into the URL unchanged, and the session starts in the
        // master database.
        String url = "jdbc:macromedia_direct:sybase://" + server + ";databaseName=master";
        try (Connection conn = DriverManager.getConnection(url, user, password))
        {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("create table fruit (id int primary key, name varchar(30), price numeric(8,2))");
            PreparedStatement insert = conn.prepareStatement("insert into fruit values (?, ?, ?)");
            String[] names = { "apple", "pear", "plum" };
            for (int i = 0; i < names.length; i++)
            {
                // Ids are 1-based, so the loop index is shifted by one. Apple gets 1, pear 2 and
                // plum 3.
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                // The price is 1.25 times the id: 1.25, 2.50 and 3.75. All three keep scale 2 and
                // fit numeric(8,2).
                insert.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
                insert.executeUpdate();
            }
            ResultSet rs = stmt.executeQuery("select id, name, price from fruit order by id");
            while (rs.next())
            {
                System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
            }
            // The drop runs inside the try, so the connection is still open when the table is
            // removed.
            stmt.executeUpdate("drop table fruit");
        }
    }
}
