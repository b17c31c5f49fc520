package quanovik.dsa.interfaces;

import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Describes the signed-in user; getProperties carries any values beyond these fixed accessors.
 */
public interface IUserInfo {
	/**
	 * 回傳使用者帳號訊息
	 * @return 使用者帳號訊息
	 */
	String getUserName();
	/**
	 * 回傳使用者驗證資訊等級
	 * @return 使用者驗證資訊等級
	 */
	String getAuthenticLevel();
	/**
	 * 回傳使用者角色清單
	 * @return 包含登入使用者具有相應角色名稱的清單
	 */
	Set<String> getRoles();
	/**
	 * 回傳包含公鑰資訊的DOM Element物件
	 * @return 包含公鑰資訊的DOM Element物件
	 */
	Element getPublicKeyInfo();
	/**
	 * Extra user values not covered by the getters above.
	 */
	Properties getProperties();
}
