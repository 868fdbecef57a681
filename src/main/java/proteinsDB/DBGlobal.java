package proteinsDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Access to the proteins database on MariaDB. The settings come from proteinsDB/db.properties on the
 * class path (proteinsDB.host, proteinsDB.database, proteinsDB.user, proteinsDB.password); a system
 * property of the same name overrides each. The schema is proteinsDB/schema.sql.
 */
public class DBGlobal {

    /**
     * Opens a connection to the proteins database. The host setting, when set, takes the place of
     * the given host.
     *
     * @param host host of the database server
     * @return the connection
     * @throws SQLException when the database cannot be reached
     */
    public static Connection getConnection(String host) throws SQLException {
        Properties settings = new Properties();
        try (InputStream in = DBGlobal.class.getResourceAsStream("db.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        settings.putAll(System.getProperties());
        return DriverManager.getConnection("jdbc:mariadb://" + settings.getProperty("proteinsDB.host", host) + "/"
                + settings.getProperty("proteinsDB.database"), settings.getProperty("proteinsDB.user"), settings.getProperty("proteinsDB.password"));
    }
}
