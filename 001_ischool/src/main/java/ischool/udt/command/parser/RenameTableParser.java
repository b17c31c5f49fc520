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
        // RenameTableCommand stores the new name as given; table names are kept in lower case.
        return new RenameTableCommand(XmlUtil.getElementText(commandElement, "TableName").trim().toLowerCase(),
            XmlUtil.getElementText(commandElement, "NewName").trim().toLowerCase());
    }
}
