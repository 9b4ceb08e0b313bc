/*
 * Checked exception for authorization-manager failures that carries an ERRORCODE, RESOURCENOTFOUND
 * or INTERNALERROR, together with a message, a cause or both.
 */
package com.zaldetra.truesight.usermgmt;

public class AuthorizationManagerException extends Exception {

    public enum ERRORCODE {
        RESOURCENOTFOUND,
        INTERNALERROR
    };

    /**
     * Public and mutable. The setter or direct assignment can change the code after the exception
     * is constructed.
     */
    public ERRORCODE errorCode;

    public AuthorizationManagerException(ERRORCODE code,String message) {
        super(message);
        this.errorCode = code;
    }

    public AuthorizationManagerException(ERRORCODE code, Throwable cause) {
        super(cause);
        this.errorCode = code;
    }

    public AuthorizationManagerException(ERRORCODE code,String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public ERRORCODE getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ERRORCODE errorCode) {
        this.errorCode = errorCode;
    }

}
