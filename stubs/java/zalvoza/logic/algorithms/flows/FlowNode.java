// Stand-in of the hosting server (not available): one node of a flow, running one algorithm.
package zalvoza.logic.algorithms.flows;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

public class FlowNode {

  private final int id;
  private final AlgorithmConfigurator algorithmConfigurator;

  public FlowNode(int id, AlgorithmConfigurator algorithmConfigurator) {
    this.id = id;
    this.algorithmConfigurator = algorithmConfigurator;
  }

  public int getId() {
    return id;
  }

  public String getAlgorithmName() {
    return algorithmConfigurator.getAlgorithmName();
  }

  public String getAlgorithmVersionId() {
    return algorithmConfigurator.getAlgorithmVersionId();
  }

  public AlgorithmConfigurator getAlgorithmConfigurator() {
    return algorithmConfigurator;
  }
}
