package ischool.dsa.service.handler;

import ischool.dsa.coreservices.DSServerManager;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.reflection.JarClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Runs Handler/ClassName.MethodName like JavaMethodHandler, the class coming from the jar
 * Handler/Component under the server's UpdateCenter Components URL. Each jar is fetched once into
 * WEB-INF/components and kept loaded until renewComponents.
 */
public class RemoteComponentHandler implements IServiceHandler {

	// Component path -> loader of its fetched jar; handlers are made per request, so it is static.
	private static Map<String, ClassLoader> _components = new HashMap<String, ClassLoader>();

	private String _className;
	private String _methodName;
	private String _component;

	/**
	 * Only the cache is cleared; the next request for a component downloads its jar again and
	 * builds a new loader.
	 */
	public static synchronized void renewComponents() {
		_components.clear();
	}

	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
		Element handler = XmlUtil.selectElement(serviceEntity.getServiceDescription(), "Handler");
		_className = XmlUtil.getElementText(handler, "ClassName").trim();
		_methodName = XmlUtil.getElementText(handler, "MethodName").trim();
		_component = XmlUtil.getElementText(handler, "Component").trim();
	}

	@Override
	public void execute(IServiceContext context) {
		run(_component, _className, _methodName, context);
	}

	/**
	 * Calls the first public setUp with the context, then the public no-argument method; a
	 * DSAServiceException from the service passes through unchanged.
	 */
	public static void run(String component, String className, String methodName, IServiceContext context) {
		Object service;
		try {
			// A failed download in getLoader also lands here and becomes an activation error
			// naming both class and component.
			service = getLoader(component).loadClass(className).newInstance();
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.ServiceActivationError("無法載入類別：" + className + " (" + component + ")"), ex);
		}

		Method setupMethod = null;
		for (Method m : service.getClass().getMethods()) {
			if (m.getName().equals("setUp")) {
				setupMethod = m;
				break;
			}
		}
		// Thrown outside the try, so this message reaches the caller unchanged.
		if (setupMethod == null)
			throw new DSAServerException(DSStatus.ServiceActivationError("類別『" + className + "』中找不到 setUp 方法"));

		try {
			setupMethod.invoke(service, context);
			// The method is looked up only after setUp has run, so a missing method is reported
			// after setUp's side effects.
			service.getClass().getMethod(methodName).invoke(service);
		} catch (NoSuchMethodException ex) {
			throw new DSAServerException(DSStatus.ServiceActivationError("找不到指定的方法。(" + methodName + ")"));
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			if (t instanceof DSAServiceException)
				throw (DSAServiceException) t;
			throw new DSAServerException(DSStatus.UnhandledException(t.getMessage()), t);
		} catch (IllegalAccessException ex) {
			throw new DSAServerException(DSStatus.ServiceActivationError("類別『" + className + "』無法執行 " + methodName), ex);
		}
	}

	/**
	 * Parent first, so the service sees the server's own interface classes.
	 */
	private static synchronized ClassLoader getLoader(String component) throws Exception {
		// The lock is held through the download, so two requests for a component never fetch it
		// twice; requests for other components wait meanwhile.
		ClassLoader loader = _components.get(component);
		if (loader == null) {
			IServerHandler server = Server.getServerHandler();
			File jar = new File(Path.combine(Server.SERVER_ROOT, "WEB-INF", "components", component));
			String url = Path.combine(server.getUpdateComponentURL(), component);
			String user = server.getUpdateComponentUser();
			// download replaces the file by a new one, so a loader dropped by renewComponents keeps its old one.
			DSServerManager.download(url, url, user == null ? "" : user, server.getUpdateComponentPwd(), jar);
			loader = new JarClassLoader(RemoteComponentHandler.class.getClassLoader(), jar.getAbsolutePath());
			// A failed download throws before this line, so nothing is cached and the next request
			// tries again.
			_components.put(component, loader);
		}
		return loader;
	}
}
