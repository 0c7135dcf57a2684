// Stand-in of the hosting server (not available): the configuration of one node of a flow.
package zalvoza.logic.algorithms.flows.configurator;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

public class Node {

  private final AlgorithmConfigurator configurator;

  public Node(AlgorithmConfigurator configurator) {
    this.configurator = configurator;
  }

  public AlgorithmConfigurator getConfigurator() {
    return configurator;
  }
}
