/*
 * Exposes the IUDSEngine operations as separate service methods, and each one funnels into run
 * with a method name. run opens the application's UDS connection and creates an engine on it. It
 * reads arguments from the request content through arg, flag and xml and calls the matching engine
 * method. Write operations return without setting response content, while read operations fill a
 * Response element, using addContract for contract trees. The finally block closes the connection
 * on every path, including early returns and exceptions.
 */
package ischool.dsa.mode.develope.services;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.SharedServiceApplication;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DBConnectionProvider;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.ContractInformation;
import ischool.uds.IUDSEngine;
import ischool.uds.PackageInformation;
import ischool.uds.ServiceInformation;
import ischool.uds.UDSFactory;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * The UDSManagerService package of _dev: one service for each IUDSEngine method, on the UDS
 * connection of the application (its UDS/Connection, else its default connection). Arguments are
 * the request children named after the engine's parameters; an XML argument is the first element
 * inside its child. Results are answered as &lt;Response&gt;.
 */
public class UDSManagerService extends DocumentService
{
	/**
	 * Each service method passes a fixed label to run. The label must match a switch case exactly;
	 * otherwise run matches nothing and answers an empty Response.
	 */
	public void createContract() { run("CreateContract"); }
	public void getContractDefinition() { run("GetContractDefinition"); }
	public void removeContract() { run("RemoveContract"); }
	public void renameContract() { run("RenameContract"); }
	public void setContractEnabled() { run("SetContractEnabled"); }
	public void listContracts() { run("ListContracts"); }
	public void setContractDefinition() { run("SetContractDefinition"); }
	public void createPackage() { run("CreatePackage"); }
	public void removePackage() { run("RemovePackage"); }
	public void renamePackage() { run("RenamePackage"); }
	public void createService() { run("CreateService"); }
	public void setServiceDefinition() { run("SetServiceDefinition"); }
	public void renameService() { run("RenameService"); }
	public void removeService() { run("RemoveService"); }
	public void setServiceEnabled() { run("SetServiceEnabled"); }
	public void getServiceInContract() { run("GetServiceInContract"); }
	public void getContractInfo() { run("GetContractInfo"); }
	public void setContract() { run("SetContract"); }
	public void setContractRecycle() { run("SetContractRecycle"); }
	/**
	 * Invoke forwards the raw request context to the engine together with the contract, package
	 * and service names.
	 */
	public void invoke() { run("Invoke"); }

	private void run(String method)
	{
		// Opened before the try, so finally closes exactly the connection made here. If opening
		// throws, there is nothing to close.
		Connection connection = newUDSConnection();
		try {
			IUDSEngine uds = UDSFactory.createUDSEngine(connection);
			// Built up front, though only the cases that break out of the switch send it.
			Element result = XmlUtil.createElement("Response");
			switch (method) {
			// A case that ends in return skips response.setContent, so the response content is
			// left untouched; finally still closes the connection.
			case "CreateContract": uds.createContract(arg("Version"), xml("ContractDesc")); return;
			case "GetContractDefinition":
				Element definition = uds.getContractDefinition(arg("Contract"));
				// A contract with no definition answers an empty Response instead of failing.
				if (definition != null)
					XmlUtil.appendElement(result, definition);
				break;
			case "RemoveContract": uds.removeContract(arg("ContractName")); return;
			case "RenameContract": uds.renameContract(arg("OriginName"), arg("NewName")); return;
			case "SetContractEnabled": uds.setContractEnabled(arg("ContractName"), flag("Status")); return;
			case "ListContracts":
				// Contracts are added in listing order, each through addContract.
				for (ContractInformation ci : uds.listContract().listContract())
					addContract(result, ci);
				break;
			case "SetContractDefinition": uds.setContractDefinition(arg("VersionName"), xml("ContractDesc")); return;
			case "CreatePackage": uds.createPackage(arg("ContractName"), arg("PackageName")); return;
			case "RemovePackage": uds.removePackage(arg("ContractName"), arg("PackageName")); return;
			case "RenamePackage": uds.renamePackage(arg("ContractName"), arg("OldPackageName"), arg("NewPackageName")); return;
			case "CreateService": uds.createService(arg("ContractName"), arg("PackageName"), arg("ServiceName"), xml("Spec")); return;
			case "SetServiceDefinition": uds.setServiceDefinition(arg("ContractName"), arg("PackageName"), arg("ServiceName"), xml("ServiceDef")); return;
			case "RenameService": uds.renameService(arg("ContractName"), arg("PackageName"), arg("OldServiceName"), arg("NewServiceName")); return;
			case "RemoveService": uds.removeService(arg("ContractName"), arg("PackageName"), arg("ServiceName")); return;
			case "SetServiceEnabled": uds.setServiceEnabled(arg("ContractName"), arg("PackageName"), arg("ServiceName"), flag("Enabled")); return;
			// A null ContractInformation for an unknown contract leaves the Response empty.
			case "GetServiceInContract": addContract(result, uds.getServiceInContract(arg("Contract"), arg("PackageName"), arg("ServiceName"))); break;
			case "GetContractInfo": addContract(result, uds.getContractInfo(arg("ContractName"), flag("InRecycleBin"))); break;
			case "SetContract": uds.setContract(xml("ContractDesc")); return;
			case "SetContractRecycle": uds.setContractRecycle(arg("ContractName"), flag("InRecycleBin")); return;
			case "Invoke": uds.invoke(arg("ContractName"), arg("PackageName"), arg("ServiceName"), getRawContext()); return;
			}
			// Reached only by the cases that break and by a label with no case.
			response.setContent(result);
		} finally {
			DBConnectionProvider.closeConnection(connection);
		}
	}

