// Stand-in of the hosting server (not available): the progress a command reports.
package zalvoza.logic;

public class ProgressData {

  private final String description;

  public ProgressData(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
