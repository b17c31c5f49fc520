/*
 * Builds an AddForeignKeyCommand from the ForeignKey child of a command. The connection supplied
 * by CommandParserProvider is kept and handed to ForeignKeyInfo.parse, while the tables themselves
 * are looked up only when the command executes.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.ForeignKeyInfo;
import ischool.udt.command.AddForeignKeyCommand;
import ischool.udt.command.ICommand;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="AddForeignKey"&gt;&lt;ForeignKey Table="" Field="" RefTable="" RefField=""/&gt;&lt;/Command&gt;
 */
class AddForeignKeyParser implements ICommandParser {
    private Connection _connection;
    
    AddForeignKeyParser(Connection connection) {
        _connection = connection;
    }
    
    @Override
    public ICommand parse(Element commandElement) {
        return new AddForeignKeyCommand(ForeignKeyInfo.parse(_connection, XmlUtil.selectElement(commandElement, "ForeignKey")));
    }
}
