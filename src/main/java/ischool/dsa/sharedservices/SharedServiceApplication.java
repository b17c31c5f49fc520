/*
 * Represents one application, built from values passed to its constructor. The raw config and
 * resource XML strings are kept as given, and working copies come from ParamCache.modify keyed by
 * the application id. The constructor parses the working config once for the UDS and UDT switches,
 * the UDS connection and a fixed application name. getContract resolves names through built-in
 * contracts, ContractCache and finally a UDS lookup. Methods that query the server database take a
 * connection from the server handler and close it in finally; most also report failures to the
 * handler.
 */
package ischool.dsa.sharedservices;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.contract.dad.DadContract;
import ischool.dsa.contract.info.InfoContract;
import ischool.dsa.core.ResourceProvider;
import ischool.dsa.core.cache.ParamCache;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.manager.DSManagerProvider;
import ischool.dsa.manager.server.AppParamMap;
import ischool.dsa.manager.server.IServerManager;
import ischool.dsa.mode.ServerMode;
import ischool.dsa.mode.develope.DevContract;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.cache.ContractCache;
import ischool.dsa.sharedservices.dal.ApplicationDAL;
import ischool.dsa.sharedservices.dal.ServerDAL;
import ischool.dsa.sharedservices.uds.UDSContract;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DBConnectionProvider;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.ContractInformation;
import ischool.uds.IUDSEngine;
import ischool.uds.UDSFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 代表一個應用程式，可以透過這個類別建立資料庫連線。
 */
public class SharedServiceApplication implements IApplication {
	
	private int _id;
	private String _name;
	private String _config;
	private String _resource;
	
	/**
	 * Raw strings as passed in, returned by the getOriginal methods; _config and _resource hold
	 * the ParamCache-modified copies.
	 */
	private String _oriConfig;
	private String _oriResource;
	
	private String _updateInfo;
	private boolean _enabled;
	private boolean _allowUDS;
	private boolean _allowUDT;
	private Element _udsConnectionElement;
	private Date _expiredDate;
	private String _dsnsName;
	/**
	 * Taken from the config's ApplicationName element; when non-empty it takes precedence over the
	 * database lookup in getApplicationName.
	 */
	private String _fixedDsnsName;
	
	public SharedServiceApplication(
			int id,
			String name,
			String config,
			String resource,
			String updateInfo,
			boolean enabled,
			Date expiredDate) {
		_id = id;
		_name = name;
		_updateInfo = updateInfo;
		
		_oriConfig = config;
		_oriResource = resource;
		_config = ParamCache.modify(_id, config);
		_resource = ParamCache.modify(_id, resource);
		
		_enabled = enabled;
		_expiredDate = expiredDate;
		//dsnsName 延後到第一次呼叫 getApplicationName 時才從資料庫讀取
		_dsnsName = null;
		
		_fixedDsnsName = "";
		
		// Both switches start as true. They stay true when the config is null or lacks the
		// element, and otherwise Enabled is read through Converter.toBoolean with true as the
		// fallback.
		this._allowUDS = true;
		this._allowUDT = true;
		if (_config != null) {
			Element configElement = XmlHelper.parseXml(_config);
			Element udsElement = XmlUtil.selectElement(configElement, "UDS");
			if (udsElement != null) {
				_allowUDS = Converter.toBoolean(udsElement.getAttribute("Enabled"), true);
				_udsConnectionElement = XmlUtil.selectElement(udsElement, "Connection");
			}
			Element udtElement = XmlUtil.selectElement(configElement, "UDT");
			if (udtElement != null) {
				_allowUDT = Converter.toBoolean(udtElement.getAttribute("Enabled"), true);
			}
			
			_fixedDsnsName = XmlUtil.getElementText(configElement, "ApplicationName");
		}
	}
	
