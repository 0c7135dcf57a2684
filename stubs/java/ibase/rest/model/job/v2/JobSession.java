// Stand-in of the jobs REST service (not available): a named session of jobs.
package ibase.rest.model.job.v2;

public class JobSession {

  private String sessionName;

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }
}
