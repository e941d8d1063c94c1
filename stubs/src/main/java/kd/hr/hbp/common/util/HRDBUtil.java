// Stand-in for the host platform: SQL on one H2 in-memory database per route, created from the classpath script db/<route>.sql.
package kd.hr.hbp.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.h2.tools.RunScript;

import kd.bos.db.DBRoute;

public class HRDBUtil {

    private static final ConcurrentMap<String, Boolean> READY = new ConcurrentHashMap<>();

    private HRDBUtil() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = open(route); PreparedStatement ps = prepare(conn, sql, params);
                ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Runs an insert, update, delete or DDL statement and returns the update count.
    public static int execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = open(route); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    private static Connection open(DBRoute route) throws SQLException {
        String name = route.getRouteKey();
        Connection conn = org.h2.Driver.load().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", new Properties());
        try {
            synchronized (READY) {
                if (!READY.containsKey(name)) {
                    runSchemaScript(conn, name);
                    READY.put(name, Boolean.TRUE);
                }
            }
        } catch (SQLException | RuntimeException e) {
            conn.close();
            throw e;
        }
        return conn;
    }

    // A route without a script starts as an empty database.
    private static void runSchemaScript(Connection conn, String name) throws SQLException {
        String path = "db/" + name + ".sql";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = HRDBUtil.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(conn, reader);
        } catch (java.io.IOException e) {
            throw new SQLException("cannot read " + path, e);
        }
    }
}
