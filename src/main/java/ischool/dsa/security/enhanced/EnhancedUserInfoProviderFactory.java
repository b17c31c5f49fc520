/*
 * Builds the Enhanced provider by choosing a basic store from UserInfoStorage@Type and wrapping
 * it, together with the storage element, in StoredUserInfoProvider.
 */
package ischool.dsa.security.enhanced;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.security.basic.DBUserInfoProvider;
import ischool.dsa.security.basic.UserInfoProvider;
import ischool.dsa.security.basic.XmlFileUserInfoProvider;
import ischool.dsa.utility.DSStatus;

import org.w3c.dom.Element;

public class EnhancedUserInfoProviderFactory {

	/**
	 * The users come from the UserInfoStorage element, Type "Database" or "XmlFile" as for Basic.
	 */
	public static IUserInfoProvider createInstance(Element userInfoStorage) {
		// A null element gives an empty type, which ends in the config error instead of a
		// NullPointerException; the match ignores case, so "database" also works.
		String type = userInfoStorage == null ? "" : userInfoStorage.getAttribute("Type");
		UserInfoProvider store;
		if (type.equalsIgnoreCase("Database"))
			store = new DBUserInfoProvider();
		else if (type.equalsIgnoreCase("XmlFile"))
			store = new XmlFileUserInfoProvider();
		else
			throw new DSAServerException(DSStatus.InvalidConfigFile("Enhanced 驗證沒有此種類型的使用者存放區(" + type + ")。"));
		return new StoredUserInfoProvider(store, userInfoStorage);
	}
}
