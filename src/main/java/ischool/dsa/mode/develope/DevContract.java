/*
 * Supplies the contract for develop mode: every caller is authenticated as a public user with no
 * kept session, and services come first from the built-in defaults and then, only while the server
 * runs in Develope mode, from DevelopeServiceProvider. Connections and the application name come
 * from the IApplication given to the constructor, and most other settings are fixed constants or
 * null.
 */
package ischool.dsa.mode.develope;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.mode.ServerMode;
import ischool.dsa.security.BuildInPublic;
import ischool.dsa.security.Certificate;
import ischool.dsa.security.session.DBSessionManager;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.agent.NoneSessionAgent;
import ischool.dsa.server.Server;
import ischool.dsa.service.DefaultServiceEnum;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * The default contract will be used on developing mode.<br>
 * This contract provides a default management service and enables all features automatically.
 */
public class DevContract implements IContract
{
	public static final String DEVELOPE_CONTRACT_NAME = "_dev";
	/**
	 * Owning application; both newDefaultConnection overloads and getApplicationName delegate to
	 * it.
	 */
	private IApplication _app;
	
	public DevContract(IApplication app)
	{
		_app = app;
	}
	
	public String getName()
	{
		return DEVELOPE_CONTRACT_NAME;
	}

	/**
	 * Creates a new public certificate instance with a session agent that keeps no session.
	 */
	public ICertificate authenticate(IServiceContext ctx) throws Exception
	{
		// Both authenticate overloads ignore their arguments: BuildInPublic is initialised against
		// this contract and asked for a user with null inputs, and the resulting user info is
		// wrapped in a "Public" certificate.
		BuildInPublic b = new BuildInPublic();
		b.init(this,null);
		IUserInfo userInfo = b.authenticate(null,null);
		ISessionAgent sessionAgent = new NoneSessionAgent();
		return new Certificate(userInfo,"Public",sessionAgent);
	}
	
	@Override
	public ICertificate authenticate(Element securityToken,String location) throws Exception
	{
		// Same steps as the IServiceContext overload; the token and location are never consulted.
		BuildInPublic b = new BuildInPublic();
		b.init(this,null);
		IUserInfo userInfo = b.authenticate(null,null);
		ISessionAgent sessionAgent = new NoneSessionAgent();
		return new Certificate(userInfo,"Public",sessionAgent);
	}

	
	/**
	 * Returns the service of the specific full name.
	 */
	public IService getService(String fullname) 
	{	
		// Built-in default services are checked first, so a develop service with the same full
		// name is never reached.
		DefaultServiceEnum dse = DefaultServiceEnum.findService(fullname);
		if(dse != null) { return dse.getService(); }
		// In Online mode only the defaults are reachable, and an unknown name yields null.
		if (Server.SERVER_MODE == ServerMode.Develope)
		{
			IService service = DevelopeServiceProvider.getService(fullname);
			if(service != null){ return service; }			
		}
		return null;
	}

	/**
	 * This contract does not verify the online update.
	 */
	public boolean hasUpdate() { return false; }

	/**
	 * Defines the contract is always enabled.
	 */
	public boolean enabled() { return true; }

	/**
	 * This method does nothing.
	 */
	public void update() {}

	public Connection newDefaultConnection() 
	{	
		return _app.newDefaultConnection();		 
	}

	public Connection newDefaultConnection(boolean throwException) 
	{
		return _app.newDefaultConnection(throwException); 
	}

	public IBatchProvider getBatchProvider() { return null; }
	
	public IResourceProvider getResources(){ return null; }

	public ISessionManager getSessionManager() 
	{		
		// A new DBSessionManager bound to this contract is built on each call rather than cached.
		return new DBSessionManager(this,0);
	}

	public IRecursivePackage listServices() 
	{
		// Outside Develope mode no service tree is listed and callers receive null.
		if (Server.SERVER_MODE == ServerMode.Develope)
		{ return DevelopeServiceProvider.getRecursivePackage(); }
		return null;
	}

	public String getApplicationName() { return _app.getName(); }

	/**
	 * The default CertificateSetup is disabled, with an empty issuer and a zero timeout.
	 */
	public CertificateSetup getCertificateSetup() { return new CertificateSetup(); }

	public boolean allowUDT() { return true; }

	public String getParentContractName() { return ""; }
	
	public String getUpdateInfo() { return ""; }
	
	public String getUsage()
	{
		return "A default contract of the develop mode. " +
			   "This contract provides UDS, UDT and UDM management services. ";
	}
	
	
}
