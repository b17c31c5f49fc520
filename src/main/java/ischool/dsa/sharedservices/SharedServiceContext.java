/*
 * Holds the state of one service request: the parsed request, the response it builds, the client
 * and URLs, plus the logger, application, contract and certificate set after construction. Most
 * getters return a field or ask the contract, the application or the server handler, so
 * contract-based calls need setContract to have run and log needs setLogger. Session properties
 * flow through the certificate's session agent and are saved by onServiceCompleted. Signing uses
 * the contract's key pair from the server handler, while encryption uses an AES key kept as a
 * contract parameter and created the first time it is needed.
 */
package ischool.dsa.sharedservices;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.core.ClientInfo;
import ischool.dsa.core.IDSARuntimeContext;
import ischool.dsa.core.UserInfo;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IClientInfo;
import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEvent;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.pki.KeyPairUtil;
import quanovik.dsa.interfaces.IResourceFinder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The context of one request. It also answers the quanovik service context, so that services
 * written against quanovik.dsa.interfaces can be set up with it.
 */
public class SharedServiceContext implements IDSARuntimeContext, quanovik.dsa.interfaces.IServiceContext {

	/**
	 * Contract parameter under which getSymmetricKey stores the Base64 AES key.
	 */
	private static final String SYMMETRIC_KEY_PARAM = "SymmetricKey";
	/**
	 * CBC needs an IV per message, which encryptByContract places in front of each cipher text;
	 * PKCS5 padding grows the plain text to a multiple of 16 bytes.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * The AES block size, so the IV is 16 bytes and decryptByContract takes the first 16 decoded
	 * bytes as the IV.
	 */
	private static final int IV_LENGTH = 16;

	private DSRequest _request;
	private DSResponse _response;
	private ClientInfo _clientInfo;
	private String _appURL;
	private String _contractURL;
	private Logger _logger;
	private IApplication _application;
	private IContract _contract;
	/**
	 * Set after authentication; while it is null, getUserInfo and getSessionAgent return null.
	 */
	private ICertificate _certificate;

	/**
	 * The client info is the ClientInfo RequestHelper creates.
	 */
	public SharedServiceContext(DSRequest request, IClientInfo clientInfo, String appURL, String contractURL,
			HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		_request = request;
		// Each context starts its own empty response, which the service handler fills.
		_response = new DSResponse();
		// Any IClientInfo other than ClientInfo throws ClassCastException here.
		_clientInfo = (ClientInfo) clientInfo;
		_appURL = appURL;
		_contractURL = contractURL;
	}

	@Override
	public void setLogger(Logger logger) {
		_logger = logger;
	}

	@Override
	public void setApplication(IApplication application) {
		_application = application;
	}

	@Override
	public void setContract(IContract contract) {
		_contract = contract;
	}

	@Override
	public void setDSRequest(DSRequest request) {
		_request = request;
	}

	@Override
	public void setCertificate(ICertificate certificate) {
		_certificate = certificate;
	}

	/**
	 * Nothing reads the service definition from the context.
	 */
	@Override
	public void setServiceDefinition(Element definition) {
	}

	/**
	 * The session properties a service changed are stored once it has run successfully.
	 */
	@Override
	public void onServiceCompleted() {
		// Without a certificate there is no agent and nothing is saved; a NoneSessionAgent's save
		// does nothing.
		ISessionAgent agent = getSessionAgent();
		if (agent != null) {
			agent.saveProperties();
		}
	}

	/**
	 * Nothing is held for the request beyond its own objects, so nothing is released here.
	 */
	@Override
	public void onInvoked() {
	}

	@Override
	public IApplication getApplication() {
		return _application;
	}

	@Override
	public IContract getContract() {
		return _contract;
	}

	@Override
	public String getPublicURL() {
		return _contractURL;
	}

	@Override
	public DSRequest getDSRequest() {
		return _request;
	}

	@Override
	public DSResponse getDSResponse() {
		return _response;
	}

	/**
	 * Every authenticator yields a UserInfo (the certificate is built from one).
	 */
	@Override
	public UserInfo getUserInfo() {
		return _certificate == null ? null : (UserInfo) _certificate.getUserInfo();
	}

	@Override
	public ClientInfo getClientInfo() {
		return _clientInfo;
	}

	@Override
	public IResourceProvider getResources() {
		return _contract.getResources();
	}

	/**
	 * Application resources are ResourceProviders, which are resource finders too.
	 */
	@Override
	public IResourceFinder getResourceFinder() {
		return (IResourceFinder) getResources();
	}

	@Override
	public Connection newDefaultConnection() {
		return _contract.newDefaultConnection();
	}

	@Override
	public IBatchProvider getBatchProvider() {
		return _contract.getBatchProvider();
	}

	@Override
	public boolean allowUDS() {
		return _application.allowUDS();
	}

	@Override
	public boolean allowUDT() {
		return _contract.allowUDT();
	}

	@Override
	public boolean isBatchProcess() {
		// A request counts as a batch exactly when its content carries a non-empty BatchID.
		return !getBatchID().isEmpty();
	}

	/**
	 * Attribute BatchID of the request content, "" when absent.
	 */
	@Override
	public String getBatchID() {
		Element content = _request.getContent();
		// DOM getAttribute returns an empty string for an absent attribute, so only a missing
		// content element needs a check.
		return content == null ? "" : content.getAttribute("BatchID");
	}

