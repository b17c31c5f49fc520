/*
 * Chooses the invoker for a rule's Action, so a caller only needs to call invoke on the result.
 */
package ischool.dsa.dbhelper3.invoker.action;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.invoker.IInvoker;
import ischool.dsa.exception.DSAServiceException;

import java.util.List;

/**
 * Select runs queries; Insert, Update and Delete run updates. Matched ignoring case.
 */
public class ActionInvokerFactory {

	public static IInvoker createInstance(String action, DBHelperContext context, List<String> sqlList) {
		// Surrounding whitespace is trimmed first, so " select " still matches Select.
		action = action.trim();
		if (action.equalsIgnoreCase("Select"))
			return new SelectInvoker(context, sqlList);
		if (action.equalsIgnoreCase("Insert") || action.equalsIgnoreCase("Update") || action.equalsIgnoreCase("Delete"))
			return new UpdateInvoker(context, sqlList);
		// Any other action, an empty one included, fails with a DSAServiceException that carries
		// the service name and an empty error code.
		throw new DSAServiceException(context.getServiceName(), "", "不合法的 Action : " + action);
	}
}
