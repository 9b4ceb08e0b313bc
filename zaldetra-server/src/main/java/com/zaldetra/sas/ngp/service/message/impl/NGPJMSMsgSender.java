package com.zaldetra.sas.ngp.service.message.impl;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

/**
 * class to keep track of the session, producer and ready state of a sending destination
 *
 *
 */
class NGPJMSMsgSender {
	private String			mDestJNDIName;
	private boolean			mReady = false;
	Session				    mSession = null;
	MessageProducer 		mProducer;
	//  by default send non persistent
	boolean					mIsPersistent = false;

	/**
	 * constructor.
	 *
	 * @param destJNDIName
	 */
	NGPJMSMsgSender(final String destJNDIName) {
		mDestJNDIName = destJNDIName;
	}

	/**
	 * close the connections
	 */
	protected void close () {
		//  make sure that the sender is marked as "not ready"
		setState (false);

		// If the producer close throws, the session is still closed. The references are still
		// cleared in finally, and after that both sendMesage and createMessage throw "No active
		// session".
		try {
			if (mProducer != null) {
				try {
					mProducer.close();
				} catch (JMSException e) {
					//  ignored, the session is still closed below
				}
			}
			if (mSession != null) {
				mSession.close();
			}
		} catch (JMSException e) {
			//  ignored, the references are cleared below
		} finally {
			synchronized(this) {
				mProducer = null;
				mSession = null;
			}
		}
	}

	/**
	 * do the message sending.
	 *
	 * @param jmsMsg to be send
	 * @exception if any happens.
	 */
	protected synchronized void sendMesage (final Message jmsMsg) throws Exception {

		// This check runs under the same monitor that close uses to clear the producer, so it
		// cannot see a producer being cleared mid-call.
		if (mProducer == null) {
			throw new Exception ("No active session to this destination");
		}

		try {
			// A JMSException is passed to the caller unchanged. The ready flag is not changed
			// here.
			mProducer.send(jmsMsg);
		} catch (JMSException e) {
			throw e;
		}
	}

	/**
	 * create a message of this session
	 *
	 * @exception if any happens.
	 */
	protected synchronized Message createMessage (final Serializable objMsg) throws Exception {

		if (mSession == null) {
			throw new Exception ("No active session to this destination");
		}

		try {
			// An ObjectMessage carries the payload by Java serialization, so the receiver needs
			// the payload's class to read it.
			ObjectMessage jmsMsg = mSession.createObjectMessage();
			jmsMsg.setObject(objMsg);
			return jmsMsg;
		} catch (JMSException e) {
			throw e;
		}

	}

	/**
	 * method to get the session of the message
	 *
	 *
	 * @return the session
	 */
	protected Session getSession () {
		return mSession;
	}

	/**
	 * method to set the the message session
	 *
	 * @param session
	 */
	protected void setSession (final Session session) {
		mSession = session;
	}

	/**
	 * method to get the the message producer
	 *
	 * @return the producer
	 */
	protected MessageProducer getProducer() {
		return mProducer;
	}

	/**
	 * method to set the the message producer
	 *
	 * @param producer
	 */
	protected void setProducer(final MessageProducer producer) {
		mProducer = producer;
	}

	protected String getmDestJNDIName() {
		return mDestJNDIName;
	}

	/**
	 * returns the ready state of this destination
	 *
	 * @return if the the message sender is ready or not.
	 */
	protected synchronized boolean isReady () {
		return mReady;
	}

	/**
	 * sets the state of this destination.
	 *
	 * @param ready
	 */
	protected synchronized void setState (final boolean ready) {
		mReady = ready;
	}

	/**
	 * sets the message as persistent or non persistent
	 *
	 * @param isPersistent message
	 */
	protected void setIsPersistent (boolean isPersistent) {
		mIsPersistent = isPersistent;
	}

	/**
	 * check if this is persistent or not.
	 *
	 * @return isPersistent message
	 */
	protected boolean isPersistent () {
		return mIsPersistent;
	}
}
