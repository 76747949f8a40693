package support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Recreates both databases from the schema and the seed.
 */
public final class TestDb {

    private TestDb() {
    }

    public static void reset() {
        try {
            Process process = new ProcessBuilder("bash", "db/setup.sh").inheritIO().start();
            if (process.waitFor() != 0) {
                throw new AssertionError("db/setup.sh failed");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs SQL on one database ("store" or "central") through the mysql client.
     */
    public static void sql(String database, String sql) {
        try {
            Process process = new ProcessBuilder("mysql", "-uroot", database, "-e", sql).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new AssertionError("SQL failed: " + sql);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first column of the first row of a query on one database, or null.
     */
    public static Object value(String database, String sql) {
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + database, "store", "store");
                ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
