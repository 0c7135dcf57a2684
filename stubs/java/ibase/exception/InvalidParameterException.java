// Stand-in of the jobs REST service (not available): an error it answers to its client.
package ibase.exception;

public class InvalidParameterException extends RuntimeException {

  public InvalidParameterException(String message) {
    super(message);
  }
}
