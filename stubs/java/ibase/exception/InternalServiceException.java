// Stand-in of the jobs REST service (not available): an internal error it answers to its client.
package ibase.exception;

public class InternalServiceException extends RuntimeException {

  public InternalServiceException(String message) {
    super(message);
  }

  public InternalServiceException(Throwable cause) {
    super(cause);
  }
}
