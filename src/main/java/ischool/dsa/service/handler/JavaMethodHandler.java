/*
 * Runs a service as a plain Java method through reflection. init instantiates the named class,
 * first from this handler's own class loader and otherwise from the jars in WEB-INF/deploy under
 * Server.SERVER_ROOT. execute then calls the object's setUp with the service context, and
 * afterwards the named public method with no arguments. The names come either from the constructor
 * or, via setServiceEntity, from the Handler element of a service description.
 */
package ischool.dsa.service.handler;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.reflection.JarClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

public class JavaMethodHandler implements IServiceHandler {

	/**
	 * Created once in init and reused by every execute, so any state setUp leaves on it carries
	 * over between calls.
	 */
	private Object _obj;
	private String _methodName;
	private String _className;

	public JavaMethodHandler(String className, String methodName) {
		init(className, methodName);
	}

	/**
	 * Leaves the object null until setServiceEntity runs; execute before that throws.
	 */
	public JavaMethodHandler() {
	}

	private void init(String className, String methodName) {
		_className = className;
		_methodName = methodName;

		try {
			// Any failure here, such as the class being absent or lacking a public no-argument
			// constructor, moves on to the jar scan.
			_obj = Class.forName(className).newInstance();// 先從自己的自己的ClassPath抽
		} catch (Exception e) {
			// 標準的 DeployFolder
			String classesPath = Path.combine(Server.SERVER_ROOT, "WEB-INF", "deploy");

			File dir = new File(classesPath);
			if (dir.exists()) {
				// File.listFiles gives no fixed order, so when several jars hold the class, the
				// first one that loads it wins.
				for (File file : dir.listFiles()) {
					if (file.getName().endsWith(".jar")) {
						// Each jar gets its own JarClassLoader under this class's loader; a jar
						// that cannot supply the class yields null and the scan goes on.
						Class<?> c = loadClass(file, className);
						if (c != null) {
							try {
								_obj = c.newInstance();
								break;
							} catch (Exception ex) {
								throw new DSAServerException(DSStatus.ServiceActivationError("建立類別實體失敗：" + this._className));
							}
						}
					}
				}
				if (_obj == null)
					throw new DSAServerException(DSStatus.ServiceActivationError("無法載入類別：" + this._className));
			} else {
				throw new DSAServerException(DSStatus.ServiceActivationError("載入路徑不存在：" + dir.getAbsolutePath()));
			}
		}

	}

	@Override
	public void execute(IServiceContext serviceContext) throws DSAServerException {
		
		if (_obj == null)
			throw new DSAServerException(DSStatus.ServiceActivationError("無法載入類別：" + this._className));

		// Run setUp
		try {
			Method setupMethod = null;
			// Matched by name alone and invoked with the context as its one argument; a setUp
			// taking other parameters fails in invoke and is reported below.
			for (Method m : _obj.getClass().getMethods()) {
				if (m.getName().equals("setUp")) {
					setupMethod = m;
					break;
				}
			}

			// This throw is itself caught by the handler below and rewrapped as a setUp execution
			// error.
			if (setupMethod == null)
				throw new DSAServerException(DSStatus.ServiceActivationError("類別『" + this._className + "』中找不到 setUp 方法"));

			setupMethod.invoke(_obj, serviceContext);

		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.ServiceActivationError("類別『" + this._className + "』執行 setUp 時發生錯誤"), ex);
		}

		serviceContext.log("開始執行 service");
		try {
			Method invokeMethod = _obj.getClass().getMethod(_methodName);
			
			// Invoke the service method.
			invokeMethod.invoke(_obj);

		} catch (NoSuchMethodException ex) {
			throw new DSAServerException(DSStatus.ServiceActivationError("找不到指定的方法。(" + _methodName + ")"));
		} catch (InvocationTargetException ex) {
			// A DSAServiceException from the service is rethrown as is, keeping its own status;
			// any other cause is wrapped with its message.
			Throwable t = ex.getCause();
			if (t instanceof DSAServiceException)
				throw (DSAServiceException) t;
			else
				throw new DSAServerException(DSStatus.UnhandledException(t.getMessage()), t);
		} catch (Exception ex) {
			// Remaining failures put the formatted stack trace into the status message.
			throw new DSAServerException(DSStatus.UnhandledException(GetStackTrace(ex.getStackTrace())), ex);
		}
	}

	private Class<?> loadClass(File jar, String className) {
		try {
			ClassLoader classloader = getClass().getClassLoader();
			JarClassLoader loader = new JarClassLoader(classloader, jar.getAbsolutePath());
			return loader.loadClass(className);
		} catch (Exception ex) {
			return null;
		}
	}

	private String GetStackTrace(StackTraceElement[] stack) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Call stack：\n");
		for (int i = 0; i < stack.length; i++) {
			buffer.append(stack[i].toString() + "\n");
		}
		return buffer.toString();
	}

	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
		Element sd = serviceEntity.getServiceDescription();
		Element handler = XmlUtil.selectElement(sd, "Handler");
		String className = XmlUtil.getElementText(handler, "ClassName").trim();
		String methodName = XmlUtil.getElementText(handler, "MethodName").trim();
		init(className, methodName);

	}
}
