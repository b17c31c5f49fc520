package ischool.dsa.sharedservices;

/**
 * <p>
 * Code logic related to DSA Shared Services.
 * </p>
 */
public class SharedServicesInfo {

	/**
	 * Application name reserved for shared services.
	 */
	public final static String SHARED_APPLICATION_NAME = "shared";

}
