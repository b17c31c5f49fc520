/*
 * Passes the TableName and NewName texts to RenameTableCommand exactly as written, without
 * trimming.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.ICommand;
import ischool.udt.command.RenameTableCommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="RenameTable"&gt;&lt;TableName/&gt;&lt;NewName/&gt;&lt;/Command&gt;
 */
class RenameTableParser implements ICommandParser {
    @Override
    public ICommand parse(Element commandElement) {
        return new RenameTableCommand(XmlUtil.getElementText(commandElement, "TableName"),
            XmlUtil.getElementText(commandElement, "NewName"));
    }
}
