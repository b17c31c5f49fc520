/*
 * Chooses how an issuer's public key is fetched: a CertificateProvider with Type "HttpGet" (any
 * case) treats its text as a URL, any other Type treats it as a DSNS name, and no
 * CertificateProvider falls back to the issuer's Name.
 */
package ischool.dsa.security.passport.certificate;

import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class DSCertProviderFactory
{
	public static ICertProvider createInstance(Element issuerElement)
	{
		Element certProviderElement = XmlUtil.selectElement(issuerElement, "CertificateProvider");
		
		if (certProviderElement == null)
		{
			// 沒有設定 CertificateProvider 代表使用的是舊格式的 DSNS，此時 Name 亦是 DSNSName。
			return new DSNSCertProvider(issuerElement.getAttribute("Name"));
		}
		
		String content = certProviderElement.getTextContent();
		String type = certProviderElement.getAttribute("Type");
		
		if (type.equalsIgnoreCase("HttpGet"))
		{
			// 會回傳公開金鑰或搭配的憑證檔。URL 為 Issuer 的設定值。
			return new HttpGetCertProvider(content);
		}
		
		// 預設：從 DSNS 系統直接取得公開金鑰。
		return new DSNSCertProvider(content);
	}
}
