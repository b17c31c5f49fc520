/*
 * Runs a database-backed service from its rule definition. execute builds one DBHelperContext,
 * binds a named connection resource when DBConnection is given, loads internal variables, runs
 * preprocesses, generates SQL from the Action and request, then runs it with an invoker chosen by
 * ExecuteType and the request. Success commits, any Exception rolls back, and the connection is
 * closed in every case.
 */
package ischool.uds.executor.dbhelper;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.invoker.BatchInvoker;
import ischool.dsa.dbhelper3.invoker.IInvoker;
import ischool.dsa.dbhelper3.invoker.SqlOnlyInvoker;
import ischool.dsa.dbhelper3.invoker.action.ActionInvokerFactory;
import ischool.dsa.dbhelper3.preprocess.PreprocessHandler;
import ischool.dsa.dbhelper3.sqlgenerator.SqlGeneratorHandler;
import ischool.dsa.dbhelper3.variable.IVariable;
import ischool.dsa.dbhelper3.variable.VariableFactory;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.executor.IExecutor;

import java.util.List;

import org.w3c.dom.Element;

public class DBHelperExecuter implements IExecutor {

	private Element _definition;
	
	private IServiceContext _context;
	
	private String  _serviceName;
	
	@Override
	public void initialize(String serviceName, Element definition, IServiceContext context) {

		_context = context;
		_definition = definition;
		_serviceName = serviceName;
		
	}

	@Override
	public void execute() {
		Element ruleElement=_definition;
		
		DBHelperContext dbContext=new DBHelperContext(_serviceName, _context);
		dbContext.setRuleElement(ruleElement);
		
		//指定了 DBConnection 時, 從 Resource 取得連線設定
		String dbName=XmlUtil.getElementText(ruleElement, "DBConnection").trim();
		// A blank or whitespace-only DBConnection binds no resource; a named one missing from the
		// resources fails here, before the try block, so this exception is not wrapped.
		if(!dbName.equals("")){
			if(!_context.getResources().contains(dbName))
			{
				throw new DSAServiceException(_serviceName, "", "Resource 中找不到指定的 DBConnection : "+dbName);
			}				
			Element dbElement=_context.getResources().get(dbName);
			dbContext.setConnection(dbElement);
		}
		
		//檢查 Request 是否是 null, 是的話就建一個新的
		Element request=_context.getDSRequest().getContent();
		// A missing request is replaced by an empty Request element so the SQL generator and the
		// BatchID check below always have an element to read.
		if(request==null){
			request=XmlUtil.createElement("Request");
		}		
		
		try{
		    //InternalVariable
			Element variableElement=XmlUtil.selectElement(ruleElement, "InternalVariable");		    
		    // Variables, preprocesses and SQL generation all share dbContext, so variables set
		    // here reach the later steps through it.
		    for(Element ve:XmlUtil.selectElements(variableElement, "Variable")){
		    	IVariable variable=VariableFactory.newInstance(ve, dbContext);
		    	dbContext.setVariable(variable);
		    }
		    		    	    
		    //Preprocess
		    Element preprocessElement=XmlUtil.selectElement(ruleElement, "Preprocesses");
		    
		    PreprocessHandler ph=new PreprocessHandler(dbContext,preprocessElement);
		    ph.doAllProcess();
		    		    
		    // Create SQL
		    String action=XmlUtil.getElementText(ruleElement,"Action");		   
		    SqlGeneratorHandler sqlHandler=new SqlGeneratorHandler(dbContext, action, request);
		    List<String> sqlList=sqlHandler.listSQL();
		    		    
		    IInvoker invoker=null; 
		    // Execute SQL
		    if(XmlUtil.getElementText(ruleElement,"ExecuteType").equalsIgnoreCase("sqlonly")){
		    	invoker=new SqlOnlyInvoker(dbContext, sqlList);
		    }else{		    	
		    	if(request.hasAttribute("BatchID")){
		    		invoker=new BatchInvoker(dbContext, sqlList);
		    	}else{		    		
		    		invoker=ActionInvokerFactory.createInstance(action,dbContext,sqlList);
		    	}
		    }		    
		    invoker.invoke();
		   	
			dbContext.commitConnection();
		    
		}catch(Exception ex){
			// Rollback runs before rethrowing; an existing DSAServiceException passes through as
			// is, anything else is wrapped with code "995".
			dbContext.rollbackConnection();
			
			DSAServiceException serviceException=null;
			if(ex instanceof DSAServiceException){
				serviceException=(DSAServiceException)ex;
			}else{
				serviceException=new DSAServiceException(_serviceName,"995", "DBHelper 發生未預期錯誤.", ex);
			}
			throw serviceException;
			
		}finally{
			dbContext.closeConnection();
		}		
	}
}
