// Stand-in of the jobs REST service (not available): one change of state of a job.
package ibase.rest.model.job.v2;

public class StatusChangeHistory {

  private StatusType status;
  private String timestamp;

  public StatusType getStatus() {
    return status;
  }

  public void setStatus(StatusType status) {
    this.status = status;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
