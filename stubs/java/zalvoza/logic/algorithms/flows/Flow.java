// Stand-in of the hosting server (not available): a flow, the nodes it chains.
package zalvoza.logic.algorithms.flows;

import java.util.List;

public class Flow {

  private final List<FlowNode> nodes;

  public Flow(List<FlowNode> nodes) {
    this.nodes = nodes;
  }

  public List<FlowNode> getNodes() {
    return nodes;
  }
}
