// Stand-in of the hosting server (not available): its runtime exception.
package zalvoza.exception;

public class ZalvoZaRuntimeException extends RuntimeException {

  public ZalvoZaRuntimeException(String message) {
    super(message);
  }

  public ZalvoZaRuntimeException(Throwable cause) {
    super(cause);
  }
}
