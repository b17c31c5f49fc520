/*
 * Adds one foreign key between two UDT tables. execute resolves both table names to their physical
 * tables at run time, then builds an ALTER TABLE statement with quoted identifiers and runs it.
 * The statement text is kept for getExecutionSQL.
 */
package ischool.udt.command;

import ischool.udt.ForeignKeyInfo;
import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class AddForeignKeyCommand implements ICommand {
    private ForeignKeyInfo _key;
    private String _sql;
    
    public AddForeignKeyCommand(ForeignKeyInfo key) {
        _key = key;
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        TableEntity table = TableEntity.getTableEntity(connection, _key.getTableName());
        if (table == null)
            throw new UDTException("Table doesn't exist : " + _key.getTableName());
        TableEntity refTable = TableEntity.getTableEntity(connection, _key.getRefTableName());
        if (refTable == null)
            throw new UDTException("Table doesn't exist : " + _key.getRefTableName());
        
        // For table id 7, field ref_id, referenced table id 9 and field uid this gives ALTER TABLE
        // "_$_7" ADD FOREIGN KEY ("ref_id") REFERENCES "_$_9" ("uid");
        _sql = "ALTER TABLE \"" + table.getPhysicalName() + "\" ADD FOREIGN KEY ("
            + quoteIdentifier(_key.getFieldName()) + ") REFERENCES \"" + refTable.getPhysicalName()
            + "\" (" + quoteIdentifier(_key.getRefFieldName()) + ");";
        Statement st = connection.createStatement();
        st.executeUpdate(_sql);
        st.close();
    }
    
    @Override
    public String getExecutionSQL() {
        // Null until execute has built the statement.
        return _sql;
    }
    
    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
