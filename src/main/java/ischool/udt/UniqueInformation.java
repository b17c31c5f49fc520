/*
 * Reads the Field children of a Unique element into trimmed, lower-cased names in document order;
 * SetUniqueCommand uses that order as the column order of the constraint.
 */
package ischool.udt;

import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The fields of one unique key of a table: &lt;Unique&gt;&lt;Field Name=""/&gt;...&lt;/Unique&gt;.
 */
public class UniqueInformation {
    /**
     * Stays empty when the element has no Field children.
     */
    private List<String> _fieldNames = new ArrayList<String>();
    
    public UniqueInformation(String tableName, Element uniqueElement) {
        for (Element fieldElement : XmlUtil.selectElements(uniqueElement, "Field")) {
            _fieldNames.add(fieldElement.getAttribute("Name").trim().toLowerCase());
        }
    }
    
    public List<String> getFieldNames() {
        return _fieldNames;
    }
}
