// Stand-in of the jobs REST service (not available): what a client asks to run; args holds the
// parameter values by name. Only what the example and the tests fill in can be set here.
package ibase.rest.model.job.v2;

import java.util.List;
import java.util.Map;

public class JobTemplate {

  private String projectId;
  private String algorithmId;
  private String algorithmVersion;
  private Map<String, Object> args;
  private String description;
  private Integer priority;
  private List<String> email;
  private Boolean emailOnTerminated;
  private String platform;
  private List<String> candidateMachines;
  private Integer numberOfJobs;
  private Object extraProperties;

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getAlgorithmId() {
    return algorithmId;
  }

  public void setAlgorithmId(String algorithmId) {
    this.algorithmId = algorithmId;
  }

  public String getAlgorithmVersion() {
    return algorithmVersion;
  }

  public void setAlgorithmVersion(String algorithmVersion) {
    this.algorithmVersion = algorithmVersion;
  }

  public Map<String, Object> getArgs() {
    return args;
  }

  public void setArgs(Map<String, Object> args) {
    this.args = args;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public List<String> getEmail() {
    return email;
  }

  public Boolean getEmailOnTerminated() {
    return emailOnTerminated;
  }

  public String getPlatform() {
    return platform;
  }

  public List<String> getCandidateMachines() {
    return candidateMachines;
  }

  public void setCandidateMachines(List<String> candidateMachines) {
    this.candidateMachines = candidateMachines;
  }

  public Integer getNumberOfJobs() {
    return numberOfJobs;
  }

  public Object getExtraProperties() {
    return extraProperties;
  }
}
