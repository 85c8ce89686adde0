/*
 * Checked exception for kiosk failures; its four constructors pass an optional message and cause
 * straight to Exception.
 */
package com.raltalor.purple.android.kiosk.purple;

public class KioskException extends Exception {

  public KioskException() {
    super();
  }

  public KioskException(final String message) {
    super(message);
  }

  public KioskException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public KioskException(final Throwable cause) {
    super(cause);
  }

}
