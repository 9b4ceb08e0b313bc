package com.zaldetra.sas.ngp.service.message.impl;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * class to keep track of the session, consumer and ready state of a receiving destination
 *
 *
 */
class NGPJMSMsgReceiver {
	private String			mDestJNDIName; 
	private String			mSelector;
	/**
	 * The session and consumer are package-visible and can also be set directly, not only through
	 * the setters.
	 */
	Session				    mSession = null;
	MessageConsumer	 		mConsumer;
	private boolean			mReady = false;

	/**
	 * constructor.
	 *
	 * @param destJNDIName name.
	 * @param selector name.
	 */
	NGPJMSMsgReceiver(final String destJNDIName, final String selector) {
		mDestJNDIName = destJNDIName;
		mSelector = selector;
	}

	/**
	 * close the connections
	 */
	protected void close () {
		//  make sure that the receiver is marked as "not ready"
		setState (false);

		// The receiver is marked not ready before anything is closed, so isReady reports false
		// while closing.
		try {
			// If closing the consumer throws, the session below is still closed. The references
			// are still cleared in finally.
			if (mConsumer != null) {
				try {
					mConsumer.close();
				} catch (JMSException e) {
					//  ignored, the session is still closed below
				}
				mConsumer = null;
			}
			if (mSession != null) {
				mSession.close();
				mSession = null;
			}
		} catch (JMSException e) {
			//  ignored, the references are cleared below
		} finally {
			// The references are cleared under the same monitor that isReady and setState use.
			synchronized(this) {
				mConsumer = null;
				mSession = null;
			}
		}
	}
	
	/**
	 * set the message session.
	 *
	 * @param session instance
	 */
	void setSession (final  Session session) {
		mSession = session;
	}

	/**
	 * method to get the session of the message
	 *
	 *
	 * @return the sessin object
	 */
	protected Session getSession () {
		return mSession;
	}

	/**
	 * method to get the the message consumer
	 *
	 * @return the consumer
	 */
	protected MessageConsumer getConsumer() {
		return mConsumer;
	}

	/**
	 * method to set the the message consumer
	 *
	 * @param consumer
	 */
	protected void setConsumer(final MessageConsumer consumer) {
		mConsumer = consumer;
	}

	/**
	 * get the Desatination name
	 *
	 * @return JNDI name.
	 */
	public String getDestJNDIName() {
		return mDestJNDIName;
	}

	/**
	 * get the Message seclectir
	 *
	 * @return message selector.
	 */
	public String getSelector() {
		return mSelector;
	}

	/**
	 * returns the ready state of this destination
	 *
	 * @return if the the message receiver is ready or not.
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
}
