package ischool.udt;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * A foreign key: &lt;ForeignKey Table="" Field="" RefTable="" RefField=""/&gt;.
 */
public class ForeignKeyInfo {
    /**
     * All four names are trimmed and lower-cased at parse time, so later lookups and quoted
     * identifiers use one spelling whatever case the XML used.
     */
    private String _tableName;
    private String _fieldName;
    private String _refTableName;
    private String _refFieldName;
    
    // Tables are kept by name and resolved when the key is added: in an ImportTable the owning
    // (and a self-referenced) table is created only after this parse.
    public static ForeignKeyInfo parse(Connection connection, Element fkElement) {
        ForeignKeyInfo key = new ForeignKeyInfo();
        key._tableName = fkElement.getAttribute("Table").trim().toLowerCase();
        key._fieldName = fkElement.getAttribute("Field").trim().toLowerCase();
        key._refTableName = fkElement.getAttribute("RefTable").trim().toLowerCase();
        key._refFieldName = fkElement.getAttribute("RefField").trim().toLowerCase();
        return key;
    }
    
    public String getTableName() {
        return _tableName;
    }
    
    public String getFieldName() {
        return _fieldName;
    }
    
    public String getRefTableName() {
        return _refTableName;
    }
    
    public String getRefFieldName() {
        return _refFieldName;
    }
}
