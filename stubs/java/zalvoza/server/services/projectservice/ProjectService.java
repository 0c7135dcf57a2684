// Stand-in of the hosting server (not available): projects are the folders
// projects/<owner>/<project> under the system property zalvoza.server.root; their id is
// "<owner>/<project>".
package zalvoza.server.services.projectservice;

import zalvoza.logic.ClientProjectFile;
import zalvoza.logic.UserProjectInfo;
import zalvoza.remote.ProjectServiceInterface;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectService implements ProjectServiceInterface {

  private static final ProjectService INSTANCE = new ProjectService();

  public static ProjectService getInstance() {
    return INSTANCE;
  }

  public String getProjectRepositoryPath() {
    return Paths.get(System.getProperty("zalvoza.server.root"), "projects").toString();
  }

  public String[] getProjectPath(Object projectId) {
    return ((String) projectId).split("/");
  }

  @Override
  public List<UserProjectInfo> getProjectsFromUser(Object userId) {
    File[] projects = new File(getProjectRepositoryPath(), (String) userId).listFiles(File::isDirectory);
    if (projects == null) {
      return Collections.emptyList();
    }
    return Arrays.stream(projects).map(File::getName).sorted()
        .map(name -> new UserProjectInfo(userId + "/" + name))
        .collect(Collectors.toList());
  }

  @Override
  public boolean existsFile(Object projectId, String[] path) {
    return file(projectId, path).isFile();
  }

  @Override
  public ClientProjectFile getChild(Object projectId, String[] path) {
    return new ClientProjectFile(file(projectId, path));
  }

  private File file(Object projectId, String[] path) {
    return Paths.get(getProjectRepositoryPath(), getProjectPath(projectId))
        .resolve(String.join(File.separator, path)).toFile();
  }
}
