// Stand-in of the hosting server (not available): a failure of its remote services.
package zalvoza.exception;

public class InfoException extends ZalvoZaRuntimeException {

  public InfoException(String message) {
    super(message);
  }
}
