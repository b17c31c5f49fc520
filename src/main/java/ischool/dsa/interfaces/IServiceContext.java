package ischool.dsa.interfaces;

import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEvent;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;

import java.sql.Connection;

/**
 * Per-request context supplying the request, response, user, resources, batch state, memory access
 * and contract crypto to a service.
 */
public interface IServiceContext {

    Object getContract();

	String getPublicURL();

    /**
     * @return Service Document Request
	 */
    DSRequest getDSRequest();

    /**
     * @return Service Document Response
	 */
    DSResponse getDSResponse();
	IUserInfo getUserInfo();
	IClientInfo getClientInfo();

    IResourceProvider getResources();

	Connection newDefaultConnection();

    /**
     * 取得 Batch 行為提供者。
     * @return
	 */
    IBatchProvider getBatchProvider();

    /**
     * 是否允許存取 UDS 服務。
     * @return
	 */
    boolean allowUDS();

    /**
     * 是否允許存取 UDT 服務。
     * @return
	 */
    boolean allowUDT();
	
	/**
	 * getBatchID and getBatchNumber are only meaningful when this returns true.
	 */
	boolean isBatchProcess();
	String getBatchID();
	int getBatchNumber();	
	
	ISessionAgent getSessionAgent();
	
	void log(String message);
	
	void setLogEnabled(boolean enabled);
	
	IDsaMemoryAccess getMemoryAccess();
	
	/**
	 * 使用合約私鑰簽章
	 * @return String 簽章後的Base64字串
	 * */
	String signByContract(String text);
	
	/**
	 * 將該簽章以合約公鑰驗證
	 * @return 為合約簽章回傳true
	 * */
	boolean varifyContractSignature(String text, String signature);
	
	/**
	 * 將該文字以合約對稱金鑰加密
	 * @return String 加密文字的Base64字串
	 * */
	String encryptByContract(String text) throws Exception;
	
	/**
	 * 將該文字以合約對稱金鑰解密
	 * @return String 解密文字的Base64字串
	 * */
	String decryptByContract(String text) throws Exception;
	
	/**
	 * Passes a service event on to the event system.
	 */
	void raiseEvent(IServiceEvent event);
	
	/**
	 * The version argument is compared with the stored notification to detect changes.
	 */
	Notification checkNotify(String key, String version);
	
	void notify(String key, String version, String info);

	/**
	* 檢查同合約資料變更
	* */
	Notification checkContractNotify(String key, String version);
	
	/**
	* 指定同合約資料變更
	* */
	void notifyContract  (String key, String version, String info);
	
	//server連線使用
	String getApplicationUrl();
	
	/**
	 * Driver name used for server connections, paired with getApplicationUrl.
	 */
	String getServerConnectionDriver();	
	
}
