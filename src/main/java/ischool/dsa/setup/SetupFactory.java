/*
 * Maps an action name to a fresh ISetup instance by comparing it, ignoring case, with the simple
 * class names of the five setup actions; SetupServlet calls it with the part of the request path
 * after setup/.
 */
package ischool.dsa.setup;

import ischool.dsa.setup.action.AddApplicationsSetup;
import ischool.dsa.setup.action.CompletedSetup;
import ischool.dsa.setup.action.DeployApplicationSetup;
import ischool.dsa.setup.action.SetServerConfigSetup;
import ischool.dsa.setup.action.SetServerXmlSetup;
import ischool.dsa.setup.exception.UnsupportActionException;

/**
 * 將動作名稱 (類別的簡單名稱，不分大小寫) 對應到相對應的 ISetup 類別。<br/>
 */
public class SetupFactory {
	/**
	 * For example "completedsetup" and "COMPLETEDSETUP" both yield a new CompletedSetup; any other
	 * name throws UnsupportActionException, and a null action throws NullPointerException from
	 * equalsIgnoreCase.
	 */
	public static ISetup createInstance(String action) throws UnsupportActionException {
		if (action.equalsIgnoreCase(SetServerXmlSetup.class.getSimpleName())) {
			return new SetServerXmlSetup();			    
		}else if(action.equalsIgnoreCase(SetServerConfigSetup.class.getSimpleName())) {
			return new SetServerConfigSetup();
		}else if(action.equalsIgnoreCase(AddApplicationsSetup.class.getSimpleName())) {
			return new AddApplicationsSetup();
		}else if(action.equalsIgnoreCase(DeployApplicationSetup.class.getSimpleName())){
			return new DeployApplicationSetup();
		}else if(action.equalsIgnoreCase(CompletedSetup.class.getSimpleName())){
			return new CompletedSetup();
		} else {
			throw new UnsupportActionException(action);			
		}		
	}
}
