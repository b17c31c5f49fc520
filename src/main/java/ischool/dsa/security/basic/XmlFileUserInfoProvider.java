/*
 * Looks up users in an XML file that is parsed once in init. queryUserData matches the token's
 * UserName against User@Name and collects the text of each Role. An unknown name gives user data
 * that does not exist rather than null.
 */
package ischool.dsa.security.basic;

import ischool.dsa.contract.IContract;
import ischool.dsa.security.IUserData;
import ischool.dsa.server.Server;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Users of an XML file under the server root (UserInfoStorage@Path):
 * &lt;Users&gt;&lt;User Name= Password=&gt;&lt;Role&gt;..&lt;/Role&gt;&lt;/User&gt;&lt;/Users&gt;.
 */
public class XmlFileUserInfoProvider extends UserInfoProvider {

	private Element _users;

	@Override
	public void init(IContract contract, Element userInfoStorage) {
		// The Path attribute is taken relative to Server.SERVER_ROOT.
		String path = Path.combine(Server.SERVER_ROOT, userInfoStorage.getAttribute("Path"));
		_users = XmlHelper.parseXml(new File(path));
	}

	@Override
	public IUserData queryUserData(Element securityToken) {
		String userName = XmlUtil.getElementText(securityToken, "UserName");
		Element user = XmlUtil.selectElementByAttribute(_users, "User", "Name", userName);
		Set<String> roles = new HashSet<String>();
		if (user == null)
			return createUserData(null, null, roles);
		// Role text is added untrimmed, unlike the comma-split roles of the database store.
		for (Element role : XmlUtil.selectElements(user, "Role"))
			roles.add(role.getTextContent());
		// The Password attribute is returned exactly as stored, with no hashing here.
		return createUserData(userName, user.getAttribute("Password"), roles);
	}
}
