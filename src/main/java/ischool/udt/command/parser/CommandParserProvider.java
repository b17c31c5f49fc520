/*
 * Chooses the parser for a command Type, matching names regardless of case, so "setunique" gives a
 * SetUniqueParser. Only CreateTable and ImportTable receive owner and sharer, and only
 * AddForeignKey receives the connection. Any other type throws UDTException.
 */
package ischool.udt.command.parser;

import ischool.udt.exception.UDTException;

import java.sql.Connection;

public class CommandParserProvider {
    public static ICommandParser createInstance(String type, Connection connection, String owner, String sharer) {
        if (type.equalsIgnoreCase("CreateTable"))
            return new CreateTableParser(owner, sharer);
        if (type.equalsIgnoreCase("ImportTable"))
            return new ImportTableParser(owner, sharer);
        if (type.equalsIgnoreCase("DropTable"))
            return new DropTableParser();
        if (type.equalsIgnoreCase("AddField"))
            return new AddFieldParser();
        if (type.equalsIgnoreCase("RenameField"))
            return new RenameFieldParser();
        if (type.equalsIgnoreCase("RenameTable"))
            return new RenameTableParser();
        if (type.equalsIgnoreCase("SetUnique"))
            return new SetUniqueParser();
        if (type.equalsIgnoreCase("AddForeignKey"))
            return new AddForeignKeyParser(connection);
        throw new UDTException("Unknown UDT command type : " + type);
    }
}
