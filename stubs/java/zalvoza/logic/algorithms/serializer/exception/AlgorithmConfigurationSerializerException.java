// Stand-in of the hosting server (not available): a flow configuration that cannot be written.
package zalvoza.logic.algorithms.serializer.exception;

public class AlgorithmConfigurationSerializerException extends Exception {

  public AlgorithmConfigurationSerializerException(Throwable cause) {
    super(cause);
  }
}
