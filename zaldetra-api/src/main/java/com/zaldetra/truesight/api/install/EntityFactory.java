package com.zaldetra.truesight.api.install;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads rows over plain JDBC, for installer steps that run without Hibernate.
 */
public final class EntityFactory {

    private EntityFactory() {
    }

    /**
     * Runs the query and returns every row as a map from column label to value, in column order.
     * Labels are lower-cased, so the keys do not depend on how the query spells a column.
     */
    public static List<Map<String, Object>> findMultiple(Connection connection, String query) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query)) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int column = 1; column <= metaData.getColumnCount(); column++) {
                    row.put(metaData.getColumnLabel(column).toLowerCase(Locale.ROOT), resultSet.getObject(column));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
