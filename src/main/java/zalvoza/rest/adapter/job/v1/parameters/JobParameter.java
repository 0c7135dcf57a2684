package zalvoza.rest.adapter.job.v1.parameters;

import zalvoza.logic.algorithms.parameters.SimpleParameter;

/**
 * Nome, tipo e valor de um parâmetro de um job.
 */
public class JobParameter {

  private final SimpleParameter<?> parameter;
  private final boolean jsonFormat;

  /**
   * Construtor.
   *
   * @param parameter o parâmetro do configurador do job.
   * @param jsonFormat verdadeiro para o valor como o próprio objeto do parâmetro,
   *                   falso para o valor como texto.
   */
  public JobParameter(SimpleParameter<?> parameter, boolean jsonFormat) {
    this.parameter = parameter;
    this.jsonFormat = jsonFormat;
  }

  public String getName() {
    return parameter.getName();
  }

  public String getParameterType() {
    return parameter.getType();
  }

  /**
   * @return o valor do parâmetro, ou null quando ele não tem valor.
   */
  public Object getValue() {
    // With jsonFormat the value is the parameter's own object, such as Integer 7. Without it the
    // value is the text, such as "7".
    return jsonFormat ? parameter.getValue() : parameter.getValueAsText();
  }
}
