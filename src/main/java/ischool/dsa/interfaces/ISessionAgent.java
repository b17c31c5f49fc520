package ischool.dsa.interfaces;

import java.util.Properties;

/**
 * Session property access; changes take effect in the server store only after saveProperties.
 */
public interface ISessionAgent {
	
	/**
	 * 取得SESSION ID
	 * @return SessionID
	 */
	String getSessionID();
	
	/**
	 * 在 Session 中儲存特定鍵值資訊。
	 * @param key 資訊索引
	 * @param value 資訊值
	 */
	void setProperty(String key, String value);

	/**
	 * 取得 Session 中的特定鍵值資訊。若為儲存過則會傳回空值
	 * @param key 資訊索引值
	 * @return 資訊值
	 */
	String getProperty(String key);

	/**
	 * 移除特定資訊
	 * @param key
	 */
	void removeProperty(String key);
		
	/**
	 * 取得該Session 中所有的資訊。
	 * @return Session 資訊物件。
	 */
	Properties getProperties();

	/**
	 * 將目前的資訊存入 DSS 資訊伺服器
	 */
	void saveProperties();

}
