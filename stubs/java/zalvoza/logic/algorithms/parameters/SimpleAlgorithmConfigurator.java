// Stand-in of the hosting server (not available): the configuration of one algorithm.
package zalvoza.logic.algorithms.parameters;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

import java.util.List;

public class SimpleAlgorithmConfigurator extends AlgorithmConfigurator {

  private final List<SimpleParameter<?>> simpleParameters;

  public SimpleAlgorithmConfigurator(String algorithmId, String algorithmName,
                                     String algorithmVersion, List<SimpleParameter<?>> simpleParameters) {
    super(ConfiguratorType.SIMPLE, algorithmId, algorithmName, algorithmVersion);
    this.simpleParameters = simpleParameters;
  }

  public List<SimpleParameter<?>> getSimpleParameters() {
    return simpleParameters;
  }
}
