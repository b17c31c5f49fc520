/*
 * Builds the management contract for a DSA server from the server's Authentication setup and a
 * classpath service description. The constructor first sets up the authentication, account and
 * session managers from child elements of that setup. It then fills a PackageHandler with seven
 * fixed packages and with one service per Service element in ServerManagerDescription.xml, each
 * turned into an XML definition by createDefaultServiceFile. getService answers three fixed core
 * names directly and otherwise looks the full name up in that handler, while listServices returns
 * a RecursivePackage built over the same handler.
 */
package ischool.dsa.application.servermanager;

import ischool.dsa.application.servermanager.account.AccountManagerFactory;
import ischool.dsa.application.servermanager.account.IAccountManager;
import ischool.dsa.contract.IPhysicalContract;
import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.core.services.RecursivePackage;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.security.AuthenticatorManager;
import ischool.dsa.security.IAuthenticatorManager;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.SessionManagerFactory;
import ischool.dsa.server.Server;
import ischool.dsa.service.DefaultService;
import ischool.dsa.utility.AuthHelper;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.ServiceNameParser;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.net.URI;
import java.net.URL;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerManagerContract implements IPhysicalContract {	
	private final String smAuthElementName ="Authentication";
	private IAuthenticatorManager _authManager;
	private ISessionManager _sessionManager;
	private IAccountManager _accountManager;
		
	/**
	 * Filled once by the constructor with the built-in packages and the described services;
	 * getService reads it for any name its fixed cases do not handle.
	 */
	private PackageHandler _handler;
	/**
	 * Wraps _handler and is what listServices returns; it is created only after every described
	 * service has been added.
	 */
	private RecursivePackage _rp;

		
	/**
	 * A missing Authentication, Basic or Session element stops construction with a config error
	 * before any package or service is registered.
	 */
	public ServerManagerContract() {
		
		Element authElement = Server.getSMAuthSetup();
		if (authElement == null)
			throw new DSAServerException(DSStatus.InvalidConfigFile("Required Element of Contract Config is missing : Authentication"));			
		
		// 1. Service Authentication
		// An empty driver class name selects the default authenticator manager.
		String driverClass = authElement.getAttribute("DriverClass").trim();
		if ( driverClass.equalsIgnoreCase(""))
			_authManager = new AuthenticatorManager();	// Create Default
		else {
			// Create object by class name. Any error will throw exception.
			try
			{
				// The named class must implement IAuthenticatorManager and have an accessible
				// no-argument constructor; a missing class, a failing constructor or a wrong type
				// all end up in the catch below.
				_authManager = (IAuthenticatorManager)Class.forName(driverClass).newInstance();
			}
			catch(Exception ex) {
				throw new DSAServerException(DSStatus.InvalidConfigFile("Count not create Authentication by driver class:" + driverClass));
			}
		}
		// Whichever manager was chosen is initialised with this contract and the whole
		// Authentication element.
		_authManager.init(this, authElement);
		
		// 2. Account Manager
		Element basicElement = XmlUtil.selectElement(authElement, "Basic");
		if ( basicElement == null )
			throw new DSAServerException(DSStatus.InvalidConfigFile("Required Element of Contract Config is missing : Authentication/Basic"));

		_accountManager = AccountManagerFactory.createInstance(basicElement);
		
		// 3. Session Manager
		Element sessionElement = XmlUtil.selectElement(authElement, "Session");
		if ( sessionElement == null ) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Required Element of Contract Config is missing : Authentication/Session"));
		}
		
		// 3.1 Create a Session Manager
		Element smElement = XmlUtil.selectElement(sessionElement, "SessionManager");
		_sessionManager = SessionManagerFactory.createInstance( this, smElement );
		
		
		if (_handler != null)
			return;
		
		// 
		// Initialize server central services.
		// 
		
		// 1. Server Built-in Packages. This initialization is manual.
		_handler = new PackageHandler();
		// The root package is named "."; every package here passes the same string for both
		// constructor arguments.
		_handler.addPackage(new PackageEntity(".", "."));	
		_handler.addPackage(new PackageEntity("Server", "Server"));
		_handler.addPackage(new PackageEntity("LoadBalance", "LoadBalance"));
		_handler.addPackage(new PackageEntity("Log", "Log"));
		_handler.addPackage(new PackageEntity("Account", "Account"));
		_handler.addPackage(new PackageEntity("Database", "Database"));
		_handler.addPackage(new PackageEntity("ServerConnection", "ServerConnection"));
		
		// 2. service loader
		// the description is stored in ServerManagerDescription.xml
		URL url = ServerManagerContract.class.getResource("ServerManagerDescription.xml");
		// 2.1 DOM
		Document document=null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	try
    	{
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		// getResource resolves the file name relative to this class's package, and if it is
    		// absent url is null, so this call throws inside the try and surfaces as the wrapped
    		// exception below.
    		URI uri = url.toURI();
			document = builder.parse(uri.toString());
			// Normalizing merges adjacent text nodes, so each Property's getTextContent reads one
			// whole value.
			document.getDocumentElement().normalize();			
    	}
    	catch (Exception ex)
    	{
    		throw new DSAServiceException(this, "", "Parsing ServerManagerDescription Occured an Exception", ex);
    	}
    	
    	// Each Service element is read for five Property children selected by their Name
    	// attribute, and their text is trimmed before use.
    	for (Element serviceElement : XmlUtil.selectElements(document.getDocumentElement(), "Service"))
    	{    		
    		String methodName = XmlUtil.selectElementByAttribute(serviceElement, "Property", "Name", "Method").getTextContent().trim();
    		String reqSDDL = XmlUtil.selectElementByAttribute(serviceElement, "Property", "Name", "RequestSDDL").getTextContent().trim();
    		String rspSDDL = XmlUtil.selectElementByAttribute(serviceElement, "Property", "Name", "ResponseSDDL").getTextContent().trim();
    		String usage = XmlUtil.selectElementByAttribute(serviceElement, "Property", "Name", "Usage").getTextContent().trim();
    		String className = XmlUtil.selectElementByAttribute(serviceElement, "Property", "Name", "ClassName").getTextContent().trim();    		
    		
    		String definition = createDefaultServiceFile(className, methodName, usage, reqSDDL, rspSDDL);
    		
			// The Name attribute goes through ServiceNameParser, whose name and full name become
			// the entity's first two arguments; getService later finds the entity by that full
			// name.
			String sn = serviceElement.getAttribute("Name");
			ServiceNameParser snp = new ServiceNameParser(sn);
    		    		
    		ServiceEntity service = new ServiceEntity(snp.getName(), snp.getFullname(), definition);
    		_handler.addService(service);
    	}
    	
    	_rp = new RecursivePackage(_handler);   			
	}


	/**
	 * This contract exposes no config or resource element or string; all four of these getters
	 * return null.
	 */
	@Override
	public Element getConfigElement() {
		return null;
	}

	@Override
	public String getConfigString() {
		return null;
	}


	@Override
	public Element getResourceElement() {
		return null;
	}


	@Override
	public String getResourceString() {
		return null;
	}


	@Override
	public String getUpdateInfo() {
		return "";
	}


	@Override
	public boolean isDefaultContract() {
		return true;
	}


	@Override
	public ICertificate authenticate(Element securityToken, String location)
			throws Exception {		
		
		// Read the current server config on every call.
		Element authElement = Server.getSMAuthSetup();
		if (authElement == null)
			throw new DSAServerException(DSStatus.InvalidConfigFile("Missing Authentication Element in Server Configuration. "));
		
		// AuthHelper receives this contract, the current setup, the caller's token and location,
		// and produces the certificate.
		return AuthHelper.authenticate(this, authElement, securityToken, location);		
	}

	@Override
	public ICertificate authenticate(IServiceContext context) throws Exception {
		// The token is the SecurityToken child of the request header and the location is the
		// client's IPAddress entry, both taken from the service context.
		Element header =  context.getDSRequest().getHeader();
		Element securityToken = XmlUtil.selectElement(header,"SecurityToken");
		String location = context.getClientInfo().get("IPAddress").toString();
		return authenticate(securityToken, location);
	}


	@Override
	public IBatchProvider getBatchProvider() {		
		return null;
	}


	/**
	 * The contract calls itself "sm" here, while getApplicationName reports "manager", the name
	 * DefaultApplicationEnum looks up.
	 */
	@Override
	public String getName() {		
		return "sm";
	}


	@Override
	public IResourceProvider getResources() {		
		return null;
	}


	@Override
	public IService getService(String fullname) {			
		// These three full names are matched exactly and case-sensitively before the handler is
		// consulted, so they resolve whether or not the handler holds them; for example
		// "DS.Service.ListServices" maps to the listService30 method.
		if ( fullname.equals("DS.Base.Connect"))
			return DefaultService.createDefaultService("ischool.dsa.coreservices.DSBaseManager", "connect");
		if ( fullname.equals("DS.Base.ListServices"))
			return DefaultService.createDefaultService("ischool.dsa.coreservices.DSBaseManager", "listServices");		
		if ( fullname.equals("DS.Service.ListServices"))
			return DefaultService.createDefaultService("ischool.dsa.coreservices.DSBaseManager", "listService30");
				
		ServiceEntity s = _handler.getService(fullname);
		// An unknown name raises ServiceNotFound instead of returning null.
		if ( s == null)
			throw new DSAServerException(DSStatus.ServiceNotFound());			
		return DefaultService.createDefaultService(s);		
	}


	@Override
	public ISessionManager getSessionManager() {
		return _sessionManager;
	}


	@Override
	public boolean hasUpdate() {		
		return false;
	}


	@Override
	public IRecursivePackage listServices() {		
		return _rp;
	}


	@Override
	public Connection newDefaultConnection() {
		// Both overloads ask the server handler for a server connection, passing this class's
		// fully qualified name plus ".newDefaultConnection" as the string argument.
		return Server.getServerHandler().getServerConnection(this.getClass().getName() + ".newDefaultConnection");	
	}


	@Override
	public Connection newDefaultConnection(boolean throwException) {
		return Server.getServerHandler().getServerConnection(this.getClass().getName() + ".newDefaultConnection");
	}


	/**
	 * hasUpdate is false and getUpdateInfo is empty, so this method has nothing to do.
	 */
	@Override
	public void update() {
	}

	
	
	@Override
	public boolean enabled() {		
		return true;
	}
	

	/**
	 * Produces a definition whose ServiceDescription names a Java.Method handler with the given
	 * class and method, an empty Resources element and the usage text. Its ServiceHelp repeats
	 * usage as the Description alongside both SDDL strings, and the element is then serialized to
	 * a string.
	 */
	private synchronized static String createDefaultServiceFile(String className, String methodName, String usage, String reqSDDL, String rspSDDL)
	{
		Element service = XmlUtil.createElement("Service");
		
		// Service Description		
		Element sd = XmlUtil.addElement(service, "ServiceDescription");
		Element handler = XmlUtil.addElement(sd, "Handler");
			handler.setAttribute("ExecType", "Java.Method");
			XmlUtil.addElement(handler, "ClassName",className);
			XmlUtil.addElement(handler, "MethodName", methodName);
			XmlUtil.addElement(handler, "Resources");
		XmlUtil.addElement(sd, "Usage", usage);
		
		// Service Help
		Element sh = XmlUtil.addElement(service, "ServiceHelp");
			XmlUtil.addElement(sh, "Description",usage);
			XmlUtil.addElement(sh, "RequestSDDL",reqSDDL);
			XmlUtil.addElement(sh, "ResponseSDDL",rspSDDL);
		return XmlHelper.convertToString(service, true);
	}
	
	public IAccountManager getAccountManager(){
		return _accountManager;
	}


	@Override
	public String getApplicationName() {
		return "manager";
	}
	
	@Override	
	public CertificateSetup getCertificateSetup() {
		Element e =XmlUtil.selectElement(this.getConfigElement(),"CertificateProvider");		
		return new CertificateSetup(e);
	}


	/**
	 * allowUDT, getParentContractName and isVisiable give fixed answers: false, an empty string
	 * and false.
	 */
	@Override
	public boolean allowUDT() {		
		return false;
	}


	@Override
	public String getParentContractName() {
		return "";
	}


	@Override
	public boolean isVisiable() {
		return false;
	}


	@Override
	public String getUsage() {
		return "A default contract of every DSA server. This contract provides management services for DSA.";
	}
}
