package ischool.dsa.client;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSAccessPoint;
import ischool.dsa.utility.DSConnection;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.Path;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A client of one contract of a DSA application; a service is posted to
 * {contract URL}/{service} with the service also in the TargetService header.
 */
public class ContractConnection {

	private String _contractURL;
	private String _application;
	private String _contract;

	public ContractConnection(String contractURL) {
		// contractURL must not be null; surrounding spaces are trimmed.
		_contractURL = contractURL.trim();
	}

	/**
	 * @param application the application's URL or DSNS name, resolved when a request is sent
	 */
	public ContractConnection(String application, String contract) {
		_application = application;
		_contract = contract;
	}

	public DSResponse sendRequest(String serviceName, DSRequest request) {
		// Resolved on the first send only and then kept; later sends reuse it even if the access
		// point changes.
		if (_contractURL == null) {
			_contractURL = Path.combine(DSAccessPoint.createInstance(_application).getURL().toString(), _contract);
		}
		// The caller's request is changed in place: its TargetService becomes serviceName.
		request.setTargetService(serviceName);
		try {
			return DSConnection.post(new URL(Path.combine(_contractURL, serviceName)), request);
		} catch (MalformedURLException ex) {
			// A malformed URL becomes a config error with the cause attached.
			throw new DSAServerException(DSStatus.InvalidConfigFile("Invalid contract URL : " + _contractURL), ex);
		}
	}

	/**
	 * Sent as sendRequest does; the channel is secure when the URL is https.
	 */
	public DSResponse sendSecureRequest(String serviceName, DSRequest request) {
		return sendRequest(serviceName, request);
	}
}
