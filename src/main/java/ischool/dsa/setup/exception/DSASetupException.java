/*
 * Base for every setup error type. Each subclass fills code, className and, where it has one,
 * cause in its constructor. toXml turns those fields plus getMessage into a SetupError element.
 */
package ischool.dsa.setup.exception;

import ischool.dsa.utility.ExceptionUtil;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public abstract class DSASetupException extends Exception {
    
	private static final long serialVersionUID = 1L;
	
	protected SetupErrorCode code;
    protected String className;
    protected Exception cause;
    
    public SetupErrorCode getCode() {
    	return code;
    }
    
    public String getClassName() {
    	return className;
    }
    
    public Exception getCause() {
    	return cause;
    }
    
    public Element toXml() {
    	
        Element rsp = XmlUtil.createElement("SetupError");
        
        XmlUtil.addElement(rsp, "Code", String.valueOf(code.getCode()));
        XmlUtil.addElement(rsp, "CodeDescription", code.toString());
        XmlUtil.addElement(rsp, "Message", getMessage());
        XmlUtil.addElement(rsp, "ClassName", className);
        
        String causeString = "";
        // Cause is written as a CDATA section only when present, so an exception without a cause
        // emits no Cause element.
        if (cause != null){
            causeString = ExceptionUtil.getErrorMessage(cause);
            XmlUtil.addCDATASection(rsp, "Cause", causeString);
        }
        
        return rsp;
        
    }
    
}
