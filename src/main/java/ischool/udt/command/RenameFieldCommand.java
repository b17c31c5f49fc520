/*
 * Renames a column of a logical table. It joins _udt_field to _udt_table to find the field and
 * table ids by their lowercased names. It then renames the physical column with ALTER TABLE and
 * finally writes the new name into the field's metadata row. Running the ALTER first means a
 * failed rename throws before the metadata is changed.
 */
package ischool.udt.command;

import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RenameFieldCommand implements ICommand {
    private String _sql;
    
    private String _tableName;
    private String _oldFieldName;
    private String _newFieldName;
    
    public RenameFieldCommand(String tableName, String oldFieldName, String newFieldName) {
        // All three names are lowercased but not trimmed.
        _tableName = tableName.toLowerCase();
        _oldFieldName = oldFieldName.toLowerCase();
        _newFieldName = newFieldName.toLowerCase();
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        PreparedStatement ps;
        ResultSet rs;
        
        int fieldid = -1;
        int tableid = -1;
        
        // step 1 : find field id
        String sql = "select _udt_field.id as fieldid, _udt_table.id as tableid from _udt_field "
                + "inner join _udt_table on _udt_table.id=_udt_field.ref_table_id "
                + "where _udt_table.name=? and _udt_field.name=?";
        ps = connection.prepareStatement(sql);
        ps.setString(1, _tableName);
        ps.setString(2, _oldFieldName);
        rs = ps.executeQuery();
        // Only the first matching row is used.
        if (rs.next()) {
            fieldid = rs.getInt("fieldid");
            tableid = rs.getInt("tableid");
        }
        rs.close();
        ps.close();
        // Both ids stay -1 when the table or the field is not found.
        if (fieldid == -1) {
            throw new UDTException("Field Not Exists.");
        }
        
        // Built from the found id only to derive the physical table name for the ALTER.
        TableEntity table = new TableEntity(tableid, _tableName);
        
        // step 2 : rename Column
        sql = "ALTER TABLE \"" + table.getPhysicalName() 
                + "\" RENAME COLUMN " + quoteIdentifier(_oldFieldName) + " TO "
                + quoteIdentifier(_newFieldName) + ";";
        Statement st = connection.createStatement();
        st.executeUpdate(sql);
        st.close();
        
        // step 3 : update field
        sql = "UPDATE _udt_field SET name=? WHERE id=?";
        // The update is keyed by field id, so same-named fields in other tables are left alone.
        ps = connection.prepareStatement(sql);
        ps.setString(1, _newFieldName);
        ps.setInt(2, fieldid);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public String getExecutionSQL() {
        return _sql;
    }
    
    /**
     * Double-quotes the name and doubles any inner quotes, the same rule AddFieldCommand uses.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
