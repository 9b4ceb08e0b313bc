/*
 * Carries one Serializable payload object. replyTo builds a reply addressed back to a request with
 * a type chosen by the caller, and toStringFields appends the object's text.
 */
package com.zaldetra.sas.ngp.service.message;

import java.io.Serializable;

/**
 * A message with an arbitrary Serializable object as the payload.
 */
public class NGPObjectMessage extends NGPMessage {

    private static final long serialVersionUID = 1L;
    
    Object mObject;

    /**
     * The reply's object stays null until setObject is called.
     */
    public static NGPObjectMessage replyTo(NGPMessage request, String type) {
        NGPObjectMessage reply = new NGPObjectMessage();
        addressReply(request, reply);
        reply.mType = type;
        return reply;
    }
    
    public Serializable getObject() { return (Serializable) mObject; }
    public void setObject(Serializable serializable) { mObject = serializable; }
    
    @Override
    protected void toStringFields(StringBuilder sb) {
        super.toStringFields(sb);
        sb.append(", Object=").append(mObject);
    }
}
