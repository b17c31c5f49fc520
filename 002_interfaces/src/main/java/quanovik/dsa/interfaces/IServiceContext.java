package quanovik.dsa.interfaces;

import quanovik.dsa.utility.DSRequest;
import quanovik.dsa.utility.DSResponse;

/**
 * Supplies everything DocumentService.setUp copies into a service before it handles a request.
 */
public interface IServiceContext {

	Object getApplication();
	DSRequest getDSRequest();
	DSResponse getDSResponse();
	IUserInfo getUserInfo();
	IClientInfo getClientInfo();
	IResourceFinder getResourceFinder();
}
