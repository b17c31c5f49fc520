/*
 * Reads the table name once and gives that same text both to the SetUniqueCommand and to the
 * UniqueInformation built from the Unique child.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.UniqueInformation;
import ischool.udt.command.ICommand;
import ischool.udt.command.SetUniqueCommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="SetUnique"&gt;&lt;TableName/&gt;&lt;Unique&gt;&lt;Field Name=""/&gt;...&lt;/Unique&gt;&lt;/Command&gt;
 */
class SetUniqueParser implements ICommandParser {
    @Override
    public ICommand parse(Element commandElement) {
        String tableName = XmlUtil.getElementText(commandElement, "TableName");
        return new SetUniqueCommand(tableName,
            new UniqueInformation(tableName, XmlUtil.selectElement(commandElement, "Unique")));
    }
}
