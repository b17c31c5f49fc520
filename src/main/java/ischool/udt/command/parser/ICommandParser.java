package ischool.udt.command.parser;

import ischool.udt.command.ICommand;

import org.w3c.dom.Element;

/**
 * Builds the command of one &lt;Command Type="..."&gt; element of a UDT release.
 */
public interface ICommandParser {
    /**
     * Only builds the command. The database is touched when execute runs.
     */
    public ICommand parse(Element commandElement);
}
