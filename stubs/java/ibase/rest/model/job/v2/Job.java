// Stand-in of the jobs REST service (not available): a job as the service hands it out.
package ibase.rest.model.job.v2;

import java.util.List;
import java.util.Map;

public class Job {

  public enum ExitStatusEnum {
    SUCCESS, EXECUTION_ERROR, LOST, KILLED, FAILED_SETUP_EXECUTION_ENVIRONMENT, UNEXPECTED_MACHINE_ERROR,
    NO_MACHINE_AVAILABLE, NO_PERMISSION, PROJECT_NOT_FOUND, JOB_IDENTIFIER_NOT_FOUND, UNKNOWN, UNDEFINED
  }

  private String jobId;
  private String groupId;
  private JobType jobType;
  private String projectId;
  private String sessionId;
  private String algorithmId;
  private String algorithmVersion;
  private String algorithmName;
  private Boolean automaticallyMachineSelection;
  private Double cpuTime;
  private String description;
  private String endTime;
  private String executionMachine;
  private Integer exitCode;
  private ExitStatusEnum exitStatus;
  private String jobOwner;
  private String jobOwnerName;
  private Integer numberOfAttempts;
  private Integer priority;
  private Integer ramMemory;
  private String progressInfo;
  private StatusType state;
  private List<StatusChangeHistory> statusHistory;
  private String submissionMachine;
  private String submissionTime;
  private Integer wallclockTime;
  private String lastModifiedTime;
  private List<MonitoredFile> monitoredFiles;
  private Map<String, String> specificData;

  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setJobType(JobType jobType) {
    this.jobType = jobType;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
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

  public void setAlgorithmName(String algorithmName) {
    this.algorithmName = algorithmName;
  }

  public void setAutomaticallyMachineSelection(Boolean automaticallyMachineSelection) {
    this.automaticallyMachineSelection = automaticallyMachineSelection;
  }

  public void setCpuTime(Double cpuTime) {
    this.cpuTime = cpuTime;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getExecutionMachine() {
    return executionMachine;
  }

  public void setExecutionMachine(String executionMachine) {
    this.executionMachine = executionMachine;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public void setExitCode(Integer exitCode) {
    this.exitCode = exitCode;
  }

  public ExitStatusEnum getExitStatus() {
    return exitStatus;
  }

  public void setExitStatus(ExitStatusEnum exitStatus) {
    this.exitStatus = exitStatus;
  }

  public String getJobOwner() {
    return jobOwner;
  }

  public void setJobOwner(String jobOwner) {
    this.jobOwner = jobOwner;
  }

  public void setJobOwnerName(String jobOwnerName) {
    this.jobOwnerName = jobOwnerName;
  }

  public void setNumberOfAttempts(Integer numberOfAttempts) {
    this.numberOfAttempts = numberOfAttempts;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setRamMemory(Integer ramMemory) {
    this.ramMemory = ramMemory;
  }

  public void setProgressInfo(String progressInfo) {
    this.progressInfo = progressInfo;
  }

  public StatusType getState() {
    return state;
  }

  public void setState(StatusType state) {
    this.state = state;
  }

  public List<StatusChangeHistory> getStatusHistory() {
    return statusHistory;
  }

  public void setStatusHistory(List<StatusChangeHistory> statusHistory) {
    this.statusHistory = statusHistory;
  }

  public void setSubmissionMachine(String submissionMachine) {
    this.submissionMachine = submissionMachine;
  }

  public void setSubmissionTime(String submissionTime) {
    this.submissionTime = submissionTime;
  }

  public void setWallclockTime(Integer wallclockTime) {
    this.wallclockTime = wallclockTime;
  }

  public String getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(String lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public void setMonitoredFiles(List<MonitoredFile> monitoredFiles) {
    this.monitoredFiles = monitoredFiles;
  }

  public void setSpecificData(Map<String, String> specificData) {
    this.specificData = specificData;
  }
}
