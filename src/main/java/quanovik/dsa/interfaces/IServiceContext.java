/*
 * Supplies a document service at setup with its application, request, response, user info, client
 * info and resource finder.
 */
package quanovik.dsa.interfaces;

import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;

public interface IServiceContext {

	Object getApplication();
	DSRequest getDSRequest();
	DSResponse getDSResponse();
	IUserInfo getUserInfo();
	IClientInfo getClientInfo();
	IResourceFinder getResourceFinder();
}
