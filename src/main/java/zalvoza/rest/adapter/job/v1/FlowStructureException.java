package zalvoza.rest.adapter.job.v1;

import zalvoza.exception.ZalvoZaRuntimeException;

/**
 * Exceção lançada quando dados insuficientes para criação de
 * um fluxograma são obtidos.
 *
 */
public class FlowStructureException extends ZalvoZaRuntimeException {

  /**
   * Cria uma instancia de FlowStructureException com uma mensagem de erro.
   * @param msg mensagem de erro.
   */
  public FlowStructureException(String msg) {
    // Only the message is passed on; no cause is attached.
    super(msg);
  }

  /**
   * Cria uma instancia de FlowStructureException.
   * @param e throwable relacionado a esse erro
   */
  public FlowStructureException(Throwable e) {
    // Wraps another throwable as the cause, with no message of its own.
    super(e);
  }

}
