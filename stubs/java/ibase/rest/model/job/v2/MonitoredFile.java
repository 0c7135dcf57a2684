// Stand-in of the jobs REST service (not available): a file through which a job is watched.
package ibase.rest.model.job.v2;

import java.util.List;

public class MonitoredFile {

  private String id;
  private String name;
  private List<String> formats;

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFormats(List<String> formats) {
    this.formats = formats;
  }
}
