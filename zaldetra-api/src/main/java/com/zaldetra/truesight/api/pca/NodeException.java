package com.zaldetra.truesight.api.pca;

/**
 * The Class NodeException.
 */
public class NodeException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new node exception.
	 *
	 * @param msg
	 *            the msg
	 */
	public NodeException(String msg) {
		super(msg);
	}
}
