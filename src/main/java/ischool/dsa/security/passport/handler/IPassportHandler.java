package ischool.dsa.security.passport.handler;

import java.security.KeyPair;
import java.security.PublicKey;

import org.w3c.dom.Element;

/**
 * 數簽處理器介面。
 */
public interface IPassportHandler
{
	/**
	 * 以「私密金鑰」數簽「護照元素」。
	 * @param keys
	 * @param passport
	 */
	void signElement(KeyPair keys, Element passport) throws Exception;
	
	/**
	 * 以「公開金鑰」驗證「護照 XML 內容」。
	 * 若驗證失敗時會拋出錯誤訊息。
	 * @param publicKey
	 * @param passport
	 * @throws Exception
	 */
	void validSignature(PublicKey publicKey, Element passport) throws Exception;
}
