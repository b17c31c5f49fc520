/*
 * Gets an issuer's public key as XML from a URL and caches it per URL across all instances. If the
 * XML root is RSAKeyValue it is loaded as a key directly. Any other root is parsed as a
 * certificate, and its public key string is converted from Base64.
 */
package ischool.dsa.security.passport.certificate;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.security.passport.DSCertificate;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.http.HttpUtil;
import ischool.dsa.utility.pki.KeyPairUtil;

import java.security.PublicKey;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * 透過 Http Get 從指定的位址取得外部系統的公開金鑰。
 */
public class HttpGetCertProvider implements ICertProvider
{
	private static HashMap<String, PublicKey> _publicKeys = new HashMap<String, PublicKey>();
	private String _url;
	
	/**
	 * 
	 * @param url 取得公開金鑰或憑證的位址
	 */
	public HttpGetCertProvider(String url)
	{
		_url = url;
	}
	public PublicKey getPublicKey()
	{
		if (_publicKeys.containsKey(_url))
			return _publicKeys.get(_url);
		
		try
		{
			Element e = HttpUtil.getElement(_url);
			
			if (e == null)
			{
				throw new DSAServerException(DSStatus.InvalidConfigFile("Can not get public key from url : " + _url));
			}
			
			PublicKey pk;
			
			if (e.getNodeName().equalsIgnoreCase("RSAKeyValue"))
			{
				// PublicKey xml 格式。
				pk = KeyPairUtil.loadPubKey(e);
			}
			else
			{
				// X509 cert.
				DSCertificate cert = new DSCertificate(e);
				String publicKey = cert.getPublicKey();				
				pk = Converter.fromBase64String(publicKey, PublicKey.class);
			}
			
			synchronized (_publicKeys)
			{
				_publicKeys.put(_url, pk);
				return pk;
			}
		}
		catch (Exception ex)
		{
			// Every failure in the block, including the null-response error above, ends up as this
			// single invalid-config error that names the URL.
			throw new DSAServerException(DSStatus.InvalidConfigFile("Get public key error  : " + _url));
		}
	}
}
