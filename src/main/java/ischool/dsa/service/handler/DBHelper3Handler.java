/*
 * Loads a class by its fixed name through reflection when constructed, and forwards execute and
 * setServiceEntity to that instance unchanged.
 */
package ischool.dsa.service.handler;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.DSStatus;

public class DBHelper3Handler implements IServiceHandler {

	private IServiceHandler _serviceHandler;
	private static final String DBHELPER_CLASS_NAME = "ischool.dsa.dbhelper3.DBHelper3";

	public DBHelper3Handler() {
		try {
			// Resolved at runtime through this class's loader; each construction creates a new
			// delegate instance.
			Class<?> c = Class.forName(DBHELPER_CLASS_NAME);
			_serviceHandler = (IServiceHandler) c.newInstance();
		} catch (ClassNotFoundException e) {
			// Each of the three reflective failures becomes a ServiceActivationError carrying the
			// original exception as cause, so callers get an unchecked DSAServerException instead
			// of a checked exception.
			throw new DSAServerException(
					DSStatus.ServiceActivationError("DBHelper initialization can not found class : " + DBHELPER_CLASS_NAME), e);
		} catch (InstantiationException e) {
			throw new DSAServerException(DSStatus.ServiceActivationError("DBHelper initialization occured an InstantiationException."), e);
		} catch (IllegalAccessException e) {
			throw new DSAServerException(DSStatus.ServiceActivationError("DBHelper initialization occured an IllegalAccessException."), e);
		}
	}

	@Override
	public void execute(IServiceContext serviceContext) {
		_serviceHandler.execute(serviceContext);
	}

	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
		_serviceHandler.setServiceEntity(serviceEntity);
	}
}
