/*
 * Routes GET and POST setup calls the same way: it takes the action name from the request path,
 * runs the matching ISetup from SetupFactory, and on DSASetupException writes that exception's XML
 * as the reply.
 */
package ischool.dsa.setup;

import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.utility.XmlHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 應用程式會透過不同的 URL (setup/動作名稱) 呼叫進行所有的資料設置，<br/>
 * 最後提交啟動設定結束，進行完成的動作。<br/>
 * 
 * 每個動作的完成，系統會回應執行結果，或是 SetupException。<br/>
 * <br/>
 * 
 * @see ischool.dsa.setup.SetupFactory
 * 
 *
 */
public class SetupServlet extends HttpServlet {  
	public static final String APP_NAME = "setup";
	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		setup(httpRequest, httpResponse);
	}

	public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		setup(httpRequest, httpResponse);
	}

	private void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		String contextPath = httpRequest.getContextPath();
		String uri = httpRequest.getRequestURI();
		// With context path "/dsa" and URI "/dsa/setup/CompletedSetup", dropping the context path
		// plus its slash leaves "setup/CompletedSetup", then dropping APP_NAME plus its slash
		// leaves "CompletedSetup"; a root context path is empty and still matches, so only the
		// leading slash goes first.
		String action = uri;
		if (uri.startsWith(contextPath)) {
			action = uri.substring(contextPath.length() + 1);
		}
		action = action.substring(APP_NAME.length() + 1);
		try {
			ISetup setup = SetupFactory.createInstance(action);			
			setup.setup(httpRequest, httpResponse);
			
		} catch (DSASetupException e) {
			handleError(e, httpResponse);
		}
	}

	private void handleError(DSASetupException ex, HttpServletResponse httpResponse) {
		Element rsp = ex.toXml();
		try {
			httpResponse.setContentType("text/xml");
			httpResponse.setCharacterEncoding("utf-8");
			
			httpResponse.getWriter().write(XmlHelper.convertToString(rsp, true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
