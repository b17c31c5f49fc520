/*
 * Builds a fixed catalogue of management services from AdminServiceDescription.xml once, when the
 * class is loaded. It then serves that catalogue as single services by full name through
 * getService, or as the whole tree through getRecursivePackage. The static block registers the
 * package skeleton, turns each Service element into a ServiceEntity whose definition comes from
 * createDefaultServiceFile, and wraps the filled handler in a RecursivePackage.
 */
package ischool.dsa.mode.develope;

import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.core.services.RecursivePackage;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.service.DefaultService;
import ischool.dsa.utility.ServiceNameParser;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This service provider provides the management services of UDT and UDS.
 */
public class DevelopeServiceProvider
{
	private DevelopeServiceProvider(){}
	
	/**
	 * Shared registry of packages and services; filled only during static initialisation and read
	 * afterwards.
	 */
	private static PackageHandler _handler = new PackageHandler(); 
	private static RecursivePackage _rp;
	
	static
	{
		// Registers the root and the package skeleton, each with the default package definition;
		// DDL and DML carry UDTService-prefixed full names.
		_handler.addPackage(new PackageEntity(".", "."));
		_handler.addPackage(new PackageEntity("UDMService", "UDMService"));
		_handler.addPackage(new PackageEntity("UDSManagerService", "UDSManagerService"));
		_handler.addPackage(new PackageEntity("UDTService", "UDTService"));
		_handler.addPackage(new PackageEntity("DDL", "UDTService.DDL"));
		_handler.addPackage(new PackageEntity("DML", "UDTService.DML"));
		//设定服务清单		
		URL url = DevelopeServiceProvider.class.getResource("AdminServiceDescription.xml");

		// The XML is loaded from the classpath beside this class; if it is absent, getResource
		// returns null and url.toURI throws, which the catch wraps like any parse error.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = null;
		try
		{			
	  		DocumentBuilder builder = factory.newDocumentBuilder();	  	
	  		URI uri = url.toURI();
	  		document = builder.parse(uri.toString());
	  		document.getDocumentElement().normalize();
		} 
		catch (Exception ex) 
		{
			// Throwing from a static initialiser makes class initialisation fail, so every later
			// use of this class fails too.
			throw new DSAServiceException("DevelopeServiceProvider","","Parsing AdminServiceDescription.xml Occured an Exception",ex);
		}
		
		for(Element serviceElement : XmlUtil.selectElements(document.getDocumentElement(),"Service"))
		{
			// Each Service element needs Property children whose Name attribute is Method,
			// RequestSDDL, ResponseSDDL, Usage and ClassName; their trimmed text feeds the
			// generated definition.
			String methodName = XmlUtil.selectElementByAttribute(serviceElement,"Property","Name","Method").getTextContent().trim();
			String reqSDDL = XmlUtil.selectElementByAttribute(serviceElement,"Property","Name","RequestSDDL").getTextContent().trim();
			String rspSDDL = XmlUtil.selectElementByAttribute(serviceElement,"Property","Name","ResponseSDDL").getTextContent().trim();
			String usage = XmlUtil.selectElementByAttribute(serviceElement,"Property","Name","Usage").getTextContent().trim();
			String className = XmlUtil.selectElementByAttribute(serviceElement,"Property","Name","ClassName").getTextContent().trim();
			String definition = createDefaultServiceFile(className,methodName,usage,reqSDDL,rspSDDL);
			String serviceName = serviceElement.getAttribute("Name");
			// ServiceNameParser splits the Name attribute into the short name and the full name
			// under which getService later finds the entity.
			ServiceNameParser snp = new ServiceNameParser(serviceName);
			ServiceEntity service = new ServiceEntity(snp.getName(),snp.getFullname(),definition);
			_handler.addService(service);
		}
		// Built last, after every package and service is registered in the handler.
		_rp = new RecursivePackage(_handler);
	}
	
	/**
	 * Returns the instantiation service by specific full name.
	 * @param fullname
	 * @return
	 */
	public static IService getService(String fullname)
	{
		ServiceEntity s = _handler.getService(fullname);
		if(s == null){ return null; }
		// Unknown names yield null; known ones are wrapped through
		// DefaultService.createDefaultService.
		return DefaultService.createDefaultService(s);
	}
	
	/**
	 * Returns the recursive package of the provider.
	 * @return
	 */
	public static IRecursivePackage getRecursivePackage()
	{
		return _rp;
	}
	
	/**
	 * Creates a default of use-defined service by using Java.Method.
	 * @param className
	 * @param methodName
	 * @param usage
	 * @param reqSDDL
	 * @param rspSDDL
	 * @return
	 */
	private static synchronized String createDefaultServiceFile(String className,String methodName,String usage,String reqSDDL,String rspSDDL)
	{			
		//===============================================================================================
		//Service
		Element service = XmlUtil.createElement("Service");							
		//ServiceDescription				
		Element sd = XmlUtil.addElement(service,"ServiceDescription");			
		//Handler
		Element handler = XmlUtil.addElement(sd,"Handler");
		// Marks the handler as a Java method call; ClassName and MethodName identify the method,
		// and Resources is left empty.
		handler.setAttribute("ExecType", "Java.Method");
		XmlUtil.addElement(handler,"ClassName",className);
		XmlUtil.addElement(handler,"MethodName",methodName);
		XmlUtil.addElement(handler,"Resources");
		//Usage						
		XmlUtil.addElement(sd,"Usage",usage);
		//ServiceHelp
		Element sh = XmlUtil.addElement(service,"ServiceHelp");
		// The usage text is written twice, as the ServiceDescription Usage and as the ServiceHelp
		// Description.
		XmlUtil.addElement(sh,"Description",usage);
		XmlUtil.addElement(sh,"RequestSDDL",reqSDDL);
		XmlUtil.addElement(sh,"ResponseSDDL",rspSDDL);
		
		//-------------------------------------------------------------------------------------
		return XmlHelper.convertToString(service,true);
	}
}
