/*
 * Builds a RenameFieldCommand from the TableName, OldName and NewName texts. Each is trimmed here
 * but keeps its original case.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.ICommand;
import ischool.udt.command.RenameFieldCommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="RenameField"&gt;&lt;TableName/&gt;&lt;OldName/&gt;&lt;NewName/&gt;&lt;/Command&gt;
 */
class RenameFieldParser implements ICommandParser {
    @Override
    public ICommand parse(Element commandElement) {
        return new RenameFieldCommand(XmlUtil.getElementText(commandElement, "TableName").trim(),
            XmlUtil.getElementText(commandElement, "OldName").trim(),
            XmlUtil.getElementText(commandElement, "NewName").trim());
    }
}
