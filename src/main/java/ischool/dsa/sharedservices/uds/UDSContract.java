/*
 * Adapts a ContractInformation definition, together with its owning application, to the contract
 * interface. Authentication and session management both read the definition's Authentication
 * element and build an ExtendAuthenticatorManager when its Extends attribute is non-empty,
 * otherwise a UDSAuthenticationManager. Service lookup and service listing fall back to the
 * contract named by getParentContractName, fetched from the application, so inheritance is walked
 * one level per call. Connections, resources, UDT permission and the application name are
 * delegated to the application.
 */
package ischool.dsa.sharedservices.uds;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.contract.IUDSContract;
import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.security.ExtendAuthenticatorManager;
import ischool.dsa.security.IAuthenticatorManager;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.service.DefaultServiceEnum;
import ischool.dsa.sharedservices.batch.SharedServiceBatchProvider;
import ischool.dsa.sharedservices.uds.auth.UDSAuthenticationManager;
import ischool.dsa.utility.AuthHelper;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.ServiceNameParser;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.ContractInformation;
import ischool.uds.PackageInformation;
import ischool.uds.ServiceInformation;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * DS2.0的連線紀錄屬於應用程式自己管理的部分。
 */
public class UDSContract implements IUDSContract {
	/**
	 * Source of the packages, services, Authentication and CertificateProvider elements, the
	 * enabled flag, usage and parent name.
	 */
	private ContractInformation _contract;
	private IApplication _app;

	public UDSContract(IApplication app, ContractInformation contractInfo) {
		_app = app;
		_contract = contractInfo;
	}

	@Override
	public ICertificate authenticate(Element securityToken, String location)
			throws Exception {
		Element cdElement = _contract.getDefinition();
		Element authElement = XmlUtil.selectElement(cdElement, "Authentication");

		IAuthenticatorManager am = null;
		// 若有 Extends 則使用 ExtendAuthenticatorManager 試圖找出 Mapping 的 _contract 名稱
		String extName = authElement.getAttribute("Extends");
		// DOM getAttribute returns an empty string for a missing attribute, so isEmpty covers both
		// an absent and a blank Extends.
		if (!extName.isEmpty())
			am = new ExtendAuthenticatorManager();
		else
			am = new UDSAuthenticationManager();

		// UDSAuthenticationManager keeps the contract and element given here and reads them in
		// every later call, so init has to come before the manager is handed to AuthHelper.
		am.init(this, authElement);
		// A new manager is built on every call; nothing is cached on the contract.
		return AuthHelper.authenticate(this, am, securityToken, location);
	}

	@Override
	public ICertificate authenticate(IServiceContext context) throws Exception {
		Element header = context.getDSRequest().getHeader();
		Element securityToken = XmlUtil.selectElement(header, "SecurityToken");
		// 取得執行此 Service 的來源位址。
		String location = context.getClientInfo().get("IPAddress").toString();
		return authenticate(securityToken, location);
	}

	@Override
	public IBatchProvider getBatchProvider() {
		return new SharedServiceBatchProvider(this);
	}
	@Override
	public String getName() {
		return _contract.getName();
	}
	@Override
	public IService getService(String fullname) {
		// Built-in services found by DefaultServiceEnum win over any package service with the same
		// full name.
		DefaultServiceEnum dse = DefaultServiceEnum.findService(fullname);
		if (dse != null)
			return dse.getService();
		
		ServiceNameParser snp = new ServiceNameParser(fullname);
		String pfname = snp.getPackageFullname();
		// A name whose package part parses as "." is reparsed with a "_." prefix, so "GetList" is
		// looked up as "_.GetList".
		if (pfname.equals("."))
			snp = new ServiceNameParser("_." + fullname);

		PackageInformation pi = _contract.getPackage(snp.getPackageFullname());

		// A missing package is fatal only when there is no parent; otherwise serviceInfo becomes
		// null and the lookup moves to the parent.
		if (pi == null && getParentContractName().isEmpty())
			throw new DSAServerException(DSStatus.ServiceNotFound("Can't find package:" + snp.getPackageFullname()));

		ServiceInformation serviceInfo = pi == null ? null : pi.getService(snp.getName());

		// 在所維護的 UDS 中找不到此 Service ，改由其父 Contract (Inherit) 找尋此 Service。
		if (serviceInfo == null) {
			String parent = this.getParentContractName();
			if (!parent.isEmpty()){
				IContract parentContract = _app.getContract(parent);
				// The parent gets the original fullname, not the "_."-prefixed one, and runs the
				// same lookup, including its own parent fallback.
				return parentContract.getService(fullname);
			} else {
				throw new DSAServerException(DSStatus.ServiceNotFound("Can't find service:" + snp.getName()));
			}
		}

		return new UDSService(serviceInfo);
	}

