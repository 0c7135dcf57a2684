// Stand-in of the jobs REST service (not available): an error it answers to its client.
package ibase.exception.v2;

public class PermissionException extends RuntimeException {

  public PermissionException(String message) {
    super(message);
  }
}
