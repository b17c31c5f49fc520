package ischool.dsa.manager.server;

import java.util.HashMap;

/**
 * The application_params of one application: param_name to param_value.
 */
public class AppParamMap extends HashMap<String, String>
{
	/**
	 * As in any HashMap, get returns null for a parameter that is absent.
	 */
	private static final long serialVersionUID = 1L;
}