	/**
	 * Attribute BatchNumber of the request content, 0 when absent.
	 */
	@Override
	public int getBatchNumber() {
		Element content = _request.getContent();
		// An absent BatchNumber reaches Converter.toInteger as an empty string, with 0 as the
		// default.
		return content == null ? 0 : Converter.toInteger(content.getAttribute("BatchNumber"), 0);
	}

	@Override
	public ISessionAgent getSessionAgent() {
		return _certificate == null ? null : _certificate.getSessionAgent();
	}

	@Override
	public void log(String message) {
		// Needs setLogger to have been called first; _logger is not initialised otherwise.
		_logger.log(message);
	}

	@Override
	public void setLogEnabled(boolean enabled) {
		_logger.setEnabled(enabled);
	}

	@Override
	public IDsaMemoryAccess getMemoryAccess() {
		return Server.getServerHandler().getMemoryAccess();
	}

	@Override
	public String signByContract(String text) {
		try {
			return KeyPairUtil.sign(getContractKeyPair().getPrivate(), text);
		} catch (GeneralSecurityException ex) {
			// Any GeneralSecurityException from signing becomes a DSAServerException with an
			// execution-error status.
			throw new DSAServerException(DSStatus.ServiceExecutionError("Sign by contract failed."), ex);
		}
	}

	@Override
	public boolean varifyContractSignature(String text, String signature) {
		try {
			return KeyPairUtil.validSignature(getContractKeyPair().getPublic(), text, signature);
		} catch (GeneralSecurityException ex) {
			throw new DSAServerException(DSStatus.ServiceExecutionError("Verify contract signature failed."), ex);
		}
	}

	/**
	 * Base64 of a random IV followed by the AES/CBC cipher text of the UTF-8 text.
	 */
	@Override
	public String encryptByContract(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per call makes equal texts encrypt to different results.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getSymmetricKey(_contract), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// copyOf makes the full-length array with the IV in front, and the cipher text fills the
		// rest; for example, 5 bytes of text pad to 16, giving 32 bytes before Base64.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(result);
	}

	@Override
	public String decryptByContract(String text) throws Exception {
		// The MIME decoder accepts line breaks in the input; the first 16 bytes are the IV and the
		// rest is the cipher text, as encryptByContract lays them out.
		byte[] data = Base64.getMimeDecoder().decode(text);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, getSymmetricKey(_contract), new IvParameterSpec(data, 0, IV_LENGTH));
		// Input shorter than 16 bytes leaves a negative length here, and a wrong key or altered
		// data fails the padding check; both throw to the caller.
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	@Override
	public void raiseEvent(IServiceEvent event) {
		// The event is raised under the caller the event itself names.
		getMemoryAccess().getEventAccess().raiseEvent(event.getCaller(), event);
	}

	@Override
	public Notification checkNotify(String key, String version) {
		return getMemoryAccess().getNotifyAccess().check(key, version);
	}

	@Override
	public void notify(String key, String version, String info) {
		getMemoryAccess().getNotifyAccess().notify(createNotification(key, version, info));
	}

	@Override
	public Notification checkContractNotify(String key, String version) {
		// Contract notifications are looked up under the same "application/contract" id that
		// notifyContract writes to.
		return getMemoryAccess().getContractNotifyAccess().check(getContractID(), key, version);
	}

	@Override
	public void notifyContract(String key, String version, String info) {
		getMemoryAccess().getContractNotifyAccess().notify(getContractID(), createNotification(key, version, info));
	}

	@Override
	public String getApplicationUrl() {
		return _appURL;
	}

	@Override
	public String getServerConnectionDriver() {
		return Server.getServerHandler().getServerConnectionDriver();
	}

	private KeyPair getContractKeyPair() {
		// Looked up from the server handler by application and contract name on each sign or
		// verify call.
		return Server.getServerHandler().getContractKeyPair(_contract.getApplicationName(), _contract.getName());
	}

	/**
	 * Contract notifications are kept per application and contract, as "application/contract".
	 */
	private String getContractID() {
		return _contract.getApplicationName() + "/" + _contract.getName();
	}

	private Notification createNotification(String key, String version, String info) {
		Notification note = new Notification();
		note.setKey(key);
		note.setVersion(version);
		note.setInformation(info);
		return note;
	}

	/**
	 * The AES key of a contract is the contract param SymmetricKey (Base64), made on first use;
	 * synchronized so that one server does not make two.
	 */
	private static synchronized SecretKeySpec getSymmetricKey(IContract contract) throws GeneralSecurityException {
		IServerHandler handler = Server.getServerHandler();
		String key = handler.getContractParam(contract.getApplicationName(), contract.getName(), SYMMETRIC_KEY_PARAM);
		// A missing parameter means the contract has no key yet; a new 128-bit key is generated,
		// Base64-encoded and saved, so later calls and other contexts read the same one.
		if (key == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			key = Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
			handler.setContractParam(contract.getApplicationName(), contract.getName(), SYMMETRIC_KEY_PARAM, key);
		}
		// The stored Base64 is decoded back to the 16 key bytes on every call; no key is cached in
		// this class.
		return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
	}
}
