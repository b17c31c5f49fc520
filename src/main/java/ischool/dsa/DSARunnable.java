/*
 * Handles one asynchronous HTTP request on a pool thread, from parsing through writing the reply
 * or a redirect. run builds a RequestHelper and passes it to generateResponse. That method
 * resolves and checks the application and contract, decrypts the request, authenticates, runs the
 * service handler, encrypts the response and picks a response handler. Any exception along the way
 * is turned by handleError into a status, a fault and a chain of inner-exception details on the
 * DSResponse. One Logger per request is shared by every step, and the AsyncContext is completed in
 * a finally block whatever happens.
 */
package ischool.dsa;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.core.IDSARuntimeContext;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.security.crypto.CryptoHandlerFactory;
import ischool.dsa.security.crypto.ICryptoHandler;
import ischool.dsa.security.crypto.NoneCryptoHandler;
import ischool.dsa.server.Server;
import ischool.dsa.service.response.DSResponseHandler;
import ischool.dsa.service.response.IResponseHandler;
import ischool.dsa.service.response.ResponseHandlerFactory;
import ischool.dsa.utility.DSFault;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.request.IRequestHelper;
import ischool.dsa.utility.request.RequestHelper;
import ischool.uds.exception.UDSException;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DSARunnable implements Runnable {
	private AsyncContext _context;
	private String _method;
	private Logger _logger;
	
	public DSARunnable(AsyncContext ctx, String method){
		_context = ctx;
		_method = method;
		// The timeout is in milliseconds: 5 * 1000 * 60 = 300000.
		_context.setTimeout(5 * 1000 * 60); // 5 min
		
	}
	
	@Override
	public void run() {
		try{
			// A new Logger per run keeps identity, timing and entries separate for each request.
			_logger = new Logger();
			_logger.log("接收 HttpRequest, 方式為 : " + _method );
			_logger.initialize();
		
			RequestHelper requestHelper = null;
			DSResponse response = new DSResponse();
			IResponseHandler responseHandler = new DSResponseHandler();

			// 解析 Http Request
			boolean hasError = false;
			// In DSAServlet this request is the wrapper that keeps the context path readable on
			// this thread.
			HttpServletRequest httpServletRequest = (HttpServletRequest) _context.getRequest();
			HttpServletResponse httpServletResponse = (HttpServletResponse) _context
					.getResponse();
			try {
				requestHelper = new RequestHelper(httpServletRequest,
						httpServletResponse, _method, _logger);
			} catch (Exception ex) {
				// When the request cannot be parsed, the error goes into the empty DSResponse, the
				// default DSResponseHandler stays, and generateResponse is skipped.
				handleError(ex, response, _logger);
				hasError = true;
			}

			// 由 Request 取出值，並設定到 ServiceContext
			if (!hasError) {
				// requestHelper is non-null here because hasError stays false only when its
				// constructor returned.
				_logger.log("Http Request 處理完成");

				// 設定 contract, application 到 logger 機制
				_logger.setIdentity(requestHelper.getDSRequest().getParameter(
						"LogID"));
				_logger.setApplication(requestHelper.getApplicationName());
				_logger.setTargetContract(requestHelper.getContractName());
				_logger.setServerInfo(requestHelper.getServerInfo());
				// The result carries the reply, possibly encrypted, its handler and the XML
				// captured before encryption, which goes only to the log.
				ResponseContext rc = generateResponse(requestHelper, _logger);
				responseHandler = rc.getResponseHandler();
				response = rc.getResponse();
				_logger.setDSResponse(rc.getOriginalResponse());
			}

			String redirect = response.getParameter("redirect");
			try {
				// An empty redirect value selects the normal reply. The logger is frozen before
				// its process time is read into the ProcessTime header element.
				if (redirect.isEmpty()) {
					_logger.frozen();
					Element header = response.getHeader();
					XmlUtil.addElement(header, "ProcessTime",String.valueOf(_logger.getProcessTime()));
					
					responseHandler.response(httpServletResponse, response);
					httpServletResponse.flushBuffer();
				} 
				else {
					_logger.log("Redirect to : " + redirect);
					// A redirect sends no DSResponse body, so ProcessTime is not added on this
					// path.
					httpServletResponse.sendRedirect(redirect);
				}
			} catch (IOException ex) {
				// The wrapped exception skips save but still reaches the finally below.
				throw new RuntimeException(ex);
			}
			_logger.log("處理完成");
			// The log is saved only when the reply or redirect was written without an IOException.
			_logger.save();
		}
		finally{
			// complete() ends the async cycle even after an exception, so the container can
			// release the request and response.
			_context.complete();
		}
	}
	
	public ResponseContext generateResponse(IRequestHelper requestHelper, Logger logger) {
		// These defaults stay in use if a failure occurs before the service runs, so handleError
		// always has a response to fill and a handler exists.
		DSResponse response = new DSResponse();
		IResponseHandler responseHandler = new DSResponseHandler();
		IService service = null;
		IDSARuntimeContext context = null;
		ICryptoHandler cryptoHandler = new NoneCryptoHandler();
		String originalResponse = "";
		// encoded becomes true only once the request has been decrypted; the error path uses it to
		// decide whether the error reply must be encrypted too.
		boolean encoded = false;
		
		try {
			// 由 Request 取出值，並設定到 ServiceContext
			context = requestHelper.createServiceContext();
			context.setLogger(logger);
			
			if (logger == null) {
				logger = new Logger();
			}
			// 取出 Application
			IApplication application = Server.getApplication(requestHelper.getApplicationName());

			// An unknown application name stops the pipeline with ApplicationNotFound before any
			// contract is looked up.
			if (application == null) {
				throw new DSAServerException(DSStatus
						.ApplicationNotFound("Application Not found:"
								+ requestHelper.getApplicationName()));
			}
			logger.log("取出 Application : " + application.getName());
			// 檢查 Application 是否有更新
			if (Server.isAutoUpdate()) {
				// The update runs before the enabled and expired checks, so those checks see the
				// updated application.
				boolean appHasUpdate = application.hasUpdate();
				logger.log("Application.hasUpdate : " + appHasUpdate);

				if (appHasUpdate) {
					application.update();
					logger.log("Application Update 完成.");
				}
			}
			// 檢查 Application 是否合法
			if (!application.enabled()) {
				throw new DSAServerException(DSStatus.ApplicationDisabled());
			}
			if (application.expired()) {
				throw new DSAServerException(DSStatus.ApplicationExpired());
			}
			// 取出 Contract
			IContract contract = application.getContract(requestHelper.getContractName());

			if (contract == null) {
				throw new DSAServerException(DSStatus
						.ContractNotFound("Contract Not found:"
								+ requestHelper.getContractName()));
			}
			// The contract is given to the logger before its own update and enabled checks, so
			// later failures are logged against it.
			logger.setContract(contract);
			// 檢查 contract 是否有更新
			if (Server.isAutoUpdate()) {
				boolean contractHasUpdate = contract.hasUpdate();
				logger.log("Contract.hasUpdate : " + contractHasUpdate);
				if (contractHasUpdate) {
					contract.update();
					logger.log("Contract Update 完成.");
				}
			}
			// 檢查 contract 是否合法
			if (!contract.enabled()) {
				throw new DSAServerException(DSStatus.ContractDisabled());
			}
			
			// 設定 Application & Contract
			context.setApplication(application);
			// The context must hold both before authentication and service lookup below use it.
			context.setContract(contract);
			// 加密檢查
			ICertificate cert = null;
			
			// 取得加密元件
			DSRequest req = context.getDSRequest();
			Element header = req.getHeader();
			Element cryptoToken = XmlUtil.selectElement(header, "CryptoToken");
			// The CryptoToken element in the request header picks the crypto handler, and init
			// ties it to the contract.
			cryptoHandler = CryptoHandlerFactory.createInstance(cryptoToken);
			cryptoHandler.init(contract);
			// 解密 Request
			req = cryptoHandler.decryptRequest(req);
			// This is set only after decryptRequest returns, so a failed decryption produces an
			// unencrypted error reply.
			encoded = true;
			logger.log("Request 解密處理完畢");
			context.setDSRequest(req);
			
			// 解析 Service 名稱
			String serviceName = requestHelper.getServiceName(req);
			// A non-empty target service in the request replaces this name in the log only; the
			// service is still looked up by serviceName.
			logger.setServiceName(serviceName);
			logger.setDSRequest(req.getXML());

			if (!req.getTargetService().isEmpty()) {
				// 統一設定 targetService
				logger.setServiceName(req.getTargetService());
			}
			try {
				// A DSAServerException is rethrown unchanged to keep its status; any other failure
				// becomes CredentialInvalid with the original as cause.
				cert = contract.authenticate(context);
				logger.log("Contract 認證完成.");
				logger.setUserInfo(cert.getUserInfo());
			} 
			catch (DSAServerException ex) {
				throw ex;
			} 
			catch (Exception ex) {
				throw new DSAServerException(DSStatus.CredentialInvalid(), ex);
			}
			context.setCertificate(cert);
			
			// 取出 Service
			service = contract.getService(serviceName);
			logger.log("取出 Service : " + serviceName);
			if (service == null) {
				throw new DSAServerException(DSStatus.ServiceNotFound("Service Not Found:"+ serviceName));
			}
			logger.log("IService Class : " + service.getClass().getName());
			
			// 取出 ServiceHandler
			context.setServiceDefinition(service.getDefinition());
			// A service without a handler is reported as InvalidConfigFile.
			IServiceHandler serviceHandler = service.getServiceHandler();
			if (serviceHandler == null) {
				throw new DSAServerException(DSStatus
								.InvalidConfigFile("Can't find ServiceHandler"));
			}
			logger.log("ServiceHandler 建立完成 : " + serviceHandler.getClass().getName());
			

			// 處理參數
			context.getDSResponse().setParameters(context.getDSRequest().getParameters());
			// The request parameters are copied onto the response before the service runs, which
			// is where run later reads redirect from.
			logger.log("Parameter 處理完成.");

			// 執行 Service
			serviceHandler.execute(context);
			// onServiceCompleted runs only when execute returned without throwing.
			context.onServiceCompleted();
			
			logger.log("System free memory : "
					+ Runtime.getRuntime().freeMemory());
			logger.log("System max memory : " + Runtime.getRuntime().maxMemory());
			logger.log("System total memory : "
					+ Runtime.getRuntime().totalMemory());

			logger.log("Service 執行完畢.");

			// 取得要 Response 的物件
			response = context.getDSResponse();
			// This plain XML is captured before encryption and is empty on the error path.
			originalResponse = response.getXML(); // 原始 Response 內容
			
			// 加密 Response
			response = cryptoHandler.encryptResponse(response, logger);
			logger.log("Response 加密處理完畢");
			
			// 處理完成後，取出 Response Handler
			responseHandler = ResponseHandlerFactory.getResponseHandler(
					service, response);
			// The handler is chosen from both the service and the encrypted response.
			logger.log("Response Handler 處理完畢 : " + responseHandler.getClass().getName());

		} catch (Exception ex) {
			// 錯誤處理
			handleError(ex, response, logger);

			// get Response Handler for error
			String rspType = context == null ? null
					: context.getDSRequest().getParameters().get("rsptype");
			// The error handler follows the request's rsptype parameter, or null when no context
			// was created.
			responseHandler = ResponseHandlerFactory
					.getErrorResponseHandler(rspType);

			// 若已加密，encrypt dsresponse!!!
			if (encoded) {
				try {
					// A failure while encrypting the error is ignored and the unencrypted error
					// reply is kept.
					response = cryptoHandler.encryptResponse(response, logger);
				} catch (Exception e) {
					// 忽略
				}
			}
		} finally {
			if (context != null) {
				// onInvoked runs on success and failure alike, whenever a context exists.
				context.onInvoked();
			}
			// 設定 LogID 到 Header
			if (Server.getServerHandler().getLogConfig().isLogEnabled()) {
				// The LogID is added to the header of whichever response is returned, error or
				// not, only while logging is enabled.
				String logID = logger.getIdentity();
				Element header = response.getHeader();
				XmlUtil.addElement(header, "LogID", logID);
			}
			// finishRequest is reached on every path out of the try.
			Server.finishRequest();
		}
		
		return new ResponseContext(response, originalResponse, responseHandler);
	}

	private void handleError(Exception error, DSResponse response, Logger logger) {
		// The exception is recorded on the logger before the response is shaped.
		logger.setException(error);

		if (error instanceof DSAServerException) {
			DSAServerException ex = (DSAServerException) error;
			response.setStatus(ex.getStatus());

			// ServiceExecutionError 需要特別處理
			// 自行實作的 service 內有異常時，DSA contract 會 throw
			// ServiceExecutionError 會有層層包裹的 cause
			// 原則上 innermost cause 就是 DSAServiceException
			// 是正常情形
			if (ex.getStatusCode().equalsIgnoreCase(
					DSStatus.ServiceExecutionError().code())) {
				// Only the immediate cause is checked; a DSAServiceException nested deeper is
				// treated as unhandled.
				Throwable t = ex.getCause();

				if (t instanceof DSAServiceException) {
					DSAServiceException serviceException = (DSAServiceException) t;
					handleDSAServiceException(serviceException, response);
					// The fault XML is also printed to standard output.
					System.out.println(response.getXML());
				} else {
					// 不是 DSAServiceException, 網站實作程式有誤
					handleUnhandleException(ex, response);
				}

			} else {// 其他錯誤皆層層附上 error message
				// The chain starts at the cause, so the DSAServerException's own trace is left out
				// while its status stays.
				Throwable next = ex.getCause();
				Element body = response.getBody();// 準備寫入 Body
				handleInnerException(next, body);
			}

		} else if (error instanceof DSAServiceException) {
			DSAServiceException ex = (DSAServiceException) error;
			handleDSAServiceException(ex, response);
		} else if (error instanceof UDSException) {
			handleUDSException((UDSException) error, response);
			
		} else {

			handleUnhandleException(error, response);
		}
	}

	/**
	 * Handle DSAServiceException.
	 */
	private void handleDSAServiceException(DSAServiceException ex,
			DSResponse response) {
		// 由 DSAServiceException 來 new 一個 fault
		// 設定base fault
		response.setStatus(DSStatus.ServiceExecutionError(ex.getMessage()));
		response.setFault(new DSFault(ex));

		// 加入內部 fault body
		Element body = response.getBody();
		// Here the chain starts with the service exception itself, then its causes.
		handleInnerException(ex, body);
	}

	/**
	 * General handling Exception.
	 */
	private void handleUnhandleException(Exception ex, DSResponse response) {
		// 只存有錯誤訊息存於主 status
		response.setStatus(DSStatus.UnhandledException());

		// 加入內部 fault body
		Element body = response.getBody();
		// The status carries no message; the traces in the body hold the details.
		handleInnerException(ex, body);
	}

	private void handleUDSException(UDSException ex, DSResponse response) {
		// 由 DSAServiceException 來 new 一個 fault
		// 設定base fault
		DSAServiceException e = new DSAServiceException("", DSStatus.UDSServiceExecutionError().code(), ex.getMessage(), ex);
		DSFault fault = new DSFault(e);
		response.setStatus(DSStatus.UDSServiceExecutionError(ex.getMessage()));
		response.setFault(fault);
		
		// 加入內部 fault body
		Element body = response.getBody();
		handleInnerException(ex, body);
	}

	/**
	 * Writing exception stack to response fault.
	 */
	private void handleInnerException(Throwable next, Element body) {
		// 加入內部 fault body
		Element details = XmlUtil.addElement(body, "CompleteErrorDetails");
		// Each level of the cause chain adds one InnerException element until getCause returns
		// null.
		while (next != null) {
			String msg = convertStackTraceToMessage(next);
			XmlUtil.addElement(details, "InnerException", msg);
			next = next.getCause();
		}
	}

	private String convertStackTraceToMessage(Throwable e) {
		StackTraceElement[] stacks = e.getStackTrace();

		// 記錄前 5 筆
		StringBuffer buffer = new StringBuffer();
		buffer.append("發生了未預期的錯誤(" + e.toString() + ")。\n\n");
		// At most five frames are written: a trace of 8 frames gives frames 0 to 4 and then the
		// omission note.
		for (int i = 0; i < (stacks.length > 5 ? 5 : stacks.length); i++) {
			buffer.append(stacks[i].toString() + "\n");
		}

		if (stacks.length > 5) {
		    buffer.append("其他省略...");
		}

		return buffer.toString();
	}
}
