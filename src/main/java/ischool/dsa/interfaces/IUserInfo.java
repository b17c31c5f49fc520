package ischool.dsa.interfaces;

import java.util.Date;
import java.util.Properties;
import java.util.Set;

/**
 * Authenticated user data; getTimeout is idle time, while getExpired is an absolute expiry.
 */
public interface IUserInfo {
	
	/**
	 * 以用戶名稱登入
	 * @return 
	 * */
	String getUserName();
	
	/**
	 * 登入驗證等級
	 * @return 
	 * */
	String getAuthenticLevel();
	
	/**
	 * 使用者所擁有的群組
	 * @return 
	 * */
	Set<String> getRoles();
	
	/**
	 * 儲存屬性，供合約間共用
	 * @return 
	 * */
	Properties getProperties();
	
	/**
	 * 登入來源伺服器網址
	 * @return 
	 * */
	String getAuthServerName();
	
	/**
	 * 登入來源應用服務名稱
	 * @return 
	 * */
	String getAuthAppName();
	
	/**
	 * 登入來源合約名稱
	 * @return 
	 * */
	String getAuthContractName();
	
	/**
	 * 閒置時間(逾時)
	 * @return 
	 * */
	int getTimeout();
	
	/**
	 * 到期時間
	 * @return 
	 * */
	Date getExpired();
	
	/**
	 * 此用戶透過什麼方式登入
	 * @return 
	 * */
	String getAuthMethod();
	
	/**
	 * 是否允許未來延長到期時間
	 * @return 
	 * */
	boolean allowExtendExpired();

}
