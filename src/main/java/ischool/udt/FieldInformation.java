package ischool.udt;

import org.w3c.dom.Element;

/**
 * A field definition: &lt;Field Name="" DataType="" Indexed="" AllowNull="" Default=""/&gt;.
 */
public class FieldInformation {
    private String _name;
    private DataType _dataType;
    private boolean _indexed;
    private boolean _allowNull;
    private String _defaultValue;
    
    public FieldInformation(Element fieldElement) {
        // stored and renamed in lower case (RenameFieldCommand looks the name up in lower case).
        _name = fieldElement.getAttribute("Name").trim().toLowerCase();
        // A missing or unknown DataType fails construction.
        _dataType = DataType.parse(fieldElement.getAttribute("DataType"));
        _indexed = fieldElement.getAttribute("Indexed").trim().equalsIgnoreCase("true");
        // AllowNull defaults to true, and only the text false in any case forbids nulls. Indexed
        // works the other way: only true turns it on.
        _allowNull = !fieldElement.getAttribute("AllowNull").trim().equalsIgnoreCase("false");
        // a value, written after DEFAULT as a quoted SQL literal.
        _defaultValue = fieldElement.getAttribute("Default");
        // A blank Default means no default. A non-blank one is kept untrimmed.
        if (_defaultValue.trim().isEmpty())
            _defaultValue = null;
    }
    
    public String getName() {
        return _name;
    }
    
    public DataType getDataType() {
        return _dataType;
    }
    
    public boolean isIndexed() {
        return _indexed;
    }
    
    public boolean isAllowNull() {
        return _allowNull;
    }
    
    public boolean hasDefaultValue() {
        return _defaultValue != null;
    }
    
    public String getDefaultValue() {
        return _defaultValue;
    }
}
