/*
 * Base for document services: setUp copies the application, request, response, user info, client
 * info and resource finder out of a service context into protected fields, which subclasses then
 * read directly.
 */
package quanovik.dsa.interfaces;

import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;

public abstract class DocumentService implements IDocumentService {
	
	protected Object application;
	protected DSRequest request;
	protected DSResponse response;
	protected IUserInfo userInfo;
	protected IClientInfo clientInfo;
	protected IResourceFinder resourceFinder;
	
	
	/**
	 * The fields stay null until this runs, so setUp must be called before any subclass code that
	 * uses them.
	 */
	@Override
	public void setUp(IServiceContext serviceContext) {
		this.application = serviceContext.getApplication();
		this.request = serviceContext.getDSRequest();
		this.response = serviceContext.getDSResponse();
		this.userInfo = serviceContext.getUserInfo();
		this.clientInfo = serviceContext.getClientInfo();
		this.resourceFinder = serviceContext.getResourceFinder();
	}

}
