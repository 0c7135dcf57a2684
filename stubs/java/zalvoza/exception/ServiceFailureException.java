// Stand-in of the hosting server (not available): a failure of its remote services.
package zalvoza.exception;

public class ServiceFailureException extends ZalvoZaRuntimeException {

  public ServiceFailureException(String message) {
    super(message);
  }
}
