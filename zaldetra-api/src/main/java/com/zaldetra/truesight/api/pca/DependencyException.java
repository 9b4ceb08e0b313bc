package com.zaldetra.truesight.api.pca;

/**
 * The Class DependencyException.
 */
public class DependencyException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new dependency exception.
	 *
	 * @param msg
	 *            the msg
	 */
	public DependencyException(String msg) {
		// Carries a message only; no cause is attached.
		super(msg);
	}
}
