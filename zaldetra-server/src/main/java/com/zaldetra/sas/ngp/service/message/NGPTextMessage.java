/*
 * Carries a single text string. replyTo addresses a reply to a request with a type chosen by the
 * caller, and toStringFields appends the text.
 */
package com.zaldetra.sas.ngp.service.message;

/**
 * A generic text message.
 */
public class NGPTextMessage extends NGPMessage {

    private static final long serialVersionUID = 1L;

    protected String mText;
    
    /**
     * mText stays null until setText is called, and then prints as null.
     */
    public static NGPTextMessage replyTo(NGPMessage request, String type) {
        NGPTextMessage reply = new NGPTextMessage();
        addressReply(request, reply);
        reply.mType = type;
        return reply;
    }
    
    public String getText() { return mText; }
    public void setText(String value) { mText = value; }
    
    @Override
    protected void toStringFields(StringBuilder sb) {
        super.toStringFields(sb);
        sb.append(", Text=").append(mText);
    }
}
