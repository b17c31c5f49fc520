/*
 * Runs a service implemented as a Java class named in the definition. execute reads ClassName and
 * MethodName, creates the class through its no-argument constructor, requires an IDocumentService,
 * calls setUp with the stored context, then reflectively invokes the named method. initialize must
 * run first, since execute reads the fields it sets.
 */
package ischool.uds.executor.component;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.IDocumentService;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.uds.exception.UDSException;
import ischool.uds.executor.IExecutor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

public class ComponentExecutor implements IExecutor {

	private Element _definition;
	private IServiceContext _context;
	
	@Override
	public void initialize(String serviceName, Element definition,
			IServiceContext context) {
		_context = context;
		_definition = definition;
	}

	@Override
	public void execute() {						

		XmlHelper definitionHelper=new XmlHelper(_definition);
		
		String className=definitionHelper.getElementText("ClassName");
		String methodName=definitionHelper.getElementText("MethodName");		
		
		if(className.equalsIgnoreCase("") || methodName.equalsIgnoreCase("")){
			throw new UDSException("Definition 定義中必須要有 ClassName 與 MethodName 兩個節點");
		}
		
		
		//開始載入
		Object classObject=null;
		try{
			classObject=Class.forName(className).newInstance();
		}catch(Exception ex)
		{
			throw new UDSException("載入 Class 失敗:"+className,ex);
		}
		
		
		// The type check comes after newInstance, so the constructor has already run when a wrong
		// type is rejected.
		if(classObject instanceof IDocumentService)
		{						
			IDocumentService documentService=(IDocumentService)classObject;
			documentService.setUp(_context);

			//開始執行 method
			Method method=null;
			// getMethods lists public methods, inherited ones included; the first matching name
			// wins, and the reset to null below leaves method null when none matches.
			for(int i=0;i< classObject.getClass().getMethods().length;i++){
					
				method=classObject.getClass().getMethods()[i];			
				if(method.getName().equals(methodName)){
					break;
				}else{
					method=null;
				}
			}
			
			if(method==null){
				throw new UDSException("ClassName 『"+className+"』中找不到指定的method :"+methodName);					
			}
			
			try 
			{			
				// Invoked with no arguments; a method that takes parameters raises
				// IllegalArgumentException, which falls to the generic catch below.
				method.invoke(documentService);					
			}
			catch(InvocationTargetException ex)
			{
				// A DSAServiceException from the service is wrapped in a DSAServerException with
				// ServiceExecutionError status; any other cause becomes a DSAServiceException with
				// code "-1".
				if (ex.getCause() != null)
				{
					if (ex.getCause() instanceof DSAServiceException)
					{
						throw new DSAServerException(DSStatus.ServiceExecutionError(), (DSAServiceException)ex.getCause());
					}
					else
						throw new DSAServiceException(methodName, "-1","發生服務未處理的錯誤。", ex.getCause());
				}
				else
					throw new DSAServerException(DSStatus.ServiceExecutionError(), ex);
			}	
			catch(Exception ex)
			{
				
				throw new DSAServiceException(methodName, "-1", "發生服務未處理的錯誤。", ex);
			}								
		}else{
			throw new UDSException("ClassName 『"+className+"』形態必須為IDocumentService");
		}
	}
}
