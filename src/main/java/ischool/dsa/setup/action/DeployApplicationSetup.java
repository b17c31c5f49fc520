/*
 * Deploys application files and components from the locations in the request's UpdateCenter XML.
 * The AppDeploy and Components elements are handled independently, and each deploy runs only when
 * its element text is non-empty. The application deploy runs first, so if it throws, the
 * components are not deployed.
 */
package ischool.dsa.setup.action;

import ischool.dsa.coreservices.DSServerManager;
import ischool.dsa.setup.ISetup;
import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.DisabledSetupException;
import ischool.dsa.setup.exception.SetupErrorException;
import ischool.dsa.setup.util.ConfigHelper;
import ischool.dsa.setup.util.HttpHelper;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/*
 <DSAServerSetting>
  <UpdateCenter>
	<AppDeploy UserName="user" Password="password">App1 URL</AppDeploy>
	<Components UserName="user" Password="password">Components URL</Components>
  </UpdateCenter>
</DSAServerSetting> 
 */
public class DeployApplicationSetup implements ISetup {

	@Override
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException {
		ConfigHelper ch = new ConfigHelper(httpRequest);
		if (!ch.isEnabled()) {
			throw new DisabledSetupException(this);
		}
		String ucString = HttpHelper.getMustParam(httpRequest, "UpdateCenter");
		// An empty UpdateCenter value means there is nothing to deploy, and the call still reports
		// success.
		if (ucString.isEmpty()) {
			HttpHelper.responseSecceed(httpResponse);
			return;
		}
		Element ucElement = null;
		try {
			ucElement = XmlHelper.parseXml(ucString);
		} catch (Exception e) {
			throw new SetupErrorException(this, "Parse xml error : " + e.getMessage());
		}
		String appUserName = XmlUtil.getAttribute(ucElement, "AppDeploy", "UserName");
		String appPassword = XmlUtil.getAttribute(ucElement, "AppDeploy", "Password");
		String appURL = XmlUtil.getElementText(ucElement, "AppDeploy");
		if (!appURL.isEmpty()) {
			// The connection is opened only when an application deploy is needed and is closed
			// even if the deploy throws; the component deploy below uses no connection.
			Connection connection = ch.createConnection();
			try {
				DSServerManager.deployAppFile(ch.getServerName(), ch.getServerRoot(), connection, appURL, appURL, appUserName, appPassword);
			} finally {
				ConnectionUtil.closeConnection(connection);
			}
		}
		String comUserName = XmlUtil.getAttribute(ucElement, "Components", "UserName");
		String comPassword = XmlUtil.getAttribute(ucElement, "Components", "Password");
		String comURL = XmlUtil.getElementText(ucElement, "Components");
		if (!comURL.isEmpty()) {
			DSServerManager.deployComponent(ch.getServerRoot(), comURL, comURL, comUserName, comPassword, true);
		}
		HttpHelper.responseSecceed(httpResponse);
	}

}
