// Stand-in of the hosting server (not available): a file inside a project folder.
package zalvoza.logic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClientProjectFile {

  private final File file;

  public ClientProjectFile(File file) {
    this.file = file;
  }

  public InputStream getInputStream() throws IOException {
    return new FileInputStream(file);
  }
}
