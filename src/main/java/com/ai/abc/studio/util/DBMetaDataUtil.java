/*
 * Reads table lists and column descriptions from a database through JDBC metadata, and maps column
 * types to a small set of type names. Each public method opens its own connection through
 * getConnection, which loads a driver class chosen by the URL prefix. Each closes that connection
 * in its finally block, and logs any failure before throwing it on. columnDataTypeToJavaType turns
 * the type names produced by getTableColumns into Java types: "BIGINT" to Long, "INT" to Integer,
 * "datetime" to Timestamp, anything else to String.
 */
package com.ai.abc.studio.util;

import com.ai.abc.studio.util.pdm.Column;
import com.ai.abc.studio.util.pdm.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DBMetaDataUtil {
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private DBMetaDataUtil() {
    }

    static Logger logger = LogManager.getLogger(DBMetaDataUtil.class.getName());

    /**
     * get table columns
     */
    public static List<Column> getTableColumns(String url, String username,
                                               String password, String tableName) throws Exception {
        // Any failure inside the try is logged and thrown on to the caller.
        List<Column> columnList = new ArrayList<Column>();
        Connection conn = null;
        try {
            conn = getConnection(url, username, password);
            DatabaseMetaData meta = conn.getMetaData();
            // 获取表主键字段
            String schemaPattern = null;
            String columnNamePattern = null;
            // A null schema means the lookup is not narrowed by schema. The table name is matched
            // exactly here, and getColumns gets it with its "_" and "%" wildcards escaped.
            ResultSet primaryKeys = meta.getPrimaryKeys(conn.getCatalog(),
                    null, tableName);
            String primaryKey = null;
            // For a key of several columns the loop leaves primaryKey at the last row returned, so
            // only that column is flagged; with no key it stays null.
            while (primaryKeys.next()) {
                primaryKey = primaryKeys.getString("COLUMN_NAME");
            }
            // 获取表所有字段
            String escape = meta.getSearchStringEscape();
            // With escape "\\", a table "order_item" is passed as "order\\_item", so the "_"
            // cannot match any single character, as in "orderXitem".
            ResultSet columns = meta.getColumns(conn.getCatalog(), schemaPattern,
                    tableName.replace("_", escape + "_").replace("%", escape + "%"), columnNamePattern);
            if (null != columns) {
                while (columns.next()) {
                    Column aColumn = new Column();
                    String columnName = columns.getString("COLUMN_NAME");
                    // equalsIgnoreCase with a null primaryKey is false, so a table without a key
                    // yields no flagged column.
                    if (columnName.equalsIgnoreCase(primaryKey)) {
                        aColumn.setPkFlag(true);
                    }
                    int intDataType = columns.getInt("DATA_TYPE");
                    // Types not matched below keep this default.
                    String dataType = "Varchar";
                    // NUMERIC maps to BIGINT whatever its scale. INTEGER and SMALLINT map to "INT",
                    // and DATE, TIME and TIMESTAMP all become "datetime".
                    if (Types.BIGINT == intDataType || Types.NUMERIC == intDataType) {
                        dataType = "BIGINT";
                    } else if (Types.BOOLEAN == intDataType) {
                        dataType = "BOOLEAN";
                    } else if (Types.INTEGER == intDataType || Types.SMALLINT == intDataType) {
                        dataType = "INT";
                    } else if (Types.DATE == intDataType || Types.TIME == intDataType || Types.TIMESTAMP == intDataType) {
                        dataType = "datetime";
                    } else if (Types.VARCHAR == intDataType) {
                        dataType = "Varchar";
                    } else if (Types.BLOB == intDataType || Types.CLOB == intDataType || Types.NCLOB == intDataType || Types.JAVA_OBJECT == intDataType) {
                        //mapping to String in java
                        dataType = "String";
                        aColumn.setClob(true);
                    } else {
                        // Unlisted types keep "Varchar" unless the driver's type name starts with
                        // "int" or "serial".
                        String otherType = columns.getString("TYPE_NAME").toLowerCase();
                        if (otherType.startsWith("int") || otherType.startsWith("serial")) {
                            dataType = "BIGINT";
                        }
                    }
                    String remarks = columns.getString("REMARKS");
                    aColumn.setCode(columnName);
                    aColumn.setType(dataType);
                    // The column name becomes the code and the database remark becomes the name;
                    // the remark may be null if the column has none.
                    aColumn.setName(remarks);
                    columnList.add(aColumn);

                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
        return columnList;
    }

    public static List<Table> getTables(String url, String username,
                                        String password) throws Exception {
        List<Table> tableList = new ArrayList<Table>();
        Connection conn = null;
        try {
            conn = getConnection(url, username, password);
            DatabaseMetaData meta = conn.getMetaData();
            // Only objects of type "TABLE" are listed, so views are left out; the null schema and
            // name pattern return every table in the current catalog.
            String types[] = {"TABLE"};
            ResultSet tables = meta.getTables(conn.getCatalog(), null,
                    null, types);
            if (null != tables) {
                while (tables.next()) {
                    Table table = new Table();
                    String name = tables.getString("TABLE_NAME");
                    // Rows without a name are skipped.
                    if (null != name) {
                        String remarks = tables.getString("REMARKS");
                        table.setTableName(name);
                        // Here the table name goes into tableName and the remark into tableCode.
                        table.setTableCode(remarks);
                        tableList.add(table);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
        return tableList;
    }

    private static Connection getConnection(String url, String username, String password) throws Exception {
        //驱动程序名
        if (url.startsWith("jdbc:mysql")) {
            Class.forName("com.mysql.cj.jdbc.Driver");
        } else if (url.startsWith("jdbc:oracle")) {
            Class.forName("oracle.jdbc.OracleDriver");
        } else if (url.startsWith("jdbc:postgresql")) {
            Class.forName("org.postgresql.Driver");
        }
        return DriverManager.getConnection(url,username,password);
    }

    public static String columnDataTypeToJavaType(String dbColumnType) {
        String javaType = "String";
        // The prefix test accepts sized types such as "varchar(64)". The other checks are exact
        // and ignore case, so "BOOLEAN", "String" or any unknown name falls through to String.
        if (dbColumnType.toLowerCase().startsWith("varchar")) {
            javaType = "String";
        } else if ("bigint".equalsIgnoreCase(dbColumnType)) {
            javaType = "Long";
        } else if ("int".equalsIgnoreCase(dbColumnType) ||
                "integer".equalsIgnoreCase(dbColumnType)) {
            javaType = "Integer";
        } else if ("datetime".equalsIgnoreCase(dbColumnType)) {
            javaType = "Timestamp";
        } else {
            javaType = "String";
        }
        return javaType;
    }
}
