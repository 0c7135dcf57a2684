// Stand-in of the hosting server (not available): its project service, as clients see it.
package zalvoza.remote;

import zalvoza.logic.ClientProjectFile;
import zalvoza.logic.UserProjectInfo;

import java.util.List;

public interface ProjectServiceInterface {

  List<UserProjectInfo> getProjectsFromUser(Object userId);

  boolean existsFile(Object projectId, String[] path);

  ClientProjectFile getChild(Object projectId, String[] path);
}
