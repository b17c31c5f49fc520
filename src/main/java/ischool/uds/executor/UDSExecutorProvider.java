/*
 * Maps an execution type name, ignoring case, to a fresh executor: dbhelper, udt, component or
 * RemoteComponent.
 */
package ischool.uds.executor;

import ischool.uds.exception.UDSException;
import ischool.uds.executor.component.ComponentExecutor;
import ischool.uds.executor.dbhelper.DBHelperExecuter;
import ischool.uds.executor.remote.RemoteComponentExecutor;
import ischool.uds.executor.udt.UDTExecutor;

public class UDSExecutorProvider {

	public synchronized static IExecutor createInstance(String type){		
		if(type.equalsIgnoreCase("dbhelper")){
			return new DBHelperExecuter();
		}else if(type.equalsIgnoreCase("udt")){
			return new UDTExecutor();
		}else if(type.equalsIgnoreCase("component")){
			return new ComponentExecutor();
		}else if(type.equalsIgnoreCase("RemoteComponent")){
			return new RemoteComponentExecutor();
		}else{
			// Any other type, the empty string included, ends here; a null type fails earlier with
			// a NullPointerException from equalsIgnoreCase.
			throw new UDSException("不合法的執行形態:"+type);
		}
	}
}
