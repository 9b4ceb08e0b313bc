package com.zaldetra.sas.ngp.service.message;

/**
 * A reply that only confirms receipt. The "ACK" type is what isAck() tests, and it never asks to
 * be acknowledged itself.
 */
public class NGPAckMessage extends NGPMessage
{
    private static final long serialVersionUID = 0x0000000000000001L;
    public static final String ACK_TYPE = "ACK";

    public NGPAckMessage()
    {
        mType = ACK_TYPE;
        setIsAckNeeded(false);
    }

    /**
     * Utility method to construct an acknowledgement message for a given NGPMessage.
     */
    public static NGPAckMessage acknowledge(NGPMessage aMessage)
    {
        NGPAckMessage reply = new NGPAckMessage();
        addressReply(aMessage, reply);
        return reply;
    }
}
