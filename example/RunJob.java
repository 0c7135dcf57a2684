// Example: plays the part of the jobs REST service that loads the adapter, and no more.
// It submits one job as the given user and prints the jobs of that project, one line each.
// Arguments: <user> <project "owner/name"> <algorithm id> <version> [name=value ...]

import ibase.common.v2.ServiceAdapter;
import ibase.common.v2.ServiceUtil;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

import zalvoza.rest.adapter.job.v1.JobsServiceAdapterFactory;

public class RunJob {

  public static void main(String[] args) {
    // The user is set before the adapter is built and before either call, so the job is submitted
    // and listed as that user.
    ServiceAdapter.setCurrentUser(args[0]);
    JobsServiceAdapter adapter = new JobsServiceAdapterFactory().provide();

    String projectId = ServiceUtil.encodeToBase64(args[1]);
    // LinkedHashMap keeps the command-line order. A repeated name keeps its first position but
    // takes the last value.
    Map<String, Object> values = new LinkedHashMap<>();
    for (int i = 4; i < args.length; i++) {
      // The limit of 2 keeps any later '=' in the value: "path=a=b" gives the name "path" and the
      // value "a=b".
      String[] nameValue = args[i].split("=", 2);
      values.put(nameValue[0], nameValue[1]);
    }
    JobTemplate template = new JobTemplate();
    template.setProjectId(projectId);
    template.setAlgorithmId(args[2]);
    template.setAlgorithmVersion(args[3]);
    template.setArgs(values);
    template.setPriority(2);
    System.out.println("submitted " + adapter.runJob(null, template));

    // The RSQL query takes the same Base64 project id that was put in the template.
    for (Job job : adapter.getJobs("projectId==" + projectId)) {
      System.out.println(job.getJobId() + " " + job.getState() + " " + job.getJobOwner());
    }
  }
}
