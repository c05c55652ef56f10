package app.common;

import android.util.Log;

/**
 * Represents the results of a global certificate validation check.
 */
class GmsCertificateResult {

  /**
   * Shared success result with error code 3.
   */
  private static final GmsCertificateResult SUCCESS =
      new GmsCertificateResult(true, 3, 1, null, null);

  final boolean success;
  final int errorCode;
  final String errorMessage;
  final Throwable cause;

  /**
   * Logs the result if it was a failure to report the details on Logcat.
   */
  final void logIfFailed() {
    // Only failures are logged, and only when the tag is loggable at DEBUG.
    if (!success && Log.isLoggable("GoogleCertificatesRslt", Log.DEBUG)) {
      if (this.cause != null) {
        Log.d("GoogleCertificatesRslt", getErrorMessage(), this.cause);
      } else {
        Log.d("GoogleCertificatesRslt", getErrorMessage());
      }
    }
  }

  // The second code is accepted but not stored.
  private GmsCertificateResult(
      boolean success, int errorCode, int unusedCode, String errorMessage, Throwable cause) {
    this.success = success;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.cause = cause;
  }

  @Deprecated
  static GmsCertificateResult getSuccess() {
    return SUCCESS;
  }

  /**
   * Both failure factories use error code 1.
   */
  static GmsCertificateResult failure(String errorMessage) {
    return new GmsCertificateResult(
        false, 1, 5, errorMessage, null);
  }

  static GmsCertificateResult failureWithCause(
      String errorMessage, Throwable cause) {
    return new GmsCertificateResult(
        false, 1, 5, errorMessage, cause);
  }

  /**
   * Returns a successful result with the specified code.
   */
  static GmsCertificateResult successWithCode(int errorCode) {
    // Success result carrying the caller's code.
    return new GmsCertificateResult(true, errorCode, 1, null, null);
  }

  /**
   * Always builds a failure; the unused code is dropped by the constructor.
   */
  static GmsCertificateResult withCodeAndCause(
      int errorCode, int unused, String errorMessage, Throwable cause) {
    return new GmsCertificateResult(false, errorCode, unused, errorMessage, cause);
  }

  /**
   * @return the error message if present
   */
  String getErrorMessage() {
    return errorMessage;
  }
}
