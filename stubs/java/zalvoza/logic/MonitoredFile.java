// Stand-in of the hosting server (not available): a file a running command is watched through.
package zalvoza.logic;

public class MonitoredFile {

  private final String fileName;
  private final String[] formats;

  public MonitoredFile(String fileName, String... formats) {
    this.fileName = fileName;
    this.formats = formats;
  }

  public String getFileName() {
    return fileName;
  }

  public String[] getFormats() {
    return formats;
  }
}
