// Stand-in of the hosting server (not available): one parameter of an algorithm and its value.
package zalvoza.logic.algorithms.parameters;

public class SimpleParameter<T> {

  private final String name;
  private final String label;
  private final String type;
  private final T value;

  public SimpleParameter(String name, String label, String type, T value) {
    this.name = name;
    this.label = label;
    this.type = type;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public String getValueAsText() {
    return value == null ? null : value.toString();
  }
}
