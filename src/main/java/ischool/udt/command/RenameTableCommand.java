/*
 * Renames a logical table by updating only its _udt_table row; the physical table is not touched.
 */
package ischool.udt.command;

import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RenameTableCommand implements ICommand{
    private String _tableName;
    private String _newName;
    private String _sql;
    
    public RenameTableCommand(String tableName, String newName) {
        // The current name is used exactly as given, while the new name is trimmed and lowercased
        // like names stored elsewhere.
        _tableName = tableName;
        _newName = newName.trim().toLowerCase();
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        // Looks the table up by its current name; null means no such table.
        TableEntity table = TableEntity.getTableEntity(connection, _tableName);
        if (table == null) 
            throw new UDTException("Table Not Exists.");
        
        _sql = "UPDATE _udt_table SET name=? WHERE id=?";
        PreparedStatement ps = connection.prepareStatement(_sql);
        ps.setString(1, _newName);
        ps.setInt(2, table.getID());
        ps.executeUpdate();
        ps.close();
    }
    
    @Override
    public String getExecutionSQL() {
        return _sql;
    }
    
}
