// Stand-in of the hosting server (not available): what is asked of the scheduler for one command.
package zalvoza.logic;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.ExecutionType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandSubmission {

  private final AlgorithmConfigurator configurator;
  private final Object projectId;
  private final Map<String, String> extraInfo = new LinkedHashMap<>();
  private String description;
  private Priority priority;
  private String[] emailList;
  private boolean mailAtEnd;
  private String platform;
  private ExecutionType executionType = ExecutionType.SIMPLE;
  private List<String> selectedSGAsNames = Collections.emptyList();
  private Integer executionCount;

  public CommandSubmission(AlgorithmConfigurator configurator, Object projectId) {
    this.configurator = configurator;
    this.projectId = projectId;
  }

  public AlgorithmConfigurator getConfigurator() {
    return configurator;
  }

  public Object getProjectId() {
    return projectId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Priority getPriority() {
    return priority;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setEmailList(String[] emailList) {
    this.emailList = emailList;
  }

  public void setMailAtEnd(boolean mailAtEnd) {
    this.mailAtEnd = mailAtEnd;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public void addExtraInfo(String key, String value) {
    extraInfo.put(key, value);
  }

  public ExecutionType getExecutionType() {
    return executionType;
  }

  public List<String> getSelectedSGAsNames() {
    return selectedSGAsNames;
  }

  public Integer getExecutionCount() {
    return executionCount;
  }

  public void configureSimpleExecution() {
    configureSimpleExecution(Collections.emptyList());
  }

  public void configureSimpleExecution(String sgaName) {
    configureSimpleExecution(Collections.singletonList(sgaName));
  }

  private void configureSimpleExecution(List<String> sgaNames) {
    this.executionType = ExecutionType.SIMPLE;
    this.selectedSGAsNames = sgaNames;
    this.executionCount = null;
  }

  public void configureMultipleExecution(int executionCount) {
    configureMultipleExecution(Collections.emptyList(), executionCount);
  }

  public void configureMultipleExecution(List<String> sgaNames, int executionCount) {
    this.executionType = ExecutionType.MULTIPLE;
    this.selectedSGAsNames = sgaNames;
    this.executionCount = executionCount;
  }
}