	/**
	 * &lt;Contract Name Enabled&gt;&lt;Definition/&gt;&lt;Package Name&gt;&lt;Service Name Enabled&gt;&lt;Definition/&gt;...;
	 * nothing when the contract is not found. Name is the stored name (recycled: "_!_" + name).
	 */
	private void addContract(Element parent, ContractInformation ci)
	{
		// Null means the contract was not found, so nothing is added.
		if (ci == null)
			return;
		Element c = XmlUtil.addElement(parent, "Contract");
		c.setAttribute("Name", ci.getRealName());
		c.setAttribute("Enabled", String.valueOf(ci.isEnabled()));
		// The definition element is wrapped in a Definition child of the Contract element.
		XmlUtil.appendElement(XmlUtil.addElement(c, "Definition"), ci.getDefinition());
		for (PackageInformation pi : ci.listPackage()) {
			Element p = XmlUtil.addElement(c, "Package");
			p.setAttribute("Name", pi.getName());
			// Services nest inside their Package element, each with its own Enabled flag and a
			// wrapped Definition.
			for (ServiceInformation si : pi.listService()) {
				Element s = XmlUtil.addElement(p, "Service");
				s.setAttribute("Name", si.getName());
				s.setAttribute("Enabled", String.valueOf(si.isEnabled()));
				XmlUtil.appendElement(XmlUtil.addElement(s, "Definition"), si.getDefinition());
			}
		}
	}

	private Connection newUDSConnection()
	{
		// contract is cast to IContract to get the application name. The application must be a
		// SharedServiceApplication, or the cast throws ClassCastException.
		String appName = ((IContract) contract).getApplicationName();
		SharedServiceApplication app = (SharedServiceApplication) Server.getApplication(appName);
		// The application's configuration string is parsed again on every call; nothing is cached.
		Element uds = XmlUtil.selectElement(XmlHelper.parseXml(app.getConfigString()), "UDS");
		Element udsConnection = XmlUtil.selectElement(uds, "Connection");
		// Only a Connection child under UDS selects a dedicated connection. Otherwise the
		// application's default connection is used.
		if (udsConnection != null)
			return DBConnectionProvider.createConnection(udsConnection);
		return newDefaultConnection();
	}

	private String arg(String name)
	{
		// Surrounding whitespace is trimmed, e.g. "  Sales " becomes "Sales".
		return XmlUtil.getElementText(request.getContent(), name).trim();
	}

	private boolean flag(String name)
	{
		// Text that Converter cannot read as a boolean falls back to false.
		return Converter.toBoolean(arg(name), false);
	}

	private Element xml(String name)
	{
		// Returns the first element inside the named child, not the child itself; for
		// ContractDesc, the engine gets the description element nested in it.
		return XmlUtil.selectFirstElement(XmlUtil.selectElement(request.getContent(), name));
	}
}
