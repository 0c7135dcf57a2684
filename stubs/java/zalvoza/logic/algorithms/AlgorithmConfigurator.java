// Stand-in of the hosting server (not available): the configuration of an algorithm or a flow.
// The version text serves as the version and as its id.
package zalvoza.logic.algorithms;

import zalvoza.logic.algorithms.parameters.FileURLValue;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AlgorithmConfigurator {

  public enum ConfiguratorType {
    SIMPLE, FLOW
  }

  private final ConfiguratorType configuratorType;
  private final String algorithmId;
  private final String algorithmName;
  private final String algorithmVersion;
  private final Set<FileURLValue> standardOutputFiles = new LinkedHashSet<>();

  protected AlgorithmConfigurator(ConfiguratorType configuratorType, String algorithmId,
                                  String algorithmName, String algorithmVersion) {
    this.configuratorType = configuratorType;
    this.algorithmId = algorithmId;
    this.algorithmName = algorithmName;
    this.algorithmVersion = algorithmVersion;
  }

  public ConfiguratorType getConfiguratorType() {
    return configuratorType;
  }

  public String getAlgorithmId() {
    return algorithmId;
  }

  public String getAlgorithmName() {
    return algorithmName;
  }

  public String getAlgorithmVersion() {
    return algorithmVersion;
  }

  public String getAlgorithmVersionId() {
    return algorithmVersion;
  }

  public Set<FileURLValue> getStandardOutputFiles() {
    return standardOutputFiles;
  }
}
