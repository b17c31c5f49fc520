package ischool.dsa.setup;

import ischool.dsa.setup.exception.DSASetupException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DSA 的啟動工作主要由 SetupServlet 和 ISetup 週邊的類別組合而完成， <br/>
 * 每個啟動作業會由應用程式端透過 HTTP Post/Get Protocol 的方式進行呼叫<br/>
 * 在完成一連串的呼叫後，進而完成此次啟動工作。<br/>
 * ISetup 每一個設定動作會利用 Request 所傳送的參數執行對應的動作。<br/>
 * <br/>
 * 當啟動設定完成以後，會利用 CompletedSetup 將該次的設定資料封存，<br/>
 * 當下次利用相同的 URL 去做啟動設定時，將會執行 Exception。<br/>
 * <br/>
 * 
 * @see ischool.dsa.setup.SetupFactory
 * @see ischool.dsa.setup.SetupServlet
 */
public interface ISetup {
	/**
	 * Runs one setup step from the request parameters and writes the result to the response.
	 * Failures are reported by throwing DSASetupException.
	 */
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException;

}
