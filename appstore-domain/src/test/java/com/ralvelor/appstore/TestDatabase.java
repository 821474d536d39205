/*
 * Holds one shared PostgreSQL data source for the tests, configured once in the static block, and
 * hands it out three ways: directly, as JPA properties, and bound in JNDI. Before each case, tests
 * call reset to drop and rebuild the public schema from the schema.sql resource. They call execute
 * to run a single parameterised statement on a connection of its own.
 */
package com.ralvelor.appstore;

import com.ralvelor.appstore.common.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.eclipse.jetty.jndi.NamingUtil;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The PostgreSQL database of the tests, from the settings appstore.test.db.url, .user and
 * .password. Its schema is recreated from schema.sql on reset.
 */
public final class TestDatabase {

    private static final PGSimpleDataSource DATA_SOURCE = new PGSimpleDataSource();

    static {
        DATA_SOURCE.setURL(Settings.get("appstore.test.db.url", "jdbc:postgresql://localhost:5432/appstore_test"));
        DATA_SOURCE.setUser(Settings.get("appstore.test.db.user", "appstore"));
        DATA_SOURCE.setPassword(Settings.get("appstore.test.db.password", "appstore"));
    }

    private TestDatabase() {
    }

    public static DataSource dataSource() {
        return DATA_SOURCE;
    }

    /**
     * The properties that hand the data source to the persistence unit "appstore".
     */
    public static Map<String, Object> jpaProperties() {
        return Collections.singletonMap("hibernate.connection.datasource", DATA_SOURCE);
    }

    public static void reset() {
        try (InputStream schema = TestDatabase.class.getResourceAsStream("/schema.sql");
                Connection connection = DATA_SOURCE.getConnection();
                Statement statement = connection.createStatement()) {
            // Dropping public with CASCADE removes every table and generator table in one step, so
            // each reset starts empty whatever earlier tests left behind.
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            // The whole file goes to the server as one string; the PostgreSQL driver accepts
            // several semicolon-separated statements in one execute call.
            statement.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void execute(String sql, Object... parameters) {
        try (Connection connection = DATA_SOURCE.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameter indexes start at 1, so the i-th argument binds to placeholder i +
                // 1.
                statement.setObject(i + 1, parameters[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds the data source at java:comp/env/jdbc/appstore, where SystemPropertyModule looks it up.
     */
    public static void bindJndi() {
        try {
            NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/appstore", DATA_SOURCE);
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }
}
