/*
 * Builds scheduled executors from configuration XML. loadFromXml takes each ScheduledService child
 * element in document order and passes it to createInstance. createInstance loads the class named
 * in the DriverClass attribute, creates it with its no-argument constructor and calls initialize
 * with that same element before returning it. An unknown class, a failed construction, an
 * inaccessible constructor or a class that does not implement IScheduledExecutor becomes a
 * DSAServerException, so one bad entry stops the whole load and no partial list is returned.
 */
package ischool.dsa.scheduled;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.scheduled.IScheduledExecutor;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A factory to load or create instance of Scheduled Executor.
 */
public class ScheduledExecutorFactory {

	/**
	 * load scheduled service config from config element.
	 */
	public static List<IScheduledExecutor> loadFromXml(Element element){
		List<IScheduledExecutor>list = new ArrayList<IScheduledExecutor>();
		for(Element e : XmlUtil.selectElements(element, "ScheduledService")){
			// Each executor is fully initialized before it is added, so every element in the
			// returned list is ready to run.
			IScheduledExecutor se = ScheduledExecutorFactory.createInstance(e);
			list.add(se);
		}
		return list;
	}	
	
	public static IScheduledExecutor createInstance(Element element){

		String driverClass = element.getAttribute("DriverClass");
		try{
			Class<?> c = Class.forName(driverClass);
			Object obj = c.newInstance();
			// The type is checked only after construction, so a wrong class has already run its
			// constructor before it is rejected.
			if(obj instanceof IScheduledExecutor){
				IScheduledExecutor se = (IScheduledExecutor) obj;
				se.initialize(element);
				return se;
			}else{
				throw new DSAServerException(DSStatus.InvalidConfigFile("ScheduledService must be subclass of IScheduledExecutor : " + driverClass));
			}
		} catch (ClassNotFoundException ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile(), "ScheduledService Class Not Found : " + driverClass);
		} catch(InstantiationException ex){
			throw new DSAServerException(DSStatus.InvalidConfigFile("ScheduledService Class Instantiation Exception : " + driverClass), ex);
		} catch (IllegalAccessException ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("ScheduledService Class IllegalAccess Exception : " + driverClass), ex);
		}				
	}
}
