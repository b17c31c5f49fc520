/*
 * Builds a table from an XML definition element whose Name attribute gives the table name. It
 * rejects a name that already exists. It then queues a CreateTableCommand, one AddFieldCommand per
 * Field child, one SetUniqueCommand per Unique and one AddForeignKeyCommand per ForeignKey, and
 * runs them in that order on the same connection. Nothing is committed here; when run through
 * CommandExecutor, a failure anywhere rolls back the whole import.
 */
package ischool.udt.command;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.FieldInformation;
import ischool.udt.ForeignKeyInfo;
import ischool.udt.UniqueInformation;
import ischool.udt.exception.UDTException;
import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class ImportTableCommand implements ICommand {

    private String _sql;    
    private Element tableElement;
    private String _owner;
    private String _sharer;
    
    private String _tableName;
    
    public ImportTableCommand(Element source, String owner, String sharer) {
        this.tableElement = source;
        this._owner = owner;
        this._sharer = sharer;
        
        // Normalised in the constructor, so getTableName returns the lowercased name even before
        // execute runs.
        this._tableName = this.tableElement.getAttribute("Name").trim().toLowerCase();
    }
    
    @Override
    public void execute(Connection connection) throws SQLException{
        ArrayList<ICommand> cmds = new ArrayList<ICommand>();
        // If table exists , will be throw an exception.
        if (containsTable(_tableName,connection)) {
            throw new UDTException("Table 『"+_tableName+"』already exists");
        }
        
        cmds.add(new CreateTableCommand(this._tableName, this._owner, this._sharer));
        // Foreach Fields
        for(Element fieldElement : XmlUtil.selectElements(this.tableElement,"Field")) {
            // Each field command looks its table up by name, so it relies on CreateTableCommand
            // running earlier in this same list.
            cmds.add(new AddFieldCommand(this._tableName, new FieldInformation(fieldElement)));
        }
        // Foreach Unique
        for(Element uniqElement : XmlUtil.selectElements(this.tableElement,"Unique")) {
            UniqueInformation uniq = new UniqueInformation(this._tableName, uniqElement);
            cmds.add(new SetUniqueCommand(this._tableName, uniq));
        }
        
        for(Element fkElement : XmlUtil.selectElements(this.tableElement, "ForeignKey")) {
            // Foreign keys are parsed against the connection while commands are queued, before the
            // new table or its fields exist.
            ForeignKeyInfo key = ForeignKeyInfo.parse(connection,fkElement);
            cmds.add(new AddForeignKeyCommand(key));
        }
        
        // Execute
        for(ICommand cmd : cmds) {
            // Sub-commands run directly, not through CommandExecutor, so any error propagates
            // straight out of the failing sub-command.
            cmd.execute(connection);
        }
    }

    @Override
    public String getExecutionSQL() {
        return _sql;
    }
    
    public String getTableName() {
        return _tableName;
    }
    
    /**
     * Any failure during the lookup, SQLException included, is rethrown as UDTException; a
     * non-null entity means the table exists.
     */
    private boolean containsTable(String tableName,Connection connection) {
        tableName = tableName.trim().toLowerCase();
        try {
            
            TableEntity table = TableEntity.getTableEntity(connection, tableName);
                    
            if (table != null) 
                return true;
            return false;
        } catch(Exception ex) {
            throw new UDTException("Contains Table occurs an error",ex);
        }
    }
}
