/*
 * Turns an AddField command element into an AddFieldCommand. The table name text is passed as
 * written, and the field definition is built from the first Field child.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.FieldInformation;
import ischool.udt.command.AddFieldCommand;
import ischool.udt.command.ICommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="AddField"&gt;&lt;TableName&gt;name&lt;/TableName&gt;&lt;Field Name="" DataType="" .../&gt;&lt;/Command&gt;
 */
class AddFieldParser implements ICommandParser {
    @Override
    public ICommand parse(Element commandElement) {
        return new AddFieldCommand(XmlUtil.getElementText(commandElement, "TableName"),
            new FieldInformation(XmlUtil.selectElement(commandElement, "Field")));
    }
}
