/*
 * Tests DBMetaDataUtil against a named in-memory H2 database that is set up once with a table and
 * a view over it. DB_CLOSE_DELAY=-1 keeps the database alive after the setup connection, so later
 * connections to the same URL still see the table and the view.
 */
package com.ai.abc.studio.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.studio.util.pdm.Column;
import com.ai.abc.studio.util.pdm.Table;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DBMetaDataUtilTest {
    static final String URL = "jdbc:h2:mem:meta;DB_CLOSE_DELAY=-1";

    @BeforeAll
    static void createTables() throws Exception {
        // The table covers one column of each type family checked below, with id as key and a CLOB
        // column.
        DriverManager.getConnection(URL, "sa", "").createStatement().execute("CREATE TABLE orders (id INT PRIMARY KEY,"
                + " total NUMERIC(9, 2), code CHAR(3), qty SMALLINT, paid BOOLEAN, due DATE, title VARCHAR(9), note CLOB);"
                + " CREATE VIEW paid_orders AS SELECT * FROM orders");
    }

    @Test
    public void getTablesListsTablesButNotViews() throws Exception {
        String names = "";
        for (Table table : DBMetaDataUtil.getTables(URL, "sa", "")) {
            names += table.getTableName() + " ";
        }
        assertTrue(names.contains("ORDERS "));
        assertFalse(names.contains("PAID_ORDERS"));
        // A wrong password surfaces as an SQLException rather than an empty list.
        assertThrows(SQLException.class, () -> DBMetaDataUtil.getTables(URL, "sa", "wrong"));
    }

    @Test
    public void getTableColumnsMapsTypesAndFlagsKeyAndClob() throws Exception {
        String columns = "";
        // H2 stores unquoted names upper-cased, so the table is requested as ORDERS.
        for (Column column : DBMetaDataUtil.getTableColumns(URL, "sa", "", "ORDERS")) {
            columns += column.getCode() + " " + column.getType() + (column.isPkFlag() ? " key" : "") + (column.isClob() ? " clob, " : ", ");
        }
        // The mapping seen here: NUMERIC becomes BIGINT, CHAR and VARCHAR become Varchar, SMALLINT
        // becomes INT, and DATE becomes datetime. CLOB becomes String with the clob flag set,
        // while INT and BOOLEAN stay as they are.
        assertEquals("ID INT key, TOTAL BIGINT, CODE Varchar, QTY INT, PAID BOOLEAN, DUE datetime, TITLE Varchar, NOTE String clob, ", columns);
        assertThrows(SQLException.class, () -> DBMetaDataUtil.getTableColumns(URL, "sa", "wrong", "ORDERS"));
    }

    @Test
    public void columnDataTypeToJavaTypeMapsTypeNames() {
        assertEquals("Long", DBMetaDataUtil.columnDataTypeToJavaType("BIGINT"));
        assertEquals("Integer", DBMetaDataUtil.columnDataTypeToJavaType("INT"));
        assertEquals("Timestamp", DBMetaDataUtil.columnDataTypeToJavaType("datetime"));
        // BOOLEAN maps to String, not Boolean.
        assertEquals("String", DBMetaDataUtil.columnDataTypeToJavaType("BOOLEAN"));
    }
}
