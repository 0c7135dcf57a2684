// Stand-in of the hosting server (not available): a file of a project, "dir/.../name".
package zalvoza.logic.algorithms.parameters;

public class FileURLValue {

  private final String path;

  public FileURLValue(String path) {
    this.path = path;
  }

  public String[] getPathAsArray() {
    return path.split("/");
  }
}
