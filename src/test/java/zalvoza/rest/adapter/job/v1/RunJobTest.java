/*
 * Exercises runJob on the jobs adapter built by the fixture. A valid template is submitted as
 * alice and then read back through getJob and getJobParameters. Templates naming another user's
 * project, naming no algorithm, or missing entirely are rejected with fixed Portuguese messages.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zalvoza.rest.adapter.job.v1.ServerFixture.adapter;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;

import ibase.common.v2.ServiceUtil;
import ibase.exception.v2.InternalServiceException;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobTemplate;
import ibase.rest.model.job.v2.StatusType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RunJobTest {

  private static JobTemplate template(String projectId, String algorithmId) {
    JobTemplate template = new JobTemplate();
    // The template carries the project id Base64-encoded, so later assertions compare the job's
    // project id with this encoded form rather than the raw "alice/pN" id.
    template.setProjectId(ServiceUtil.encodeToBase64(projectId));
    template.setAlgorithmId(algorithmId);
    template.setAlgorithmVersion("2.1");
    template.setPriority(1);
    return template;
  }

  @Test
  void runJobSubmitsTheTemplate() throws Exception {
    // adapter() stores alice as this thread's current user, and the job is expected to be owned by
    // alice.
    JobsServiceAdapter adapter = adapter("alice");
    String projectId = project("alice");
    JobTemplate template = template(projectId, "solver");
    Map<String, Object> args = new LinkedHashMap<>();
    args.put("size", 10);
    args.put("mode", "fast");
    template.setArgs(args);
    template.setDescription("first try");
    template.setCandidateMachines(List.of("sga1"));

    String jobId = adapter.runJob(null, template);
    Job job = adapter.getJob(jobId);
    // A job read back right after submission is expected to be SCHEDULED, not yet running.
    assertEquals(StatusType.SCHEDULED, job.getState());
    assertEquals("alice", job.getJobOwner());
    assertEquals(template.getProjectId(), job.getProjectId());
    assertEquals("solver", job.getAlgorithmId());
    assertEquals("2.1", job.getAlgorithmVersion());
    assertEquals("first try", job.getDescription());
    // With both flags true, the test expects exactly the args map back: size as the Integer 10 and
    // mode as "fast".
    assertEquals(args, adapter.getJobParameters(jobId, true, true));
  }

  @Test
  void runJobRejectsBadTemplates() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    // The adapter still serves alice, so bob's project must be refused; the expected message
    // quotes the encoded id, not "bob/pN".
    JobTemplate othersProject = template(project("bob"), "solver");
    InternalServiceException e =
        assertThrows(InternalServiceException.class, () -> adapter.runJob(null, othersProject));
    assertEquals("O projeto " + othersProject.getProjectId() + " não é um projeto do usuário alice.",
        e.getMessage());

    // template() always sets version "2.1", so this case isolates a null algorithm id.
    JobTemplate noAlgorithm = template(project("alice"), null);
    e = assertThrows(InternalServiceException.class, () -> adapter.runJob(null, noAlgorithm));
    assertEquals("O modelo do job deve informar o algoritmo e a sua versão.", e.getMessage());

    // A null template must be reported as an InternalServiceException with its own message, not
    // surface as a NullPointerException.
    e = assertThrows(InternalServiceException.class, () -> adapter.runJob(null, null));
    assertEquals("O modelo do job não foi informado.", e.getMessage());
  }
}
