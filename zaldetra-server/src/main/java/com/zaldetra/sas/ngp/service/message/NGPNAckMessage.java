/*
 * Builds and describes negative replies. Each nack factory creates a NACK-typed message, addresses
 * it back to the request through addressReply, then fills in whichever of error code, error
 * message and exception that overload takes. toStringFields extends the parent's text with these
 * fields and, when an exception is held, with its full printed stack trace.
 */
package com.zaldetra.sas.ngp.service.message;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Response to a request message indicating that it could not be processed by the service.
 */
public class NGPNAckMessage extends NGPMessage {
    public static final String NACK_TYPE = "NACK";
    private static final long serialVersionUID = 1L;

    private int mErrorCode;
    private String mErrorMessage;
    /**
     * Kept as an Exception so that toStringFields can print its stack trace; null means no trace
     * is appended.
     */
    private Exception mStacktrace;
    
    /**
     * The type is fixed to NACK, and the reply is marked as not needing an acknowledgement of its
     * own.
     */
    public NGPNAckMessage() {
        mType = NACK_TYPE;
        setIsAckNeeded(false);
    }
    
    public int getErrorCode() { return mErrorCode; }
    public void setErrorCode(int errorCode) { mErrorCode = errorCode; }
    
    public String getErrorMessage() { return mErrorMessage; }
    public void setErrorMessage(String errorMessage) { mErrorMessage = errorMessage; }
    
    public Exception getStacktrace() { return mStacktrace; }
    public void setStacktrace(Exception stacktrace) { mStacktrace = stacktrace; }
    
    /**
     * This overload never sets the error code, so it keeps the int default of 0.
     */
    public static NGPNAckMessage nack(NGPMessage message, String errorMessage) {
        NGPNAckMessage reply = new NGPNAckMessage();
        addressReply(message, reply);
        reply.setErrorMessage(errorMessage);
        return reply;
    }
    
    public static NGPNAckMessage nack(NGPMessage message, int errorCode, String errorMessage) {
        NGPNAckMessage reply = new NGPNAckMessage();
        addressReply(message, reply);
        reply.setErrorCode(errorCode);
        reply.setErrorMessage(errorMessage);
        return reply;
    }

    public static NGPNAckMessage nack(NGPMessage message, int errorCode, String errorMessage, Exception stackTrace) {
        NGPNAckMessage reply = new NGPNAckMessage();
        addressReply(message, reply);
        reply.setErrorCode(errorCode);
        reply.setErrorMessage(errorMessage);
        reply.setStacktrace(stackTrace);
        return reply;
    }
    
    @Override
    protected void toStringFields(StringBuilder sb) {
        super.toStringFields(sb);
        
        sb.append(", ErrorCode=").append(mErrorCode);
        sb.append(", ErrorMessage=").append(mErrorMessage);
        
        // The text reads ", ErrorCode=5, ErrorMessage=bad" and adds ", StackTrace=" with the
        // printed trace only when an exception was supplied.
        if(mStacktrace!=null) {
            StringWriter strOut = new StringWriter();
            PrintWriter out = new PrintWriter(strOut);
            mStacktrace.printStackTrace(out);
            sb.append(", StackTrace=").append(strOut.toString());
        }
    }
    
    
}
