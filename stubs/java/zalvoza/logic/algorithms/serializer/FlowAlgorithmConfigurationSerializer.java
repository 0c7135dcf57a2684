// Stand-in of the hosting server (not available): writes a flow configuration as plain text,
// a "flow" line, then a "node" line per node followed by its "name=value" parameters.
package zalvoza.logic.algorithms.serializer;

import zalvoza.logic.algorithms.flows.FlowNode;
import zalvoza.logic.algorithms.flows.configurator.FlowAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleParameter;
import zalvoza.logic.algorithms.serializer.exception.AlgorithmConfigurationSerializerException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FlowAlgorithmConfigurationSerializer {

  public void write(FlowAlgorithmConfigurator configurator, OutputStream output)
      throws AlgorithmConfigurationSerializerException {
    StringBuilder text = new StringBuilder();
    text.append(String.format("flow %s %s %s%n", configurator.getAlgorithmId(),
        configurator.getAlgorithmVersion(), configurator.getAlgorithmName()));
    for (FlowNode node : configurator.getFlow().getNodes()) {
      SimpleAlgorithmConfigurator nodeConfigurator =
          (SimpleAlgorithmConfigurator) node.getAlgorithmConfigurator();
      text.append(String.format("node %d %s %s%n", node.getId(),
          nodeConfigurator.getAlgorithmId(), node.getAlgorithmVersionId()));
      for (SimpleParameter<?> parameter : nodeConfigurator.getSimpleParameters()) {
        text.append(String.format("  %s=%s%n", parameter.getName(), parameter.getValueAsText()));
      }
    }
    try {
      output.write(text.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new AlgorithmConfigurationSerializerException(e);
    }
  }
}
