/*
 * Runs a list of commands as one transaction on the caller's connection. Auto-commit is switched
 * off, each command runs in list order, and a single commit follows the last one. On any
 * SQLException or RuntimeException the connection is rolled back. SQL errors are wrapped with the
 * failing command's class and SQL text, while runtime errors are rethrown unchanged.
 */
package ischool.udt.command;

import ischool.dsa.utility.ConnectionUtil;
import ischool.udt.exception.UDTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommandExecutor {
    public static void executeCommands(Connection connection, List<ICommand> cmds,
        String methodName)
    {
        ICommand executionCmd = null;
        try {
            connection.setAutoCommit(false); 
            for(ICommand cmd : cmds) {
                // Recorded before execute, so the catch can name the command that failed.
                executionCmd = cmd;
                cmd.execute(connection);
            }
            
            connection.commit();
            
        } catch (SQLException ex) {
            ConnectionUtil.rollback(connection);
            // executionCmd is null only if setAutoCommit threw before any command ran.
            throw new UDTException(methodName.trim()+" occured a sql exception : "+ (executionCmd == null ? "" :
                executionCmd.getClass().getName()+"\n" + executionCmd.getExecutionSQL()), ex);
        } catch (RuntimeException ex) {
            ConnectionUtil.rollback(connection);
            throw ex;
        }
    }
    
    /**
     * Wraps a single command in a one-element list so it gets the same transaction and error
     * handling.
     */
    public static void executeCommand(Connection connection, ICommand cmd, String methodName) {
        ArrayList<ICommand> cmds = new ArrayList<ICommand>();
        cmds.add(cmd);
        executeCommands(connection, cmds, methodName);
    }
}
