package ischool.dsa.application.servermanager.services;

import ischool.dsa.application.IApplication;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The Server, LoadBalance, Log and ServerConnection packages of sm, on the server handler.
 * Arguments are the request children named after the handler's parameters; an XML argument is the
 * first element inside its child. Results are answered as &lt;Response&gt;.
 */
public class ServerManagerService extends DocumentService
{
	public void getConfiguration()
	{
		answer(handler().getConfiguration());
	}

	/**
	 * Stores the &lt;ServerConfiguration&gt; inside Configuration; Server.Reload applies it.
	 */
	public void setConfiguration()
	{
		// The argument reaches the handler as found; a missing Configuration child is not rejected
		// here.
		handler().setConfiguration(argument("Configuration"));
	}

	public void listApplications()
	{
		Element result = XmlUtil.createElement("Response");
		for (IApplication app : handler().listApplications()) {
			Element e = XmlUtil.addElement(result, "Application");
			e.setAttribute("Name", app.getName());
			e.setAttribute("Enabled", String.valueOf(app.enabled()));
		}
		// Enabled is written as "true" or "false".
		response.setContent(result);
	}

	public void reload()
	{
		// Goes through Server, not the current handler; ServerManagerApplication rebuilds its
		// contract whenever the handler instance changes.
		Server.update();
	}

	public void getServers()
	{
		Element result = XmlUtil.createElement("Response");
		for (String server : handler().listLoadBalance())
			XmlUtil.addElement(result, "Server", server);
		response.setContent(result);
	}

	/**
	 * Replaces the load-balance list by the request's Server children until the next reload.
	 */
	public void setServers()
	{
		List<String> servers = new ArrayList<String>();
		for (Element e : XmlUtil.selectElements(request.getContent(), "Server"))
			servers.add(e.getTextContent().trim());
		handler().setLoadBalance(servers);
	}

	public void getConfig()
	{
		Element log = XmlUtil.createElement("DSALog");
		// Only the Enabled flag of the log config is reported.
		log.setAttribute("Enabled", String.valueOf(handler().getLogConfig().isLogEnabled()));
		answer(log);
	}

	/**
	 * Takes &lt;DSALog Enabled=.../&gt; inside LogConfig, until the next reload.
	 */
	public void setConfig()
	{
		handler().setLogConfig(argument("LogConfig"));
	}

	public void report()
	{
		answer(handler().reportServerConnection());
	}

	public void release()
	{
		handler().releaseServerConnection();
	}

	/**
	 * Looked up on every call, so after a reload the new handler is used at once.
	 */
	private IServerHandler handler()
	{
		return Server.getServerHandler();
	}

	/**
	 * Only the first element inside the named child is taken; its siblings are ignored.
	 */
	private Element argument(String name)
	{
		return XmlUtil.selectFirstElement(XmlUtil.selectElement(request.getContent(), name));
	}

	/**
	 * &lt;Response&gt; holding the element; empty when it is null.
	 */
	private void answer(Element e)
	{
		Element result = XmlUtil.createElement("Response");
		if (e != null)
			XmlUtil.appendElement(result, e);
		response.setContent(result);
	}
}
