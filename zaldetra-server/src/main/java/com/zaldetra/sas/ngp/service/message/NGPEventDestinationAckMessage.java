/*
 * Map message of type "EVH_ACK" that takes its correlation ID, destination and priority from the
 * acknowledged message through addressReply and requests no acknowledgement of its own.
 */
package com.zaldetra.sas.ngp.service.message;

public class NGPEventDestinationAckMessage extends NGPMapMessage
{
     private static final long serialVersionUID = 0x0000000000000001L;
     public static final String ACK_TYPE = "EVH_ACK";

     public NGPEventDestinationAckMessage()
     {        
         mType = ACK_TYPE;
         setIsAckNeeded(false);
     }     
     /**
      * Utility method to construct an event destination acknowledgement message for a given message.
     */
     
     public static NGPEventDestinationAckMessage acknowledge(NGPMessage aMessage)
     {
    	 NGPEventDestinationAckMessage reply = new NGPEventDestinationAckMessage();
    	 addressReply(aMessage, reply);
    	 return reply;
     }
}
