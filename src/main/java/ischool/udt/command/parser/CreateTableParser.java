/*
 * Builds a CreateTableCommand from the untrimmed TableName text and from the owner and sharer
 * fixed when CommandParserProvider created this parser, so every table it parses gets the same
 * pair.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.CreateTableCommand;
import ischool.udt.command.ICommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="CreateTable"&gt;&lt;TableName&gt;name&lt;/TableName&gt;&lt;/Command&gt;
 */
class CreateTableParser implements ICommandParser {
    private String _owner;
    private String _sharer;
    
    CreateTableParser(String owner, String sharer) {
        _owner = owner;
        _sharer = sharer;
    }
    
    @Override
    public ICommand parse(Element commandElement) {
        return new CreateTableCommand(XmlUtil.getElementText(commandElement, "TableName"), _owner, _sharer);
    }
}
