/*
 * Holds the header fields every message shares, identifiers, addressing, priority, acknowledgement
 * and delivery settings, and the rules linking them. Replies are wired by addressReply, which
 * subclasses' acknowledge and replyTo factories call to point a reply at the request's replyTo and
 * correlate it by message ID. acknowledge() builds such an ACK and hands it to the message service
 * only when a positive ack is wanted. toString delegates to toStringFields, which subclasses
 * extend by calling super first and appending their own fields.
 */
package com.zaldetra.sas.ngp.service.message;

import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for all NGP messages implementing the main headers and their behaviours.
 * Extend this class or that hierarchy of classes to create your own NGP messages. The
 * message type, exposed via getType()/setType(), defines specific message contents.
 */
public abstract class NGPMessage implements Serializable
{
    private static final long serialVersionUID = 0x0000000000000001L;

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so its use below
     * is synchronized on it.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Filled on the first toStringFields call and then shared by all messages.
     */
    protected static Boolean logFormattedTimestamp = null;

    protected static final String PROPERTY_DEBUG_FORMAT_TIMESTAMP =
        "bppm.message_service.debug.format.timestamp";

    /**
     * Middle of the 0..9 range that setPriority enforces.
     */
    public static final int DEFAULT_PRIORITY = 4;

    public enum DeliveryMode
    {
        Persistent(0, "Persistent"),
        NonPersistent(1, "NonPersistent");

        private Integer mCode;
        private String mName;

        DeliveryMode(Integer aId, String aName)
        {
            mCode = aId;
            mName = aName;
        }

        public int getCode()
        {
            return mCode;
        }

        public String toString()
        {
            return mName;
        }

        /**
         * Codes match ordinals; any code other than 0 or 1 gives null.
         */
        public static DeliveryMode get(int aCode)
        {
            switch (aCode)
            {
                case 0:
                    return Persistent;
                case 1:
                    return NonPersistent;
                default:
                    return null;
            }
        }
    }

    public enum AcknowledgementType
    {
        Positive(0, "Positive"),
        Negative(1, "Negative"),
        Both(2, "Both");

        private Integer mCode;
        private String mName;

        AcknowledgementType(Integer aId, String aName)
        {
            mCode = aId;
            mName = aName;
        }

        public int getCode()
        {
            return mCode;
        }

        public String toString()
        {
            return mName;
        }

        /**
         * Returns null for codes outside 0..2.
         */
        public static AcknowledgementType get(int aCode)
        {
            switch (aCode)
            {
                case 0:
                    return Positive;
                case 1:
                    return Negative;
                case 2:
                    return Both;
                default:
                    return null;
            }
        }
    }


    public static final DeliveryMode DEFAULT_DELIVERY_MODE = DeliveryMode.NonPersistent;
    public static final boolean DEFAULT_ACK_NEEDED = true;
    public static final AcknowledgementType DEFAULT_ACKNOWLEDGEMENT_TYPE = AcknowledgementType.Positive;

    protected long mTimestamp;
    protected NGPDestination mDestination;
    protected NGPDestination mReplyTo;
    protected String mMessageID;
    protected String mCorrelationID;
    protected String mType;
    /**
     * A new message asks for a Positive acknowledgement and is sent NonPersistent at priority 4;
     * the three ack classes turn the ack flag off in their constructors.
     */
    protected int mPriority = DEFAULT_PRIORITY;
    protected boolean mIsAckNeeded = DEFAULT_ACK_NEEDED;
    protected AcknowledgementType mAckType = DEFAULT_ACKNOWLEDGEMENT_TYPE;
    protected DeliveryMode mDeliveryMode = DEFAULT_DELIVERY_MODE;

    protected NGPMessage()
    {
    }

