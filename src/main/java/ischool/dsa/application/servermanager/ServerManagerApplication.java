package ischool.dsa.application.servermanager;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;

import java.sql.Connection;

/**
 * The built-in application "manager", hosting the contract "sm" (also its default contract).
 */
public class ServerManagerApplication implements IApplication
{
	private ServerManagerContract _contract;
	private IServerHandler _contractHandler;

	public String getName() { return "manager"; }

	public boolean hasUpdate() { return false; }

	public void update() {}

	public boolean enabled() { return true; }

	public boolean expired() { return false; }

	/**
	 * The contract is built on first use, not in the constructor: it fails without an
	 * SMAuthentication setup, and this object lives in an enum constant. It is rebuilt when the
	 * server has reloaded (a new server handler), since it keeps the setup's managers.
	 */
	public synchronized IContract getContract(String contractName)
	{
		// contractName must not be null. Surrounding spaces are dropped, and an empty name also
		// selects the contract sm.
		String name = contractName.trim();
		if (!name.equals("sm") && !name.isEmpty())
			return null;
		// Handlers are compared by reference, so any new handler instance forces a rebuild, even
		// one with the same setup.
		if (_contract == null || _contractHandler != Server.getServerHandler()) {
			_contract = new ServerManagerContract();
			_contractHandler = Server.getServerHandler();
		}
		return _contract;
	}

	public Connection newDefaultConnection()
	{
		return Server.getServerHandler().getServerConnection(getClass().getName() + ".newDefaultConnection");
	}

	/**
	 * throwException is ignored; the connection is always requested the same way.
	 */
	public Connection newDefaultConnection(boolean throwException)
	{
		return newDefaultConnection();
	}

	public IResourceProvider getResources() { return null; }

	public boolean allowUDS() { return false; }

	public boolean allowUDT() { return false; }
}
