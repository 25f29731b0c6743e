/*
 * Plain stand-in for the platform's DB: one H2 connection, in memory unless the system property
 * bos.db.url names another. On first use it creates the host schema and the module's schema, then
 * runs the SQL file named by the system property bos.db.script, if set.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection(System.getProperty("bos.db.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1"));
                try (Statement statement = connection.createStatement()) {
                    statement.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
                    statement.execute("RUNSCRIPT FROM 'classpath:/message-schema.sql'");
                    String script = System.getProperty("bos.db.script");
                    if (script != null) {
                        statement.execute("RUNSCRIPT FROM '" + script.replace("'", "''") + "'");
                    }
                }
            }
            return connection;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * algoKey and route are ignored here and every query runs on the one H2 connection, unlike the
     * platform, where the route picks the database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(query(sql, params));
    }

    /**
     * The rows of a query, each a map of lower-case column name to value.
     */
    public static List<Map<String, Object>> query(String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int column = 1; column <= meta.getColumnCount(); column++) {
                    row.put(meta.getColumnLabel(column).toLowerCase(), result.getObject(column));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * route is ignored, so every write goes to the same single connection, whatever route is
     * named.
     */
    public static int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(sql);
        for (int index = 0; index < params.length; index++) {
            statement.setObject(index + 1, params[index]);
        }
        return statement;
    }
}
