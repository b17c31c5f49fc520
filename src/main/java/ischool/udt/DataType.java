/*
 * Maps each UDT field type name to the PostgreSQL column type created for it, and parses type
 * names found in definitions.
 */
package ischool.udt;

import ischool.udt.exception.UDTException;

/**
 * Data type of a UDT field: the name kept in _udt_field.data_type and the PostgreSQL column type.
 */
public enum DataType {
    STRING("String", "text"),
    INTEGER("Integer", "integer"),
    LONG("Long", "bigint"),
    NUMBER("Number", "numeric"),
    BOOLEAN("Boolean", "boolean"),
    DATETIME("DateTime", "timestamp without time zone");
    
    private final String _udtType;
    private final String _dbType;
    
    DataType(String udtType, String dbType) {
        _udtType = udtType;
        _dbType = dbType;
    }
    
    public String toUDTType() {
        return _udtType;
    }
    
    public String toDBType() {
        return _dbType;
    }
    
    public static DataType parse(String udtType) {
        for (DataType type : values()) {
            // Matching ignores case and surrounding spaces, e.g. " datetime " gives DATETIME,
            // whose column type is timestamp without time zone; a name that matches no constant
            // throws UDTException.
            if (type._udtType.equalsIgnoreCase(udtType.trim()))
                return type;
        }
        throw new UDTException("Unknown data type : " + udtType);
    }
}
