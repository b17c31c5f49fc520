/*
 * Serves one application's built-in public contract. Every authentication gives a certificate from
 * a BuildInPublic authenticator with no session, and service lookups go only to
 * DefaultServiceEnum. Connections come from the owning application, which is looked up by name
 * through Server on each call, so the contract keeps no state but that name. DadContract inherits
 * all of this and changes only the name and usage text.
 */
package ischool.dsa.contract.info;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.security.BuildInPublic;
import ischool.dsa.security.Certificate;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.agent.NoneSessionAgent;
import ischool.dsa.server.Server;
import ischool.dsa.service.DefaultServiceEnum;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * The built-in contract "info" of every shared-service application: public users only, and the
 * built-in services of DefaultServiceEnum.
 */
public class InfoContract implements IContract
{
	/**
	 * This is the only state the contract holds. It is the key used to reach the owning
	 * application through Server.
	 */
	private String _applicationName;

	public InfoContract(String applicationName)
	{
		_applicationName = applicationName;
	}

	public String getName() { return "info"; }

	public ICertificate authenticate(IServiceContext context) throws Exception
	{
		// The context is ignored, because public authentication needs neither a token nor a
		// location.
		return authenticate(null, null);
	}

	public ICertificate authenticate(Element securityToken, String location) throws Exception
	{
		// A fresh BuildInPublic is made per call and initialised against this contract with null
		// as its setup argument. It is then asked to authenticate with no token, and its result is
		// wrapped together with "Public" and a NoneSessionAgent.
		BuildInPublic b = new BuildInPublic();
		b.init(this, null);
		return new Certificate(b.authenticate(null, null), "Public", new NoneSessionAgent());
	}

	/**
	 * Returns null for a name that is not a built-in service.
	 */
	public IService getService(String fullname)
	{
		// A full name that DefaultServiceEnum does not know gives null, never an exception.
		DefaultServiceEnum dse = DefaultServiceEnum.findService(fullname);
		return dse == null ? null : dse.getService();
	}

	public boolean hasUpdate() { return false; }

	public boolean enabled() { return true; }

	public void update() {}

	public Connection newDefaultConnection()
	{
		// The application is fetched through Server on every call rather than held, so Server must
		// still know the name when a connection is asked for.
		return Server.getApplication(_applicationName).newDefaultConnection();
	}

	public Connection newDefaultConnection(boolean throwException)
	{
		return Server.getApplication(_applicationName).newDefaultConnection(throwException);
	}

	/**
	 * No batch provider, resources, sessions or service tree: these answer null.
	 */
	public IBatchProvider getBatchProvider() { return null; }

	public IResourceProvider getResources() { return null; }

	public ISessionManager getSessionManager() { return null; }

	public IRecursivePackage listServices() { return null; }

	public String getApplicationName() { return _applicationName; }

	/**
	 * A new CertificateSetup is built by its no-argument constructor on each call, so no instance
	 * is shared between callers.
	 */
	public CertificateSetup getCertificateSetup() { return new CertificateSetup(); }

	public boolean allowUDT() { return false; }

	/**
	 * Both of these are empty strings rather than null: the contract names no parent and has no
	 * update text.
	 */
	public String getParentContractName() { return ""; }

	public String getUpdateInfo() { return ""; }

	public String getUsage()
	{
		return "The built-in contract \"info\" of every application. It serves public users with the built-in services.";
	}
}
