package ischool.dsa.mode.develope.services;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.manager.DSManagerProvider;
import ischool.dsa.manager.server.AppParamMap;
import ischool.dsa.server.Server;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.executor.udt.UDTExecutor;
import ischool.udt.command.CommandExecutor;
import ischool.udt.command.ICommand;
import ischool.udt.command.parser.CommandParserProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The UDTService.DDL and UDTService.DML packages of _dev. DDL runs release commands as the
 * application's UDT user (application params db_udt_user/db_udt_pwd, else db_user/db_pwd), which
 * owns the tables and shares them with db_user. DML runs the udt executor's rule on the request's
 * TableName.
 */
public class UDTService extends DocumentService
{
	protected String _owner;
	protected String _sharer;

	/**
	 * The request's &lt;Command Type=...&gt; children, in one transaction.
	 */
	public void executeCommands()
	{
		// newUDTConnection fills _owner and _sharer, so it must run before the parsers below are
		// created with them.
		Connection connection = newUDTConnection();
		try {
			List<ICommand> commands = new ArrayList<ICommand>();
			// Each Command's Type attribute picks its parser. All parsed commands share this one
			// connection and are handed to the executor together.
			for (Element e : XmlUtil.selectElements(request.getContent(), "Command"))
				commands.add(CommandParserProvider.createInstance(e.getAttribute("Type"), connection, _owner, _sharer).parse(e));
			CommandExecutor.executeCommands(connection, commands, "UDTService.DDL.ExecuteCommands");
		} finally {
			// The UDT connection is closed even when parsing or executing throws.
			ConnectionUtil.closeConnection(connection);
		}
	}

	public void select() { dml("Select"); }
	public void insert() { dml("Insert"); }
	public void update() { dml("Update"); }
	public void delete() { dml("Delete"); }

	private void dml(String action)
	{
		Element rule = XmlUtil.createElement("Service");
		XmlUtil.addElement(rule, "TableName", XmlUtil.getElementText(request.getContent(), "TableName"));
		XmlUtil.addElement(rule, "Action", action);
		UDTExecutor executor = new UDTExecutor();
		// The executor name follows the action, for example UDTService.DML.Select. The rule
		// carries only TableName and Action.
		executor.initialize("UDTService.DML." + action, rule, getRawContext());
		executor.execute();
	}

	/**
	 * Reads the application params into _owner and _sharer and connects as the owner.
	 */
	protected Connection newUDTConnection()
	{
		String appName = ((IContract) contract).getApplicationName();
		// The server connection is needed only to read the application params. It is handed back
		// before the UDT connection is opened.
		Connection server = Server.getServerHandler().getServerConnection(getClass().getName() + ".newUDTConnection");
		AppParamMap params;
		try {
			params = DSManagerProvider.createServerManager(server).getApplicationParams(appName);
		} finally {
			Server.getServerHandler().closeServerConnection(server);
		}
		// _sharer is always db_user, so tables owned by a separate UDT user are shared with
		// db_user.
		_sharer = params.get("db_user");
		_owner = _sharer;
		String password = params.get("db_pwd");
		// Only the presence of db_udt_user switches accounts. The password then comes from
		// db_udt_pwd alone, never from db_pwd.
		if (params.containsKey("db_udt_user")) {
			_owner = params.get("db_udt_user");
			password = params.get("db_udt_pwd");
		}
		return ConnectionUtil.createConnection(params.get("db_driver"), params.get("db_url"), _owner, password);
	}
}
