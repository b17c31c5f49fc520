/*
 * Creates a new logical table. It inserts the name into _udt_table, reads back the generated id
 * and derives the physical name through TableEntity. It then creates that table with the reserved
 * uid column (fed from data_id_seq) and the last_update column. The owner and the sharer's grants
 * are set, the udt_data_monitor row trigger is attached and a hash index is added on uid. The
 * physical name depends on the id, so the insert must come first.
 */
package ischool.udt.command;

import ischool.udt.physical.table.TableEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateTableCommand implements ICommand {

    private String _tableName;
    private String _owner;
    private String _sharer;
    
    public CreateTableCommand(String tableName, String owner, String sharer) {
        _tableName = tableName.trim().toLowerCase();
        _owner = owner;
        _sharer = sharer;
    }
    
    @Override
    public void execute(Connection connection) throws SQLException {
        // Stays -1 if the read-back finds no row.
        int newID = -1;
        StringBuilder sb = new StringBuilder("create table \"");
        String sql = "insert into _udt_table (name) values (?);";
        PreparedStatement ps = connection.prepareStatement(sql);
        ps.setString(1, _tableName);
        ps.executeUpdate();
        ps.close();
        
        // select new table id.
        sql = "select id from _udt_table where name=?";
        ps = connection.prepareStatement(sql);
        ps.setString(1, _tableName);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {
            newID = rs.getInt("id");
        }
        ps.close();
        
        TableEntity table = new TableEntity(newID, _tableName);
        // From here on, _tableName holds the physical name rather than the logical one for every
        // statement below.
        _tableName = table.getPhysicalName();
        
        sb.append(_tableName).append("\"")
            .append("(uid bigint NOT NULL DEFAULT nextval('data_id_seq'::regclass), ");
        sb.append("last_update timestamp without time zone DEFAULT now(), ");
        sb.append("CONSTRAINT ").append(_tableName).append("_pkey PRIMARY KEY (uid))");
        sb.append("WITH (OIDS=FALSE);");
        sb.append("ALTER TABLE \"").append(_tableName).append("\" OWNER TO \"");
        // Owner and sharer are double-quoted, with any embedded double quotes doubled.
        sb.append(_owner.replace("\"", "\"\"")).append("\";\n");
        sb.append("GRANT SELECT, UPDATE, INSERT, DELETE ON TABLE \"").append(_tableName);
        sb.append("\" TO \"").append(_sharer.replace("\"", "\"\"")).append("\";");
        
        Statement st = connection.createStatement();
        // Table creation, ownership and grant go to the database as one multi-statement string.
        st.executeUpdate(sb.toString());
        st.close();
        
        
        // trigger
        sb = new StringBuilder(
            "CREATE TRIGGER udt_data_monitor AFTER INSERT OR UPDATE OR DELETE ON \"");
        sb.append(_tableName);
        // Fires after every row insert, update or delete, and calls the udt_data_monitor function,
        // which must already exist in the database.
        sb.append("\" FOR EACH ROW EXECUTE PROCEDURE udt_data_monitor();");
        st = connection.createStatement();
        st.executeUpdate(sb.toString());
        st.close();
        
      //index
        sql = "CREATE INDEX idx_" + _tableName + "_uid ON "+_tableName+ " USING hash (uid);";
        st = connection.createStatement();
        st.executeUpdate(sql);
        st.close();
    }

    @Override
    public String getExecutionSQL() {
        // Always empty, so CommandExecutor reports no SQL text when this command fails.
        return "";
    }

}