	@Override
	public boolean hasUpdate() {
		return false;
	}

	@Override
	public Connection newDefaultConnection() {
		return _app.newDefaultConnection();
	}
	@Override
	public Connection newDefaultConnection(boolean throwException) {
		return _app.newDefaultConnection(throwException);
	}
	@Override
	public void update() {
		// Do nothing.
	}
	
	@Override
	public IResourceProvider getResources() {
		return _app.getResources();
	}
	
	@Override
	public ISessionManager getSessionManager() {
		Element authElement = XmlUtil.selectElement(_contract.getDefinition(), "Authentication");
		// Built the same way as in authenticate; with UDSAuthenticationManager the result is null
		// when the Session element has Enabled set to false.
		IAuthenticatorManager am = null;
		// 若有 Extends 則使用 ExtendAuthenticatorManager 試圖找出 Mapping 的 _contract 名稱
		String extName = authElement.getAttribute("Extends");
		if (!extName.isEmpty())
			am = new ExtendAuthenticatorManager();
		else
			am = new UDSAuthenticationManager();

		am.init(this, authElement);
		return am.getSessionManager();
	}
	@Override
	public IRecursivePackage listServices() {

		PackageHandler ph = new PackageHandler();
		
		// 若有設定 Inherit，先取得被繼承 _contract 的 UDS，再取得繼承中且未被更改的 package、serivce。
		String parent = this.getParentContractName();
		// An empty parent name means no inheritance, so only this contract's own packages and
		// services are listed.
		if (!parent.isEmpty()) {
			IContract parentContract = _app.getContract(parent);
			// The parent's listing is itself recursive, so when the parent is also a UDSContract
			// its entries already carry the contract names it assigned.
			IRecursivePackage top = parentContract.listServices();

			for(PackageEntity packageEntity : top.listAllPackages())
				ph.addPackage(packageEntity);
			
			for(ServiceEntity serviceEntity : top.listAllServices())
				ph.addService(serviceEntity);
		}
		
		// Own entries are added after the parent's, stamped with this contract's name.
		UDSRecursivePackage rp = new UDSRecursivePackage(_contract);
		// 將所屬 Contract 名稱寫入 PackageEntity 與 ServiceEntity。
		for(PackageEntity packageEntity : rp.listAllPackages()) {
			PackageEntity.setBelongContractName(packageEntity, this.getName());
			ph.addPackage(packageEntity);
		}
		for(ServiceEntity serviceEntity : rp.listAllServices()){
			ServiceEntity.setBelongContractName(serviceEntity, this.getName());
			ph.addService(serviceEntity);
		}
		IRecursivePackage packages = ph.createRecursivePackage();
		// The merged tree from PackageHandler is wrapped again so callers receive a
		// UDSRecursivePackage.
		return new UDSRecursivePackage(packages);
	}
	@Override
	public boolean enabled() {
		return _contract.isEnabled();
	}
	@Override
	public String getUpdateInfo() {
		return "";
	}
	@Override
	public String getApplicationName() {
		return _app.getName();
	}
	
	@Override
	public CertificateSetup getCertificateSetup() {
		// Without a CertificateProvider element the null result is passed straight to
		// CertificateSetup.
		Element e = XmlUtil.selectElement(_contract.getDefinition(), "CertificateProvider");
		return new CertificateSetup(e);
	}
	@Override
	public boolean allowUDT() {
		return _app.allowUDT();
	}
	
	@Override
	public String getParentContractName() {
		return _contract.getParentContractName();
	}
	@Override
	public String getUsage() {
		return _contract.getUsage();
	}
}
