// Stand-in of the hosting server (not available): a project of a user, "<owner>/<project>".
package zalvoza.logic;

public class UserProjectInfo {

  private final Object projectId;

  public UserProjectInfo(Object projectId) {
    this.projectId = projectId;
  }

  public Object getProjectId() {
    return projectId;
  }
}
