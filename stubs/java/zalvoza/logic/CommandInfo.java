// Stand-in of the hosting server (not available): a submitted command and its state.
// The stand-in runs nothing, so the times and sizes that a real run would measure stay unknown (null).
package zalvoza.logic;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.ExecutionType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommandInfo {

  private final String id;
  private final Object userId;
  private final CommandSubmission submission;
  private final Date submittedDate = new Date();
  private final List<MonitoredFile> monitoredFiles = new ArrayList<>();
  private CommandStatus status = CommandStatus.SCHEDULED;
  private CommandFinalizationInfo finalizationInfo;
  private int submissionAttempts = 1;
  private String sgaName;

  public CommandInfo(String id, Object userId, CommandSubmission submission) {
    this.id = id;
    this.userId = userId;
    this.submission = submission;
  }

  public String getId() {
    return id;
  }

  public String getGroupId() {
    return null;
  }

  public Object getProjectId() {
    return submission.getProjectId();
  }

  public Object getUserId() {
    return userId;
  }

  public AlgorithmConfigurator getConfigurator() throws RemoteException {
    return submission.getConfigurator();
  }

  public String getDescription() {
    return submission.getDescription();
  }

  public Priority getPriority() {
    return submission.getPriority();
  }

  public ExecutionType getExecutionType() {
    return submission.getExecutionType();
  }

  public List<String> getSelectedSGAsNames() {
    return submission.getSelectedSGAsNames();
  }

  public boolean isAutomatic() {
    return submission.getSelectedSGAsNames().isEmpty();
  }

  public Integer getExecutionCountForMultipleExecution() {
    return submission.getExecutionCount();
  }

  public Integer getExecutionCountPerSGAForMultipleExecution() {
    Integer count = submission.getExecutionCount();
    int sgas = submission.getSelectedSGAsNames().size();
    return count == null || sgas == 0 ? null : count / sgas;
  }

  public Date getSubmittedDate() {
    return submittedDate;
  }

  public List<MonitoredFile> getMonitoredFiles() {
    return monitoredFiles;
  }

  public CommandStatus getStatus() {
    return status;
  }

  public void setStatus(CommandStatus status) {
    this.status = status;
  }

  public boolean isQueued() {
    return false;
  }

  public CommandFinalizationInfo getFinalizationInfo() {
    return finalizationInfo;
  }

  public void setFinalizationInfo(CommandFinalizationInfo finalizationInfo) {
    this.finalizationInfo = finalizationInfo;
  }

  public int getSubmissionAttempts() {
    return submissionAttempts;
  }

  public void setSubmissionAttempts(int submissionAttempts) {
    this.submissionAttempts = submissionAttempts;
  }

  public String getSGAName() {
    return sgaName;
  }

  public void setSGAName(String sgaName) {
    this.sgaName = sgaName;
  }

  public Double getCpuTimeSec() {
    return null;
  }

  public Integer getWallTimeSec() {
    return null;
  }

  public Integer getRAMMemoryMB() {
    return null;
  }

  public ProgressData getProgressData() {
    return null;
  }

  public Map<String, String> getSpecificData() {
    return null;
  }
}
