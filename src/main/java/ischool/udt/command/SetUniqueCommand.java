/*
 * Adds a unique constraint over a list of fields of one UDT table. The table's physical name is
 * resolved when the command executes, and the built statement is recorded for getExecutionSQL.
 */
package ischool.udt.command;

import ischool.udt.UniqueInformation;
import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SetUniqueCommand implements ICommand {
    private String _tableName;
    private UniqueInformation _unique;
    private String _sql;
    
    public SetUniqueCommand(String tableName, UniqueInformation unique) {
        _tableName = tableName.trim().toLowerCase();
        _unique = unique;
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        TableEntity table = TableEntity.getTableEntity(connection, _tableName);
        if (table == null)
            throw new UDTException("Table doesn't exist : " + _tableName);
        
        // For table id 5 and fields code and year this builds ALTER TABLE "_$_5" ADD UNIQUE
        // ("code", "year");
        StringBuilder sb = new StringBuilder("ALTER TABLE \"").append(table.getPhysicalName()).append("\" ADD UNIQUE (");
        // Starts empty so that no comma comes before the first field.
        String separator = "";
        for (String field : _unique.getFieldNames()) {
            sb.append(separator).append(quoteIdentifier(field));
            separator = ", ";
        }
        sb.append(");");
        _sql = sb.toString();
        
        Statement st = connection.createStatement();
        st.executeUpdate(_sql);
        st.close();
    }
    
    @Override
    public String getExecutionSQL() {
        return _sql;
    }
    
    private static String quoteIdentifier(String name) {
        // Doubles embedded double quotes, which is how PostgreSQL escapes them inside a quoted
        // identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
