package demo;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.IAuthenticator;
import ischool.dsa.security.hash.IHashProvider;
import ischool.dsa.security.passport.user.IPassportAccountLinking;
import ischool.dsa.security.processor.IUserInfoProcessor;
import ischool.dsa.utility.XmlUtil;

import java.util.Collections;

import org.w3c.dom.Element;

/** Classes that contract configurations name, deployed in WEB-INF/lib. */
public class Auth {
	/** Token type Ticket: <Ticket>ok:NAME</Ticket> is user NAME; anything else no user. */
	public static class Ticket implements IAuthenticator {
		private IContract _contract;

		public void init(IContract contract, Element config) {
			_contract = contract;
		}

		/**
		 * A ticket not starting with "ok:" yields null, meaning no user. substring(3) drops the
		 * prefix, so "ok:x" is user x.
		 */
		public IUserInfo authenticate(Element securityToken, String location) {
			String ticket = XmlUtil.getElementText(securityToken, "Ticket");
			if (!ticket.startsWith("ok:"))
				return null;
			UserInfo user = new UserInfo(_contract, "Ticket");
			user.setUserName(ticket.substring(3));
			return user;
		}
	}

	/** Adds role "checked"; users named fixed* are not Extendable; refuses user "nobody". */
	public static class Proc implements IUserInfoProcessor {
		public IUserInfo process(IContract contract, IUserInfo userInfo, Element config, Element securityToken) {
			// Returning null refuses the user.
			if (userInfo.getUserName().equals("nobody"))
				return null;
			// Round-trips through XML to set Extendable, then adds the role to the rebuilt copy.
			Element e = ((UserInfo) userInfo).toElement();
			e.setAttribute("Extendable", String.valueOf(!userInfo.getUserName().startsWith("fixed")));
			UserInfo user = UserInfo.fromElement(e);
			user.addRoles(Collections.singleton("checked"));
			return user;
		}
	}

	/** Stored password: the password reversed. */
	public static class Hash implements IHashProvider {
		public String compute(String password) {
			// Example: "abc" is stored as "cba".
			return new StringBuilder(password).reverse().toString();
		}
	}

	/** The passport's user as local user "linked:NAME". */
	public static class Link implements IPassportAccountLinking {
		public IUserInfo getUserInfo(IContract contract, DSAPassport passport) {
			UserInfo user = new UserInfo(contract, "Passport");
			// Example: passport user x becomes local user linked:x.
			user.setUserName("linked:" + passport.getUserName());
			return user;
		}
	}
}
