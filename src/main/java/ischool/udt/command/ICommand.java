/*
 * A database step run on a caller-supplied connection, with its SQL text exposed for error
 * reports.
 */
package ischool.udt.command;

import java.sql.Connection;
import java.sql.SQLException;

public interface ICommand {
    public String getExecutionSQL();
    public void execute(Connection connection) throws SQLException;
}
