package quanovik.dsa.interfaces;

import org.w3c.dom.Element;

/**
 * 簡單地接口。依照ID尋找應用程式註冊下來的固定資料
 *
 */
public interface IResourceFinder {
	/**
	 * 依照ID尋找一筆資料，本次接口僅限定取得單一物件，無法為集合物件
	 * @param id 該筆資料的ID
	 * @return 該筆資料的Element物件
	 */
	Element find(String id);
}
