/*
 * Turns one HTTP call into a DSRequest and a service runtime context, all inside the constructor,
 * so the getters afterwards only read what it set. The request URI is stripped of its context path
 * and servlet mapping, then split into application, contract and service segments. A POST body, or
 * a GET query that starts with '<', is parsed as DSRequest XML. Any other GET builds the DSRequest
 * from URL parameters, a security token and parsed content. TargetContract and TargetService
 * inside parsed XML override the names taken from the URI.
 */
package ischool.dsa.utility.request;

import ischool.dsa.core.ClientInfo;
import ischool.dsa.core.IDSARuntimeContext;
import ischool.dsa.core.ServerInfo;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IClientInfo;
import ischool.dsa.interfaces.IServerInfo;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.SharedServiceContext;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.request.content.ContentParserFactory;
import ischool.dsa.utility.request.content.IContentParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RequestHelper implements IRequestHelper {
	
	public static final String ENCODING = "UTF-8";
	
	private String _applicationName;
	private String _contractName;
	private String _serviceName;
	private HttpServletRequest _httpRequest;
	private IDSARuntimeContext _context;
	
	public RequestHelper(
			HttpServletRequest request, 
			HttpServletResponse response,
			String method,
			Logger logger) {
		logger.log("開始進入 RequestHelper");
		_httpRequest = request;
		try {
			//設定此Request的編碼為預設編碼(UTF-8)
			_httpRequest.setCharacterEncoding(ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new DSAServerException(
					DSStatus.ApplicationUnavailable("UnsupportedEncodingException:" + ENCODING), ex);
		}
		
		logger.log("設定編碼完成 : " + ENCODING);
		//取得Request URI URL
		//如果這是一個POST要求，SendService，則網址會是 http://localhost:8080/DSA/_bind/SendService
		//如果這是一個POST要求，SendMessage，則網址會是 http://localhost:8080/DSA/_bind/SendMessage
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		String url = uri;
		if (uri.startsWith(contextPath)) {
			// The extra 1 also drops the slash after the context path, e.g.
			// "/DSA/_bind/SendService" with context "/DSA" becomes "_bind/SendService".
			url = uri.substring(contextPath.length() + 1);
		}
		
		String servletMapping = Server.getServerHandler().getServletMapping();
		if (!servletMapping.isEmpty()) {
			try {
				// Removes the mapping and its trailing slash; a URL shorter than that makes
				// substring throw, which is reported as a configuration error.
				url = url.substring(servletMapping.length() + 1);
			} catch (Exception ex) {
				throw new DSAServerException(DSStatus.InvalidConfigFile("處理 ServletMapping 發生錯誤."), ex);  
			}
    	}
		logger.log("取出 : " + url);

		
		String[] segments = url.split("/");
		// The first segment is taken even if the URL has no slash, so segments always has at least
		// one entry here.
		_applicationName = segments[0]; // Application name 為 _bind
		
		// We have form "{_bind}/{contract}/{service}"
		DSRequest req = null;
		String contractURL = request.getRequestURL().toString();
		String appURL = contractURL.substring(0, contractURL.length() - url.length()) + _applicationName;
		logger.log("取出 ContractURL : " + contractURL);

		
		if (method == "POST") {
			// In this branch the service name is set only from TargetService below, so it stays
			// null when the XML has none.
			if (segments.length == 1) { //表示用part/get取得DSAUrl
				_contractName = "";
			} else {
				_contractName = segments[1];
			}
			
			try {
				logger.log("開始解析 DSRequest");
				StringBuilder result = new StringBuilder();
				Charset cset = Charset.forName(ENCODING.toLowerCase());
				
			    InputStream in = request.getInputStream();  
			    InputStreamReader inreader = new InputStreamReader(in, cset);
			    BufferedReader binreader = new BufferedReader(inreader);
			    
			    // The first character decides how the body start is checked: '<' is accepted at
			    // once, 239 must be followed by 187, 191 and then '<', and anything else triggers
			    // a scan forward to the first '<'.
			    int c = binreader.read();
			    switch (c) {
			    case 60: 
			    	break; //Character '<' byte code 作為開頭
			    case 239: //byte code for BOM(Byte Order Mark check)
		    		c = binreader.read(); //187
			    	if (c != 187) {
			    		throw new DSAServerException(DSStatus.InvalidRequestDocument());
			    	}
		    		c = binreader.read(); //191
			    	if (c != 191) {
			    		throw new DSAServerException(DSStatus.InvalidRequestDocument());
			    	}
		    		
		    		c = binreader.read(); //60 < character 
			    	if (c != 60) {
			    		throw new DSAServerException(DSStatus.InvalidRequestDocument());
			    	}
			    	break;
			    default:
			    	//略過 '<' 之前的字元
			    	while ((c = binreader.read()) != -1) {
			    		if (c == 60) { //找到 '<' byte code
			    			break;
			    		}
			    	}

			    	if (c == -1) {
			    		//now_code => -1 (EOF)
			    		throw new DSAServerException(DSStatus.InvalidRequestDocument());
			    	}
			    }
			    
			    // Every branch above has already consumed the opening '<', so it is put back
			    // before the rest of the body is appended.
			    result.append("<");
    			//now_code => 60
			    int bufferSize = 1024;
			    char[] cbuf = new char[bufferSize]; 
			    int readCount = 0;
			    // Reads the rest of the body in chunks of up to 1024 characters, appending only
			    // the count actually read each time.
			    while ((readCount = binreader.read(cbuf, 0, bufferSize)) != -1) {
				    result.append(CharBuffer.wrap(cbuf, 0, readCount));
				}
			    
				binreader.close();
				inreader.close();
				in.close();
				
				logger.go();
				req = new DSRequest(result.toString()); 
				logger.log("解析 DSRequest 完畢");
			} catch (IOException ex) {
				throw new DSAServerException(DSStatus.InvalidRequestDocument("Bad Post Request."), ex);
			}

			//If DSRequest header contains "TargetContract" element,
			//The value of TargetContract Element will override the contract name in URI.
			if (!req.getTargetContract().isEmpty()) {
				_contractName = req.getTargetContract();
			}
			
			//If DSRequest header contains "TargetService" element,
			//The value of TargetService Element will override the service name in URI.
			if (!req.getTargetService().isEmpty()) {
				_serviceName = req.getTargetService();
			}
			
			//Set Contract URL
			if (!contractURL.endsWith("/")) {
				contractURL += "/";
			}
			contractURL += _contractName;
		} else if (method == "GET") {
			//parts 格式
			// http://localhost:8080/DSA/_bind/_contract/_service[?&=] 

			// 如果是 Get 要求,且 request 參數是由 DSR Script Client 產出,
			// 則 query 會包含 DSRequest.
			String query = request.getQueryString(); //取得URL的挾帶的QueryString參數 (foo=...&query=aaa <= Get寫法)
			// A missing query string is treated as empty, so the parameter-based path below is
			// taken.
			if (query == null) {
				query = ""; //為null時，將QueryString設為空值
			}
			
			if (!query.isEmpty()) {
				try {
					query = URLDecoder.decode(request.getQueryString(), ENCODING);
				} catch (Exception ex) {
					// Any decoding failure is reported as a request parser error with no cause
					// attached.
					throw new DSAServerException(DSStatus.RequestParserException("Bad Get Request"));
				}
			}

			if (!query.startsWith("<")) {
				//網址包含 contract 時，會切成 3 段
				//ex : http://localhost:8080/DSAReceiver/_bind/_contract/SendService?content=meme  
				if (segments.length == 3) {
					_contractName = segments[1]; //取得 _contract Name
				} else {
					_contractName = "";
				}
				// The service is the last path segment, e.g. "SendService" from
				// "_bind/_contract/SendService".
				_serviceName = url.substring(url.lastIndexOf("/") + 1);
				
				//query 是用者利用 parts 所下的參數擷取資訊資訊(非 dsr script Client) 
				req = new DSRequest();
				
				logger.go();
				
				Element tokenElement = XmlUtil.createElement("SecurityToken");
				String stt = _httpRequest.getParameter("stt");
				if (stt == null) {
					// Without an stt parameter the token type is "public", which adds no child
					// elements.
					stt = "public";
				}
				tokenElement.setAttribute("Type", stt); //設定Security Type = "stt" (public)
				if (stt.equalsIgnoreCase("basic")) {
					// These required lookups throw an invalid-request error when the parameter is
					// absent.
					String username = getParameter("username");
					String password = getParameter("password");
					//<UserName>...</UserName>
					XmlUtil.addElement(tokenElement, "UserName", username);
					//<Password>...</Password>
					XmlUtil.addElement(tokenElement, "Password", password);
				} else if (stt.equalsIgnoreCase("session")) {
					String sessionid = getParameter("sessionid");  //uid
					//<SessionID>uid</SessionID>
					XmlUtil.addElement(tokenElement, "SessionID", sessionid);
				} else if (stt.equalsIgnoreCase("Enhanced")) {
					String username = getParameter("username");
					String password = getParameter("password");
					String timestamp = getParameter("timestamp");
					String signaturevalue = getParameter("signaturevalue");
					XmlUtil.addElement(tokenElement, "UserName", username);
					XmlUtil.addElement(tokenElement, "Password", password);
					XmlUtil.addElement(tokenElement, "Timestamp", timestamp);
					XmlUtil.addElement(tokenElement, "SignatureValue", signaturevalue);
				} else if (stt.equalsIgnoreCase("OpenID")) {
					String sessionid = getParameter("sessionid");
					XmlUtil.addElement(tokenElement, "SessionID", sessionid);

					// The whole parameter map is sent Base64-encoded, alongside the request URL
					// and the raw, undecoded query string.
					String paramMap = Converter.toBase64String(request.getParameterMap());
					XmlUtil.addElement(tokenElement, "ParameterMap", paramMap);
					String requrl = request.getRequestURL().toString();
					XmlUtil.addElement(tokenElement, "RequestURL", requrl);
					String queryString = request.getQueryString();
					XmlUtil.addElement(tokenElement, "QueryString", queryString);
				}
				//<SecurityToken Type="session">
				//	<SessionID>...</SessionID>
				//</SecurityToken>
				req.setSecurityToken(tokenElement);

				String parserName = _httpRequest.getParameter("parser");  
				String content = _httpRequest.getParameter("content"); //content=meme
				
				logger.log("開始解析 Request Content");
				
				//依據不同 parser 參數，取得不同的解析器
				IContentParser contentParser = ContentParserFactory.createInstance(request, parserName);
				// The content parameter is handed to whichever parser the parser parameter selects
				// and becomes the DSRequest content.
				Element contentElement = contentParser.parse(content);
				req.setContent(contentElement);
				logger.log("解析 Request Content 完成");
				
				req.setTargetContract(_contractName);
				req.setTargetService(_serviceName);
				
				// Every URL parameter, including stt, content and parser, is also copied into the
				// DSRequest as a named parameter.
				for (Object key : _httpRequest.getParameterMap().keySet()) {
					String name = key.toString();
					String value = getParameter(name);
					req.setParameter(name, value); //ex :foo=...&query=aaa
				}
				
				//Set Contract URL
				contractURL = contractURL.substring(0, contractURL.length() - _serviceName.length());
				logger.setDSRequest(req.getXML()); 
			} else {
				//如果用 DSRClient 傳遞的條件
				if (segments.length == 1) { //表示用part/get取得DSAUrl
					_contractName = "";
				} else {
					_contractName = segments[1];
				}
				logger.log("開始解析 DSRequest");
				// The decoded query itself is the DSRequest XML here, so contract and service are
				// then read from its TargetContract and TargetService.
				req = new DSRequest(query);
				logger.log("解析 DSRequest 完畢");
				logger.go();
				logger.setDSRequest(req.getXML()); 
				
				if (!req.getTargetContract().isEmpty()) {
					_contractName = req.getTargetContract();
				}
				if (!req.getTargetService().isEmpty()) {
					_serviceName = req.getTargetService();
				}
				
				//Set Contract URL
				if (!contractURL.endsWith("/")) {
					contractURL += "/";
				}
				contractURL += _contractName;
			}
		}
		IClientInfo client = new ClientInfo(request);
		logger.setClientInfo(client);
		//建立Server更特定的DSARuintime Context
		_context = new SharedServiceContext(req, client, appURL, contractURL, _httpRequest, response);
	}
	
	@Override
	public String getApplicationName() {
		return _applicationName;
	}

	@Override
	public String getContractName() {
		return _contractName;
	}

	@Override
	public String getServiceName(DSRequest req) {
		// A TargetService in the given request wins over the service name found during
		// construction.
		if (req.getTargetService().isEmpty()) {
			return _serviceName;
		}
		else {
			return req.getTargetService();
		}
	}

	@Override
	public DSRequest getDSRequest() {
		return _context.getDSRequest();
	}

	@Override
	public Element getSecurityToken() {
		Element header = _context.getDSRequest().getHeader();
		return XmlUtil.selectElement(header, "SecurityToken");
	}

	@Override
	public String getIPAddress() {
		// The forwarded-for header, when present, is returned as sent, so it can hold more than
		// one address; otherwise the socket's remote address is used.
		String ipaddress = _httpRequest.getHeader("X-Forwarded-For");
		if(ipaddress == null) {
			return _httpRequest.getRemoteAddr();
		}
		return ipaddress;
	}
	
	public IServerInfo getServerInfo() {
		// A new server info object is built from the HTTP request on each call.
		return new ServerInfo(_httpRequest);
	}
	
	@Override
	public IDSARuntimeContext createServiceContext() {
		// Returns the single context built in the constructor rather than a new one per call.
		return _context;
	}
	
	private String getParameter(String name) {
		return getParameter(name, true);
	}
	
	private String getParameter(String name, boolean throwException) {
		//例如將URI上的 token = %e4%bb%96  token參數設為 他
		String content = _httpRequest.getParameter(name);
		// With throwException false, a missing parameter comes back as null.
		if (content == null && throwException) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Missing Parameter : " + name));
		}
		// setCharacterEncoding(ENCODING) already makes the container decode parameters as UTF-8.
		return content;
	}
}
