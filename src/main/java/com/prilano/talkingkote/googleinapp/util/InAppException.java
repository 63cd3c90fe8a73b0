/*
 * Checked exception for In App Billing failures; it carries either a message describing the error
 * or no message at all.
 */
package com.prilano.talkingkote.googleinapp.util;

/** Exception thrown when something goes wrong with In App Billing. */
@SuppressWarnings("serial")
public final class InAppException extends Exception {

  /**
   * Creates an InAppException.
   * 
   * @param message Message describing the error.
   */
  public InAppException(String message) {
    super(message);
  }

  /** Creates a generic InAppException. */
  public InAppException() {
  }

}
