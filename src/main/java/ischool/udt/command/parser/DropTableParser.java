/*
 * Passes the TableName text to DropTableCommand, which trims and lower-cases it itself.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.DropTableCommand;
import ischool.udt.command.ICommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="DropTable"&gt;&lt;TableName&gt;name&lt;/TableName&gt;&lt;/Command&gt;
 */
class DropTableParser implements ICommandParser {
    @Override
    public ICommand parse(Element commandElement) {
        return new DropTableCommand(XmlUtil.getElementText(commandElement, "TableName"));
    }
}
