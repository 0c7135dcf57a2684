// Stand-in of the hosting server (not available): the configuration of a flow.
package zalvoza.logic.algorithms.flows.configurator;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.flows.Flow;

import java.util.List;
import java.util.stream.Collectors;

public class FlowAlgorithmConfigurator extends AlgorithmConfigurator {

  private final Flow flow;

  public FlowAlgorithmConfigurator(String algorithmId, String algorithmName, String algorithmVersion,
                                   Flow flow) {
    super(ConfiguratorType.FLOW, algorithmId, algorithmName, algorithmVersion);
    this.flow = flow;
  }

  public Flow getFlow() {
    return flow;
  }

  public List<Node> getNodes() {
    return flow.getNodes().stream()
        .map(node -> new Node(node.getAlgorithmConfigurator()))
        .collect(Collectors.toList());
  }
}