	public IContract getContract(String contractName) {
		// Order matters: info and dad first, then _dev only in develop mode, then the empty name,
		// then ContractCache, and last a UDS lookup.
		contractName = contractName.trim();
		if (contractName.equals("info")) {
			return new InfoContract(_name);
		}

		if (contractName.equals("dad")) {
			return new DadContract(_name);
		}

		if (contractName.equals("_dev") &&
				Server.SERVER_MODE == ServerMode.Develope) {
			return new DevContract(this);
		}
		
		// An empty name selects the first cached contract marked as default, cloned for this id.
		// If none is marked, this throws instead of returning null.
		if (contractName.equalsIgnoreCase("")) {
			// 抓預設 Contract
			for (SharedServiceContract contract : ContractCache.getContracts()) {
				if (contract.isDefaultContract()) {
					return contract.clone(_id);
				}
			}
			throw new DSAServerException(DSStatus.InvalidConfigFile("Application isn't assigned a default contract."));
		}
		
		IContract contract = ContractCache.cloneContract(_id, contractName);
		if (contract != null) {
			return contract;
		}
		
		// UDS runs when the config allows it or in develop mode. The connection comes from the UDS
		// Connection element, or otherwise from DefaultConnection, and a null connection is an
		// error.
		if (_allowUDS || Server.SERVER_MODE == ServerMode.Develope) {
			Connection connection = null;
			if (_udsConnectionElement != null) {
				connection = DBConnectionProvider.createConnection(_udsConnectionElement);
			} else {
				connection = newDefaultConnection();
			}
			
			if (connection == null) {
				throw new DSAServerException(DSStatus.InvalidConfigFile("Invalid Application Config : Can not create any connection for uds."));
			}
			
			
			// The connection is closed whether or not the contract is found; a null
			// ContractInformation falls through to return null.
			try {
				IUDSEngine uds = UDSFactory.createUDSEngine(connection);
				ContractInformation ci = uds.getContractInfo(contractName, false);
				if (ci != null) {
					return new UDSContract(this, ci);
				}
			} finally {
				DBConnectionProvider.closeConnection(connection);
			}
		}
		return null;

	}
	
	public String getUpdateInfo() {
		return _updateInfo;
	}
	
	public String getOriginalResourceString() {
		return _oriResource;
	}
	
	public Element getOriginalResource() {
		return XmlHelper.parseXml(_oriResource);
	}
	
	public String getResourceString() {
		return _resource;
	}
	
	public String getOriginalConfigString() {
		return _oriConfig;
	}
	
	public Element getOriginalConfig() {
		return XmlHelper.parseXml(_oriConfig);
	}
	
	public String getConfigString() {
		return _config;
	}

	public String getName() {
		return _name;
	}
	
	public int getID() {
		return _id;
	}

	/**
	 * Only cached contracts, each cloned for this id; the built-in and UDS contracts are not
	 * listed.
	 */
	public List<IContract> getContracts() {
		ArrayList<IContract> list = new ArrayList<IContract>();
		for (SharedServiceContract contract : ContractCache.getContracts()) {
			list.add(contract.clone(_id));
		}
		return list;
	}
	
	public Element getResourceElement() {
		if (_resource == null) {
			return null;
		} else {
			return XmlHelper.parseXml(_resource);
		}
	}

	public Connection newDefaultConnection() {
		return newDefaultConnection(false);
	}
	
	/**
	 * Returns null without a config or a DefaultConnection element. Otherwise false uses
	 * tryCreateConnection, and true uses createConnection with failures rethrown as
	 * RuntimeException.
	 */
	public Connection newDefaultConnection(boolean throwException) {
		if (_config == null) {
			return null;
		}
		Element config = XmlHelper.parseXml(_config);
		Element dcElement = XmlUtil.selectElement(config, "DefaultConnection");
		if (dcElement == null) {
			return null;
		}

		if (!throwException) {
			return DBConnectionProvider.tryCreateConnection(dcElement);
		} else {
			try {
				return DBConnectionProvider.createConnection(dcElement);
			} catch (Exception ex) {
				throw new RuntimeException(this._config ,ex);
			}
		}
	}
	
