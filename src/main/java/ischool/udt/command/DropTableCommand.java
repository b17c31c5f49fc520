/*
 * Removes a UDT table on the caller's connection. It deletes the table's field rows, then its
 * _udt_table row, and then drops the physical table.
 */
package ischool.udt.command;

import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class DropTableCommand implements ICommand {
    private String _tableName;
    private String _sql;
    
    public DropTableCommand(String tableName) {
        // The name is normalised here and again by getTableEntity, so any case or padding finds
        // the table.
        _tableName = tableName.trim().toLowerCase();
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        TableEntity table = TableEntity.getTableEntity(connection, _tableName);
        if (table == null)
            throw new UDTException("Table doesn't exist : " + _tableName);
        
        // _sql is reassigned before each step, so after a failure getExecutionSQL reports the
        // statement being run, and after success it reports the DROP TABLE.
        _sql = "delete from _udt_field where ref_table_id=?";
        PreparedStatement ps = connection.prepareStatement(_sql);
        ps.setInt(1, table.getID());
        ps.executeUpdate();
        ps.close();
        
        _sql = "delete from _udt_table where id=?";
        ps = connection.prepareStatement(_sql);
        ps.setInt(1, table.getID());
        ps.executeUpdate();
        ps.close();
        
        _sql = "DROP TABLE \"" + table.getPhysicalName() + "\";";
        Statement st = connection.createStatement();
        st.executeUpdate(_sql);
        st.close();
    }
    
    @Override
    public String getExecutionSQL() {
        return _sql;
    }
}
