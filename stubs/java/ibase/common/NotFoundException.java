// Stand-in of the jobs REST service (not available): an error it answers to its client.
package ibase.common;

public class NotFoundException extends RuntimeException {

  public NotFoundException(String message) {
    super(message);
  }
}
