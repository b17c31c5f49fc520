/*
 * Serves one contract row of the server database as a physical contract. ContractCache.reload
 * builds one instance per row with its PackageHandler, and cloneContract hands out copies that
 * clone binds to an application from ApplicationCache. A bound copy takes its connections,
 * resources and UDT flag from that application. It also passes its stored config and resource text
 * through ParamCache with the application's id before parsing. Authentication and the session
 * manager both rest on the Authentication element of that config, while hasUpdate and update
 * compare and refresh the stored update_info against the database.
 */
package ischool.dsa.sharedservices;

import ischool.dsa.contract.IPhysicalContract;
import ischool.dsa.core.cache.ParamCache;
import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.server.Server;
import ischool.dsa.service.DefaultService;
import ischool.dsa.service.DefaultServiceEnum;
import ischool.dsa.sharedservices.batch.SharedServiceBatchProvider;
import ischool.dsa.sharedservices.cache.ApplicationCache;
import ischool.dsa.sharedservices.cache.ContractCache;
import ischool.dsa.sharedservices.dal.ServerDAL;
import ischool.dsa.utility.AuthHelper;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * A contract stored in the server database and offered by every application of this server.
 * ContractCache keeps one unbound instance per contract; clone binds a copy to one application,
 * whose connections, resources and parameters it then uses.
 */
public class SharedServiceContract implements IPhysicalContract {

	/**
	 * Id of the contract row; update may replace it with the id of the reloaded row that has the
	 * same name.
	 */
	private int _id;
	private String _name;
	/**
	 * Raw text as stored; getConfigString and getResourceString pass it through ParamCache.modify
	 * for the bound application before anyone parses it.
	 */
	private String _config;
	private String _resource;
	/**
	 * Value of update_info when this instance was loaded; hasUpdate compares it with the current
	 * row.
	 */
	private String _updateInfo;
	private boolean _enabled;
	private boolean _default;
	private boolean _visible;
	/**
	 * The same handler object is shared by the cached instance and all its clones, so every
	 * application sees one package tree.
	 */
	private PackageHandler _handler;
	/**
	 * Set only by clone, so instances made directly by the constructor, such as those held in
	 * ContractCache, keep null here. Methods that go through the application therefore need a
	 * bound copy.
	 */
	private SharedServiceApplication _application;

	public SharedServiceContract(int id, String name, String config, String resource, String updateInfo,
			boolean enabled, boolean isDefault, boolean visible, PackageHandler handler) {
		_id = id;
		_name = name;
		_config = config;
		_resource = resource;
		_updateInfo = updateInfo;
		_enabled = enabled;
		_default = isDefault;
		_visible = visible;
		_handler = handler;
	}

	/**
	 * Copies every field, shares the handler and binds the copy to the application with that id.
	 * The copy's application is null when ApplicationCache has no such id.
	 */
	public SharedServiceContract clone(int applicationId) {
		SharedServiceContract contract = new SharedServiceContract(_id, _name, _config, _resource, _updateInfo,
				_enabled, _default, _visible, _handler);
		contract._application = ApplicationCache.getApplication(applicationId);
		return contract;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public ICertificate authenticate(IServiceContext context) throws Exception {
		Element header = context.getDSRequest().getHeader();
		Element securityToken = XmlUtil.selectElement(header, "SecurityToken");
		// The client info must hold an IPAddress entry, whose string form is passed on as the
		// location.
		String location = context.getClientInfo().get("IPAddress").toString();
		return authenticate(securityToken, location);
	}

	@Override
	public ICertificate authenticate(Element securityToken, String location) throws Exception {
		// The Authentication element comes from a fresh parse of the config on each call, so a
		// config changed by update applies at once.
		return AuthHelper.authenticate(this, getAuthenticationElement(), securityToken, location);
	}

	@Override
	public IService getService(String fullname) {
		// Built-in services are looked up first, so a contract service with the same full name is
		// never reached.
		DefaultServiceEnum dse = DefaultServiceEnum.findService(fullname);
		if (dse != null) {
			return dse.getService();
		}
		// Contract services come from the shared handler and are wrapped in a new DefaultService
		// on each call; an unknown name gives null.
		ServiceEntity service = _handler.getService(fullname);
		if (service == null) {
			return null;
		}
		return DefaultService.createDefaultService(service);
	}

	/**
	 * A contract whose row is gone also counts as updated.
	 */
	@Override
	public boolean hasUpdate() {
		// Uses a server-database connection, because update_info is read from the contract row
		// there. The connection is reported on SQL failure and closed in every case.
		Connection connection = Server.getServerHandler().getServerConnection(getClass().getName() + ".hasUpdate");
		try {
			return !_updateInfo.equals(ServerDAL.getContractLastUpdate(connection, _id));
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.CheckUpdateFail("Check Contract Update Fail"), ex);
		} finally {
			Server.getServerHandler().closeServerConnection(connection);
		}
	}

