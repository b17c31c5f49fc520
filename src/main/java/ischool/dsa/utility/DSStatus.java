/*
 * Each factory returns a new status whose code and message cannot change afterwards. The overloads
 * without a message supply fixed default text. Code "0" marks success, and DSConnection.post
 * compares reply codes against it.
 */
package ischool.dsa.utility;

/**
 * Status of a response: a fixed code per factory and a message. Codes: 0 success, 1xx application,
 * contract and service, 2xx request and response documents, 3xx credentials, 5xx server.
 */
public class DSStatus {

	private String _code;
	private String _message;

	private DSStatus(String code, String message) {
		_code = code;
		// A null message becomes "", so a factory given null prints as "[101] " and not "[101]
		// null".
		_message = message == null ? "" : message;
	}

	public String code() {
		return _code;
	}

	public String message() {
		return _message;
	}

	@Override
	public String toString() {
		// For example, ServerUnavailable("x") prints "[501] x".
		return "[" + _code + "] " + _message;
	}

	public static DSStatus Success() {
		// Each call returns a new object, so success must be checked by comparing code() strings,
		// as DSConnection.post does, not by identity.
		return new DSStatus("0", "Success");
	}

	public static DSStatus ApplicationNotFound(String message) {
		return new DSStatus("101", message);
	}

	/**
	 * Codes 102, 103 and 112 carry only a fixed message and take no caller text.
	 */
	public static DSStatus ApplicationDisabled() {
		return new DSStatus("102", "Application disabled.");
	}

	public static DSStatus ApplicationExpired() {
		return new DSStatus("103", "Application expired.");
	}

	public static DSStatus ApplicationUnavailable(String message) {
		return new DSStatus("104", message);
	}

	public static DSStatus ContractNotFound(String message) {
		return new DSStatus("111", message);
	}

	public static DSStatus ContractDisabled() {
		return new DSStatus("112", "Contract disabled.");
	}

	public static DSStatus ServiceNotFound() {
		// The overloads without a message delegate to the message form, so each code is written in
		// one place only.
		return ServiceNotFound("Service not found.");
	}

	public static DSStatus ServiceNotFound(String message) {
		return new DSStatus("121", message);
	}

	public static DSStatus ServiceActivationError(String message) {
		return new DSStatus("122", message);
	}

	public static DSStatus ServiceExecutionError() {
		return ServiceExecutionError("Service execution error.");
	}

	public static DSStatus ServiceExecutionError(String message) {
		return new DSStatus("123", message);
	}

	public static DSStatus UDSServiceExecutionError() {
		return UDSServiceExecutionError("UDS service execution error.");
	}

	public static DSStatus UDSServiceExecutionError(String message) {
		return new DSStatus("124", message);
	}

	public static DSStatus InvalidRequestDocument() {
		return InvalidRequestDocument("Invalid request document.");
	}

	public static DSStatus InvalidRequestDocument(String message) {
		return new DSStatus("201", message);
	}

	public static DSStatus RequestParserException(String message) {
		return new DSStatus("202", message);
	}

	public static DSStatus ResponseTypeException(String message) {
		return new DSStatus("203", message);
	}

	public static DSStatus CredentialInvalid() {
		return CredentialInvalid("Credential invalid.");
	}

	public static DSStatus CredentialInvalid(String message) {
		return new DSStatus("301", message);
	}

	public static DSStatus AccessDeny(String message) {
		return new DSStatus("302", message);
	}

	public static DSStatus AccessTokenInvalid(String message) {
		return new DSStatus("303", message);
	}

	public static DSStatus ServerUnavailable() {
		return ServerUnavailable("Server unavailable.");
	}

	public static DSStatus ServerUnavailable(String message) {
		return new DSStatus("501", message);
	}

	public static DSStatus InvalidConfigFile() {
		return InvalidConfigFile("Invalid config file.");
	}

	public static DSStatus InvalidConfigFile(String message) {
		return new DSStatus("502", message);
	}

	public static DSStatus CheckUpdateFail(String message) {
		return new DSStatus("503", message);
	}

	public static DSStatus MemoryAccessError(String message) {
		return new DSStatus("504", message);
	}

	public static DSStatus UnhandledException() {
		return UnhandledException("Unhandled exception.");
	}

	public static DSStatus UnhandledException(String message) {
		return new DSStatus("599", message);
	}
}
