/*
 * Holds a checked exception that can carry an error code and an error message key in public,
 * settable fields, alongside the usual message and cause. Which fields get filled depends on the
 * constructor: fields a constructor does not take stay null.
 */
package com.zaldetra.truesight.api.dto.exceptions;

public class ComponentManagementException extends Exception{
	private static final long serialVersionUID = 1L;
	public String errorCode;
	public String errorMassageKey;
	


	public ComponentManagementException(){
		super();
	}

	public ComponentManagementException(String message){
		super(message);
	}
		
	/**
	 * The two-String form takes the message key first and the code second, while the Throwable
	 * forms below take the code first; swapping them stores each value in the wrong field.
	 */
	public ComponentManagementException(String errorMessageKey, String ErrorCode){
		super();
		this.errorMassageKey = errorMessageKey;
		this.errorCode=ErrorCode;
	}

	public ComponentManagementException(String msg,String errorMessageKey, String ErrorCode){
		super(msg);
		this.errorMassageKey = errorMessageKey;
		this.errorCode=ErrorCode;
	}
	
	public ComponentManagementException(String errorCode, Throwable e) {
		super(e);
		this.errorCode=errorCode;
	}

	public ComponentManagementException(String errorCode, String message, Throwable e){
		super(message,e);
		this.errorCode=errorCode;
	}
	
    // Allows the retrieval of the error codes for this application
	public String getErrorCode(){
		return this.errorCode;
	}

	public void setErrorCode(String errorCode){
		this.errorCode = errorCode;
	}

   // Allows the retrieval of the  user display error string
	public String getErrorMassageKey(){
		return this.errorMassageKey;
	}
	
	public void setErrorMassageKey(String errorMessageKey){
		this.errorMassageKey = errorMessageKey;
	}
}
