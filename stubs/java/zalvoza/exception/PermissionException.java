// Stand-in of the hosting server (not available): an action on another user's command.
package zalvoza.exception;

public class PermissionException extends Exception {

  public PermissionException(String message) {
    super(message);
  }
}
