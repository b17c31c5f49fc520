/*
 * Lists the UDM error kinds. Each pairs a numeric code from 401 to 406 with a default message,
 * which UDMException reports when it has no message of its own.
 */
package ischool.udm;

public enum UDMErrorCode
{
    LoadModuleReleaseError(401, "Load module release error."),
    LoadUDTReleaseError(402, "Load module release error."),
    UDTCommandParseError(403, "UDT command parse error."),    
    UDTCommandExecutionError(404, "UDT command execution error."),
    CreateExistedTableError(405, "Table is already existed."),
    DropTableNotBelongError(406, "Drop table is not belong.");
    
    /**
     * These fields repeat the enum's codes and messages as compile-time constants, usable where
     * Java requires a constant expression. Nothing links them to the enum values, so a change to
     * one must also be made to the other.
     */
    public static final int LOAD_MODULE_RELEASE_ERROR_CODE = 401;
    public static final String LOAD_MODULE_RELEASE_ERROR_MESSAGE = "Load module release error.";
    
    public static final int LOAD_UDT_RELEASE_ERROR_CODE = 402;
    public static final String LOAD_UDT_RELEASE_ERROR_MESSAGE = "Load module release error.";
    
    public static final int UDT_COMMAND_PARSE_ERROR_CODE = 403;
    public static final String UDT_COMMAND_PARSE_ERROR_MESSAGE = "UDT command parse error.";    
    
    public static final int UDT_COMMAND_EXECUTION_ERROR_CODE = 404;
    public static final String UDT_COMMAND_EXECUTION_ERROR_MESSAGE = "UDT command execution error.";
    
    public static final int CREATE_EXISTED_TABLE_ERROR_CODE = 405;
    public static final String CREATE_EXISTED_TABLE_ERROR_MESSAGE = "Table is already existed.";
    
    public static final int DROP_TABLE_NOT_BELONG_ERROR_CODE = 406;
    public static final String DROP_TABLE_NOT_BELONG_ERROR_MESSAGE = "Drop table is not belong.";    
    
    
    /**
     * Set once for each constant by the constructor and read through getCode and getMessage.
     */
    private final int _code;
    private final String _message;
    
    UDMErrorCode(int code, String message)
    {
        _code = code;
        _message = message;
    }
    
    public int getCode()
    {
        return _code;
    }
    
    public String getMessage()
    {
        return _message;
    }
}
