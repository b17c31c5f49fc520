/*
 * Adds one column to an existing logical table. It finds the table's id in _udt_table, inserts the
 * field's metadata row into _udt_field, and, for indexed fields, reads back the new field id so it
 * can store an index name. It then alters the physical table "_$_<id>". The steps must run in this
 * order because the index name needs the field id, which exists only after the insert. _sql is
 * reassigned at each step, so getExecutionSQL reports whichever statement was prepared last when
 * an error surfaced.
 */
package ischool.udt.command;

import ischool.udt.FieldInformation;
import ischool.udt.exception.UDTException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AddFieldCommand implements ICommand {
    private FieldInformation _field;
    private String _tableName;
    private String _sql;
    
    public AddFieldCommand(String tableName, FieldInformation field) {
        _field = field;
        // Trimmed and lowercased, the same way CreateTableCommand stores names, so the lookup in
        // step 1 can match.
        _tableName = tableName.trim().toLowerCase();
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        // "uid" & "last_update" are reserved fields.
        // they are created together with the table itself.
        if (_field.getName().equalsIgnoreCase("uid"))
            return;
        // Matching ignores case, so a field named "Last_Update" is also skipped, with no metadata
        // row and no column written.
        if (_field.getName().equalsIgnoreCase("last_update"))
            return;
        
        PreparedStatement ps;
        ResultSet rs;
        
        // -1 stays as the marker for no matching row, since the query only overwrites it on a hit.
        int tableid = -1;
        
        // step 1 : find table entity id
        _sql = "select id from _udt_table where name=?";
        ps = connection.prepareStatement(_sql);
        ps.setString(1, _tableName);
        rs = ps.executeQuery();
        if (rs.next()) {
            tableid = rs.getInt("id");
        }
        rs.close();
        ps.close();
        if (tableid == -1) {
            throw new UDTException("Table doesn't exist : " + _tableName);
        }
        
        // step 2 : attach fields.
        
        _sql = "insert into _udt_field "
            + "(name,data_type,indexed,index_name,ref_table_id,allow_null,default_value) "
            + "values(?,?,?,?,?,?,?);";
        ps = connection.prepareStatement(_sql);
        ps.setString(1, _field.getName());
        ps.setString(2, _field.getDataType().toUDTType());
        ps.setBoolean(3, _field.isIndexed());
        // The index name is left null here and filled in by step 3 only when the field is indexed,
        // because it is built from the id this insert creates.
        ps.setNull(4, java.sql.Types.VARCHAR);
        // Links the field row to the table row found in step 1.
        ps.setInt(5, tableid);
        ps.setBoolean(6, _field.isAllowNull());
        ps.setString(7, _field.getDefaultValue());
        
        ps.executeUpdate();
        ps.close();
        
        // step 3 : add index if specified
        String index_name = "";
        if (_field.isIndexed()) {
            int fieldid = -1;
            // find field id
            _sql = "select id from _udt_field where name=? and ref_table_id=?";
            ps = connection.prepareStatement(_sql);
            ps.setString(1, _field.getName());
            ps.setInt(2, tableid);
            rs = ps.executeQuery();
            
            if (rs.next())
                fieldid = rs.getInt("id");
            
            rs.close();
            ps.close();
            
            // set-up the name of index.
            index_name = getUDTIndexName(tableid,fieldid);
            
            // reset index name.
            _sql = "update _udt_field set index_name=? where id=?";
            ps = connection.prepareStatement(_sql);
            ps.setString(1, index_name);
            ps.setInt(2, fieldid);
            
            ps.executeUpdate();
            ps.close();
        }
        
        // step 4 : execute sql
        _sql = "ALTER TABLE \"" + getTablePhysicalName(tableid) + 
            "\" ADD COLUMN " + quoteIdentifier(_field.getName()) + " " + _field.getDataType().toDBType();
        
        // A NOT NULL clause is appended only when the field disallows nulls.
        if (!_field.isAllowNull()) {
            _sql += " NOT NULL ";
        }
        
        if (_field.hasDefaultValue()) {
            // The default is always written as a single-quoted literal with embedded quotes
            // doubled, e.g. O'Brien becomes 'O''Brien'.
            _sql += " DEFAULT '" + _field.getDefaultValue().replace("'", "''") + "'";
        }
        
        // The ALTER and the optional CREATE INDEX are joined into one string and sent in a single
        // executeUpdate call.
        _sql += ";\n";
        
        if (_field.isIndexed()) {
            _sql += "CREATE INDEX " + index_name + " ON " 
                +  getTablePhysicalName(tableid) + " USING btree (" + quoteIdentifier(_field.getName()) + ");";
        }
        
        Statement st = connection.createStatement();
        st.executeUpdate(_sql);
        st.close();
    }

    /**
     * Derives the physical table name from the entity id, e.g. id 12 gives "_$_12".
     */
    public String getTablePhysicalName(int tableid) {
        return "_$_" + tableid;
    }
    
    /**
     * Wraps the name in double quotes and doubles any inner ones, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
    private String getUDTIndexName(int tableid, int fieldID) {
        String tablePhyName = getTablePhysicalName(tableid);
        return "index_udt"+tablePhyName + "_" + fieldID;
    }

    @Override
    public String getExecutionSQL() {
        // Holds null until execute has assigned a statement.
        return _sql;
    }
}
