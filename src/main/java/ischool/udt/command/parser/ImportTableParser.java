/*
 * Hands the whole Table element, with its Field, Unique and ForeignKey children, to
 * ImportTableCommand along with the owner and sharer supplied by CommandParserProvider.
 */
package ischool.udt.command.parser;

import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.ICommand;
import ischool.udt.command.ImportTableCommand;

import org.w3c.dom.Element;

/**
 * &lt;Command Type="ImportTable"&gt;&lt;Table Name=""&gt;Field, Unique and ForeignKey elements&lt;/Table&gt;&lt;/Command&gt;
 */
class ImportTableParser implements ICommandParser {
    private String _owner;
    private String _sharer;
    
    ImportTableParser(String owner, String sharer) {
        _owner = owner;
        _sharer = sharer;
    }
    
    @Override
    public ICommand parse(Element commandElement) {
        return new ImportTableCommand(XmlUtil.selectElement(commandElement, "Table"), _owner, _sharer);
    }
}