	/**
	 * True when the update info stored in the database differs from the value this object was
	 * built or last updated with.
	 */
	public boolean hasUpdate() {
		Connection connection = Server.getServerHandler().getServerConnection(getClass().getName() + ".hasUpdate");
		try {
			String updateInfo = ServerDAL.getAppLastUpdate(connection, _id);
			return !_updateInfo.equals(updateInfo);
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.CheckUpdateFail("Check Application Update Fail"), ex);
		} finally {
			Server.getServerHandler().closeServerConnection(connection);
		}
	}
	
	/**
	 * Reloads the row through ApplicationDAL and copies in name, update info, resource and config
	 * only. The UDS and UDT switches, UDS connection, enabled flag, expiry and original strings
	 * keep their earlier values.
	 */
	public void update() {
		ApplicationDAL dal = new ApplicationDAL(_id);
		Connection connection = Server.getServerHandler().getServerConnection(getClass().getName() + ".update");
		SharedServiceApplication newApplication;
		try {
			newApplication = dal.buildNewApplication(connection);
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.CheckUpdateFail("Application Update Fail"), ex);
		} finally {
			Server.getServerHandler().closeServerConnection(connection);
		}
		_name = newApplication.getName();
		_updateInfo = newApplication.getUpdateInfo();
		_resource = newApplication.getResourceString();
		_config = newApplication.getConfigString();
		// Clearing the cached name makes the next getApplicationName read it from the database
		// again.
		_dsnsName = null;
		ContractCache.reload();
	}
	
	public IResourceProvider getResources() {
		return new ResourceProvider(_name, getResourceElement());
	}
	
	public boolean enabled() {
		return _enabled;
	}
	
	public boolean allowUDS() {
		return _allowUDS;
	}
	
	public boolean allowUDT() {
		return _allowUDT;
	}
	
	public void setResource(String resource) {
		_resource = resource;
	}
	
	public boolean expired() {
		//如果沒有 ExprieDate 則永遠有效
		if (_expiredDate == null) {
			return false;
		}
		Date now = Calendar.getInstance().getTime();
		//因為資料庫裡所儲存的時間只到天，沒有時分秒
		//因此 expried 設定為 20140101
		//系統轉成時間物件時就是 2014/1/1 00:00
		//但這個時候去執行 now.after(2014/1/1 00:00)
		//仍然會回傳 true。
		//我們只比對到天，因此我們應該將我們的時間設定
		//至 20140102 的開頭，也就是 2014/1/2 00:00:00 開始算起
		Calendar c = Calendar.getInstance();
		c.setTime(_expiredDate);
		//往後加一天，並取其 short date
		c.add(Calendar.DATE, 1);
		Date nd = c.getTime();
		// The round trip through the short date string drops any time of day, so an expiry of
		// 2014/1/1 13:30 also ends at 2014/1/2 00:00.
		String sd = Converter.toShortDateString(nd);
		//然後再轉回時間物件，此時的 nd 就會變成
		//2014/1/2 00:00:00
		nd = Converter.toShortDate(sd);
		return now.after(nd);
	}
	
	public Date getExpiredDate() {
		return _expiredDate;
	}
	
	/**
	 * A fixed name is returned without being cached. Otherwise dsns_name is read once and cached,
	 * an empty string included, so it is not looked up again until update or setApplicationName.
	 */
	public String getApplicationName() {
		if (_dsnsName == null) {
			if (!_fixedDsnsName.isEmpty()) {
				return _fixedDsnsName;
			}
			
			Connection connection = Server.getServerHandler().getServerConnection(getClass().getName() + ".getApplicationName");
			try {
				_dsnsName = getDsnsNameFromDB(connection);
			} catch (Exception ex) {
				Server.getServerHandler().onServerConnectionError(connection);
				throw new DSAServerException(DSStatus.UnhandledException("Application DSNS Name lookup error"), ex);
	        } finally {
	        	Server.getServerHandler().closeServerConnection(connection);
	        }
		}
		return _dsnsName;
	}
	
	/**
	 * The cached name is set before the write, so it keeps the new value even if storing fails.
	 * The other parameters are read and written back with dsns_name added or replaced.
	 */
	public void setApplicationName(String dsns) {
		_dsnsName = dsns;
		Connection connection = Server.getServerHandler().getServerConnection(getClass().getName() + ".setApplicationName");
		try {
			IServerManager sm = DSManagerProvider.createServerManager(connection);
			AppParamMap apm=sm.getApplicationParams(_name);
			apm.put("dsns_name", _dsnsName);
			sm.setApplicationParams(_name, apm);
        } catch (Exception ex) {
        	Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.UnhandledException("Application DSNS Name setup error"), ex);
        } finally {
        	Server.getServerHandler().closeServerConnection(connection);
        }        
		
	}
	
	/**
	 * Reads app_comment from the application's server parameters and returns an empty string when
	 * there are none or the key is absent.
	 */
	public String getComment() {
		Connection connection = Server.getServerHandler().getServerConnection(getName() + ".getComment");
		try {
			IServerManager sm = DSManagerProvider.createServerManager(connection);
			AppParamMap apm = sm.getApplicationParams(_name);
			
			if (apm != null && apm.containsKey("app_comment")) {
				return apm.get("app_comment");
			} else {
				return "";
			}
        } finally {
        	Server.getServerHandler().closeServerConnection(connection);
        }
	}

	/**
	 * Returns an empty string, never null, when no dsns_name entry exists, which keeps
	 * getApplicationName from querying again.
	 */
	private String getDsnsNameFromDB(Connection connection) {
		IServerManager sm = DSManagerProvider.createServerManager(connection);
		AppParamMap apm = sm.getApplicationParams(_name);
		if (apm != null &&  apm.containsKey("dsns_name")) {
			return apm.get("dsns_name");
		} else {
			return "";
		}
	}
	
}
