/*
 * Answers JAAS login callbacks with a username and password captured at construction. handle walks
 * the callbacks in order, filling each NameCallback with the username and each PasswordCallback
 * with the password. Any other callback type stops processing with UnsupportedCallbackException.
 */
package com.zaldetra.truesight.api.auth.sso;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialCallbackHandler implements CallbackHandler {
  /**
   * Per-instance logger. It is used only at debug level, and each call is guarded so the message
   * strings are built only when debug is on.
   */
  private final Logger CCH_LOGGER = LoggerFactory.getLogger(CredentialCallbackHandler.class);
  private String _userName = null;
  private String _password = null;

  /**
   * Protected, so only classes in this package or subclasses can build a handler. Only the
   * username is logged, never the password.
   */
  protected CredentialCallbackHandler(String userName, String password) {
  	if (CCH_LOGGER.isDebugEnabled()) {
    CCH_LOGGER.debug("Creating callback handler for user :" + userName);
    }
    _userName = userName;
    _password = password;
  }

  public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
    for (Callback cb : callbacks) {
    	if (CCH_LOGGER.isDebugEnabled()) {
      CCH_LOGGER.debug("Callback handler :" + cb.getClass().getCanonicalName() + " getting called.");
      }

      if (cb instanceof PasswordCallback) {
        PasswordCallback pcb = (PasswordCallback)cb;
        // toCharArray builds a new array on every call. A null password here ends in a
        // NullPointerException rather than an unsupported-callback error.
        pcb.setPassword(_password.toCharArray());
        if (CCH_LOGGER.isDebugEnabled()) {
        CCH_LOGGER.debug("Setting value.");
        }
      }
      else if (cb instanceof NameCallback) {
        NameCallback ncb = (NameCallback)cb;
        ncb.setName(_userName);
        if (CCH_LOGGER.isDebugEnabled()) {
        CCH_LOGGER.debug("Setting value.");
        }
      }
      else {
        // Throwing stops the loop at this callback. Name or password callbacks earlier in the
        // array have already been filled, and later ones are left untouched.
        throw new UnsupportedCallbackException(cb, "Unsupported.");
      }

    }
  }
}
