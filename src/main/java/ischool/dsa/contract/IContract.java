/*
 * Declares what the server needs from a contract: it turns a request context or a security token
 * into a certificate, finds services by full name, hands out database connections, and reports its
 * batch provider, resources, session manager, service tree, certificate setup, parent contract and
 * update state.
 */
package ischool.dsa.contract;

import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.security.session.ISessionManager;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * A contract of an application: authentication, services and connections.
 */
public interface IContract
{
	String getName();

	ICertificate authenticate(IServiceContext context) throws Exception;

	/**
	 * This is the token-based overload; InfoContract routes its context overload here with both
	 * arguments null.
	 */
	ICertificate authenticate(Element securityToken, String location) throws Exception;

	/**
	 * Returns null when the contract has no service of that full name.
	 */
	IService getService(String fullname);

	boolean hasUpdate();

	boolean enabled();

	void update();

	Connection newDefaultConnection();

	Connection newDefaultConnection(boolean throwException);

	IBatchProvider getBatchProvider();

	IResourceProvider getResources();

	ISessionManager getSessionManager();

	IRecursivePackage listServices();

	String getApplicationName();

	CertificateSetup getCertificateSetup();

	boolean allowUDT();

	String getParentContractName();

	String getUpdateInfo();

	String getUsage();
}
