/*
 * Gets an issuer's public key by sending an AccessPoint.GetPublicKey request carrying the DSNS
 * name to the server's DSNS URL. The key is then cached per name for the life of the process.
 */
package ischool.dsa.security.passport.certificate;

import ischool.dsa.client.ContractConnection;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSAccessPoint;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.pki.KeyPairUtil;

import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * 透過 DSNS 系統來取得外部系統的公開金鑰。
 */
public class DSNSCertProvider implements ICertProvider
{
	/**
	 * Static, so all instances share it; reads and writes lock on the map itself.
	 */
	private static HashMap<String, PublicKey> _publicKeys = new HashMap<String, PublicKey>();
	private String _dsnsName;
	
	public DSNSCertProvider(String dsnsName)
	{
		_dsnsName = dsnsName;
	}
	
	
	/**
	 * 取得 DSNS 系統中登錄的公開金鑰。
	 */
	public PublicKey getPublicKey()
	{
		synchronized (_publicKeys)
		{
			if (_publicKeys.containsKey(_dsnsName))
				return _publicKeys.get(_dsnsName);
		}
		
		// The lock is not held during the request, so two threads that both miss may both fetch;
		// the later put just overwrites the earlier key.
		ContractConnection cc = new ContractConnection(Server.getDsnsURL());
		DSRequest req = new DSRequest();
		
		Element content = XmlUtil.createElement("Request");
		XmlUtil.addElement(content, "ApplicationName", _dsnsName);
		
		req.setContent(content);
		DSResponse rsp = cc.sendRequest("AccessPoint.GetPublicKey", req);
		
		content = rsp.getContent();
		PublicKey pk = KeyPairUtil.loadPubKey(content);			
		
		synchronized (_publicKeys)
		{
			_publicKeys.put(_dsnsName, pk);
		}
		
		return pk;
	}
	
	public static void main(String[] args)
	{
		DSAccessPoint ap = DSAccessPoint.createInstance("demo@production");
		URL url = ap.getURL();		
		System.out.println(url.toString());
	}
}