    /**
     * Copies all ten header fields, sharing the same destination objects; a null argument leaves
     * the defaults.
     */
    protected NGPMessage(NGPMapMessage m)
    {
        if (m != null)
        {
            mCorrelationID = m.mCorrelationID;
            mDeliveryMode = m.mDeliveryMode;
            mDestination = m.mDestination;
            mIsAckNeeded = m.mIsAckNeeded;
            mAckType = m.mAckType;
            mMessageID = m.mMessageID;
            mPriority = m.mPriority;
            mReplyTo = m.mReplyTo;
            mTimestamp = m.mTimestamp;
            mType = m.mType;            
        }      
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(long aTimestamp)
    {
        this.mTimestamp = aTimestamp;
    }

    public NGPDestination getDestination()
    {
        return mDestination;
    }

    public void setDestination(NGPDestination aDestination)
    {
        mDestination = aDestination;
    }

    public NGPDestination getReplyTo()
    {
        return mReplyTo;
    }

    public void setReplyTo(NGPDestination aDestination)
    {
        mReplyTo = aDestination;
    }

    public void setMessageID(String aMessageID)
    {
        mMessageID = aMessageID;
    }
    public String getMessageID()
    {
        return mMessageID;
    }

    public String getCorrelationID()
    {
        return mCorrelationID;
    }

    public void setCorrelationID(String aCorrelationID)
    {
        mCorrelationID = aCorrelationID;
    }

    public void setPriority(int aPriority)
    {
        // Accepts 0 to 9 inclusive; 10 or -1 throws and leaves the current priority.
        if (aPriority < 0 || aPriority > 9)
        {
            throw new IllegalArgumentException("priority " + aPriority + "+ is outside expected range 0..9");
        }
        mPriority = aPriority;
    }

    public int getPriority()
    {
        return mPriority;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String aType)
    {
        mType = aType;
    }

    public DeliveryMode getDeliveryMode()
    {
        return mDeliveryMode;
    }

    public void setDeliveryMode(DeliveryMode aDeliveryMode)
    {
        mDeliveryMode = aDeliveryMode;
    }

    public boolean isAckNeeded()
    {
        return mIsAckNeeded;
    }

    /**
     * True only when acks are wanted and the type is Negative or Both, so with the default
     * Positive type it is false.
     */
    public boolean isNegativeAckNeeded()
    {
        return isAckNeeded() && (getAckType().equals(AcknowledgementType.Both) || getAckType().equals(AcknowledgementType.Negative));
    }

    public boolean isPositiveAckNeeded()
    {
        return isAckNeeded() && (getAckType().equals(AcknowledgementType.Both) || getAckType().equals(AcknowledgementType.Positive));        
    }

    public void setIsAckNeeded(boolean aIsAckNeeded)
    {
        mIsAckNeeded = aIsAckNeeded;
    }

    /**
     * A null ack type, as setAckType(null) can leave, is read as Positive.
     */
    public AcknowledgementType getAckType()
    {
        if (mAckType != null)
            return mAckType;
        else
            return DEFAULT_ACKNOWLEDGEMENT_TYPE;
    }

    public void setAckType(AcknowledgementType aAckType)
    {
        mAckType = aAckType;
    }

    /**
     * NGPEventAckMessage reuses the "ACK" type string and so also counts; a null type throws
     * NullPointerException.
     */
    public boolean isAck()
    {
        return mType.equals(NGPAckMessage.ACK_TYPE);
    }

    public boolean isNAck()
    {
        return mType.equals("NACK");
    }

    /**
     * Send an acknowledgement message for this message. The acknowledgement is
     * addressed to the replyTo destination of this message. You should normally
     * acknowledge a message once it has been validated i.e. has been received, had
     * validation done and did not throw exceptions.
     */
    public void acknowledge() throws Exception
    {
        // Ack messages have their own flag off, so acknowledging an ACK sends nothing.
        if (!isPositiveAckNeeded())
            return;

        // The ACK goes to this message's replyTo, carries this message's ID as its correlation ID
        // and keeps its priority.
        NGPAckMessage ack = NGPAckMessage.acknowledge(this);
        NGPMessageServiceImpl.getInstance().send(ack);
    }
    
    /**
     * Produces text like "NGPAckMessage{MessageID='7', ...}" from the runtime class name, so
     * subclasses override only toStringFields.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName() + "{");
        toStringFields(sb);
        sb.append('}');
        return sb.toString();
    }

    protected void toStringFields(StringBuilder sb)
    {
        sb.append("MessageID='").append(mMessageID).append('\'');
        sb.append(", CorrelationID='").append(mCorrelationID).append('\'');
        if (logFormattedTimestamp == null)
        {          
        	// The flag is tested against the text of Boolean.TRUE, so it becomes TRUE on first
        	// use.
        	String s = Boolean.TRUE.toString();
        	logFormattedTimestamp = s.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
        }
        String timestampStr = "0";
        // With formatting on, a zero timestamp keeps the "0" text instead of being formatted as
        // the epoch.
        if (logFormattedTimestamp)
        {
            if (mTimestamp != 0){
				synchronized (DATE_FORMAT) {
					timestampStr = DATE_FORMAT.format(new Date(mTimestamp));
				}
			}
        }
        else
        {
            timestampStr = String.valueOf(mTimestamp);
        }
        sb.append(", Timestamp=").append(timestampStr);
        sb.append(", Destination=").append(mDestination);
        sb.append(", ReplyTo=").append(mReplyTo);
        sb.append(", Type='").append(mType).append('\'');
        sb.append(", Priority=").append(mPriority);
        sb.append(", IsAckNeeded=").append(mIsAckNeeded);
        sb.append(", AcknowledgementType=").append(mAckType);
        sb.append(", DeliveryMode=").append(mDeliveryMode);
    }

    /**
     * Sets only correlation ID, destination and priority: a request with ID "42", replyTo PA:1:5
     * and priority 7 yields a reply correlated to "42", sent to PA:1:5 at priority 7. The reply's
     * own replyTo and type stay as the caller left them, and a null request replyTo leaves the
     * reply's destination null.
     */
    protected static void addressReply(NGPMessage aRequest, NGPMessage aReply)
    {
        aReply.mCorrelationID = aRequest.mMessageID;
        aReply.mDestination = aRequest.mReplyTo;
        aReply.mPriority = aRequest.mPriority;
    }
}
