/*
 * Setup error kinds with numeric codes 501 to 508; toXml writes the number as Code and the
 * constant name as CodeDescription.
 */
package ischool.dsa.setup.exception;

public enum SetupErrorCode {
    MISSING_PARAMETER (501),
    SQL_EXECUTION_ERROR (502),
    VALIDATION_ERROR (503),
    UNSUPPORT_ACTION (504),
    UNHANDLE_ERROR (505),
    IO_EXECUTION_ERROR (506),
    SERVER_XML_ERROR (507),
    SETUP_DISABLED (508),
    ;
    
    private final int _code;
    
    private SetupErrorCode(int code) {
        _code = code;
    }
    
    public int getCode() {
        return _code;
    }
}
