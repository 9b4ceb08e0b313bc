package com.zaldetra.truesight.api.dto.exceptions;

/**
 * A generic exception for all TSPS service exceptions/errors.
 */
public class TSPSServiceException extends Exception {
    public enum ExceptionType {
        GENERIC_EXCEPTION, INVALID_INPUT
    }
	/**
	 * Only the typed constructor changes this default, so INVALID_INPUT is seen only when a caller
	 * passes it explicitly.
	 */
	private ExceptionType exceptionType = ExceptionType.GENERIC_EXCEPTION;
	
	private static final long serialVersionUID = 1L;


	/**
     * Exception with no message or cause.
     */
	public TSPSServiceException() {
		super();
	}
	/**
	 * Exception with a message about the cause;
	 * 
	 * @param msg
	 */
	public TSPSServiceException(String msg) {
		super(msg);
	}

	/**
	 * Exception with a message and a cause;
	 * @param message
	 * @param cause
	 */
	public TSPSServiceException(String message, Throwable cause) {
		super(message, cause);
	}
    /**
     * Exception with a type, a message and a cause;
     * @param exceptionType
     * @param message
     * @param cause
     */
    public TSPSServiceException(ExceptionType exceptionType, String message, Throwable cause) {
        super(message, cause);
        // A null type is stored as given and overrides the GENERIC_EXCEPTION default.
        this.exceptionType = exceptionType;
    }
    public ExceptionType getExceptionType() {
        return exceptionType;
    }
}