	/**
	 * Reloads the shared contracts and takes this contract's new definition; a contract that no
	 * longer exists becomes disabled.
	 */
	@Override
	public void update() {
		// Reloading replaces the cached contracts for every application, not only this one; the
		// fresh copy is then found by the unchanged name.
		ContractCache.reload();
		// Needs _application to be set, so update works only on a bound copy.
		SharedServiceContract fresh = ContractCache.cloneContract(_application.getID(), _name);
		if (fresh == null) {
			_enabled = false;
			return;
		}
		// Name and application are kept, and every other field, including the handler, is taken
		// from the fresh copy.
		_id = fresh._id;
		_config = fresh._config;
		_resource = fresh._resource;
		_updateInfo = fresh._updateInfo;
		_enabled = fresh._enabled;
		_default = fresh._default;
		_visible = fresh._visible;
		_handler = fresh._handler;
	}

	@Override
	public boolean enabled() {
		return _enabled;
	}

	@Override
	public Connection newDefaultConnection() {
		return _application.newDefaultConnection();
	}

	@Override
	public Connection newDefaultConnection(boolean throwException) {
		return _application.newDefaultConnection(throwException);
	}

	@Override
	public IBatchProvider getBatchProvider() {
		return new SharedServiceBatchProvider(this);
	}

	@Override
	public IResourceProvider getResources() {
		return _application.getResources();
	}

	@Override
	public ISessionManager getSessionManager() {
		return AuthHelper.getAuthManager(this, getAuthenticationElement()).getSessionManager();
	}

	@Override
	public IRecursivePackage listServices() {
		return _handler.createRecursivePackage();
	}

	@Override
	public String getApplicationName() {
		return _application.getName();
	}

	@Override
	public CertificateSetup getCertificateSetup() {
		return new CertificateSetup(XmlUtil.selectElement(getConfigElement(), "CertificateProvider"));
	}

	@Override
	public boolean allowUDT() {
		return _application.allowUDT();
	}

	@Override
	public String getParentContractName() {
		return XmlUtil.getAttribute(getConfigElement(), "Authentication", "Extends");
	}

	@Override
	public String getUpdateInfo() {
		return _updateInfo;
	}

	@Override
	public String getUsage() {
		return XmlUtil.getElementText(getConfigElement(), "Usage");
	}

	@Override
	public Element getConfigElement() {
		String config = getConfigString();
		// Null config text gives a null element without parsing; otherwise the text is parsed
		// again on every call.
		return config == null ? null : XmlHelper.parseXml(config);
	}

	@Override
	public String getConfigString() {
		return ParamCache.modify(_application.getID(), _config);
	}

	@Override
	public Element getResourceElement() {
		String resource = getResourceString();
		return resource == null ? null : XmlHelper.parseXml(resource);
	}

	@Override
	public String getResourceString() {
		return ParamCache.modify(_application.getID(), _resource);
	}

	@Override
	public boolean isDefaultContract() {
		return _default;
	}

	@Override
	public boolean isVisiable() {
		return _visible;
	}

	/**
	 * Shared by authenticate and getSessionManager. A config without Authentication fails with
	 * InvalidConfigFile instead of returning null.
	 */
	private Element getAuthenticationElement() {
		Element authElement = XmlUtil.selectElement(getConfigElement(), "Authentication");
		if (authElement == null) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Required Element of Contract Config is missing : Authentication"));
		}
		return authElement;
	}
}
