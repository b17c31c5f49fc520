package ischool.dsa.security.processor;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class UserInfoProcessFactory {

	/**
	 * Runs each Processor child of userInfoProcessors, in order, on the user. No element leaves the
	 * user unchanged; a null user, given or returned, ends the chain with null.
	 */
	public static IUserInfo processUserInfo(IContract contract, IUserInfo userInfo,
			Element userInfoProcessors, Element securityToken) {
		// Processors run in document order, each on the previous one's result.
		for (Element each : XmlUtil.selectElements(userInfoProcessors, "Processor")) {
			// Checked before each step, so a null from the last processor is returned as is.
			if (userInfo == null)
				return null;
			String driverClass = each.getAttribute("DriverClass");
			IUserInfoProcessor processor;
			try {
				// A fresh instance per step and per call, so instance fields never carry over. A
				// missing DriverClass is empty and fails here.
				processor = (IUserInfoProcessor) Class.forName(driverClass).newInstance();
			} catch (Exception ex) {
				throw new DSAServerException(DSStatus.InvalidConfigFile("建立 UserInfoProcessor 錯誤 : " + driverClass), ex);
			}
			userInfo = processor.process(contract, userInfo, each, securityToken);
		}
		return userInfo;
	}
}
