/*
 * Builds the map-message acknowledgement for an event, addressed as a reply to it and carrying
 * identifiers copied from a supplied property map. Its type string is the same "ACK" that
 * NGPMessage.isAck tests for, and it requests no acknowledgement itself.
 */
package com.zaldetra.sas.ngp.service.message;

import java.io.Serializable;
import java.util.Map;

public class NGPEventAckMessage extends NGPMapMessage
{
     private static final long serialVersionUID = 0x0000000000000001L;
     public static final String ACK_TYPE = "ACK";

     public NGPEventAckMessage()
     {        
         mType = ACK_TYPE;
         setIsAckNeeded(false);
     }     
     /**
      * Utility method to construct an acknowledgement event message for a given event message.
     */
     
     public static NGPEventAckMessage acknowledge(NGPMapMessage aMessage, Map<String, Serializable> props)
     {
    	 NGPEventAckMessage reply = new NGPEventAckMessage();
    	 addressReply(aMessage, reply);
    	 // Values are concatenated with an empty string, so a key missing from props yields the
    	 // text "null" rather than a null field.
    	 reply.setMessageID("" + props.get("IS_M_ID"));
    	 reply.setString("IS_A_S", "" + props.get("IS_A_S"));
    	 reply.setString("EVT_DST", "" + props.get("EVT_DST"));
    	 reply.setString("IS_M_T", "EVENT");
    	 return reply;
     }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("NGPEventAckMessage:");
        super.toStringFields(sb);
        return sb.toString();
    }
}
