/*
 * Looks up UDT tables by name in _udt_table and derives each table's physical name from its id, so
 * the table with id 12 lives in the physical table _$_12.
 */
package ischool.udt.physical.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A UDT table: its _udt_table row and its physical table "_$_&lt;id&gt;".
 */
public class TableEntity {
    private int _id;
    
    public TableEntity(int id, String name) {
        _id = id;
    }
    
    public int getID() {
        return _id;
    }
    
    public String getPhysicalName() {
        return "_$_" + _id;
    }
    
    /**
     * Returns null when no UDT table has that name.
     */
    public static TableEntity getTableEntity(Connection connection, String tableName) throws SQLException {
        // Normalising here lets callers pass the name in any case or with padding.
        tableName = tableName.trim().toLowerCase();
        PreparedStatement ps = connection.prepareStatement("select id from _udt_table where name=?");
        try {
            ps.setString(1, tableName);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                return new TableEntity(rs.getInt("id"), tableName);
            return null;
        } finally {
            // Closing the statement also closes its result set, whether the method returns or
            // throws.
            ps.close();
        }
    }
}
