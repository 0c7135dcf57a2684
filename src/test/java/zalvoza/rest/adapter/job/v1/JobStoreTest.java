/*
 * Tests job sessions, reading jobs by id, by project and by modification time, the reading of
 * stored commands by CommandPersistJobDAO, and RSQL queries to getJobs. Times are compared as
 * epoch milliseconds against lastModifiedTime, a local date-time of the system zone.
 * afterLastChange gives a bound that a job's own last change is not after.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalvoza.rest.adapter.job.v1.ServerFixture.adapter;
import static zalvoza.rest.adapter.job.v1.ServerFixture.algorithm;
import static zalvoza.rest.adapter.job.v1.ServerFixture.command;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.rest.adapter.job.v1.DAO.CommandPersistJobDAO;

import ibase.common.v2.ServiceUtil;
import ibase.exception.v2.InternalServiceException;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JobStoreTest {

  /** The epoch ms just after the job's last change. */
  private static long afterLastChange(Job job) {
    // toEpochMilli drops sub-millisecond digits. A change at 10.4 ms would give a bound of 10 ms
    // that the job is still after, so 1 is added to give 11 ms.
    return LocalDateTime.parse(job.getLastModifiedTime()).atZone(ZoneId.systemDefault())
        .toInstant().toEpochMilli() + 1;
  }

  @Test
  void jobSessions() {
    JobsServiceAdapter adapter = adapter("alice");
    JobSession session = adapter.createJobSession("nightly");
    assertSame(session, adapter.getJobSession("nightly"));
    assertTrue(adapter.getAllJobSessions().contains(session));
    // With no name, a session name is generated that starts with the user and "@".
    assertTrue(adapter.createJobSession(null).getSessionName().startsWith("alice@"));
    InternalServiceException e =
        assertThrows(InternalServiceException.class, () -> adapter.createJobSession("nightly"));
    // A taken name is refused, with the message naming it.
    assertEquals("Já existe uma sessão de jobs com o nome nightly.", e.getMessage());
  }

  @Test
  void readingJobs() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String projectId = project("alice");
    // One millisecond back, so that a job created within the same millisecond is still after the
    // bound.
    long before = System.currentTimeMillis() - 1;
    CommandInfo command = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED);

    Job job = adapter.getJob(command.getId());
    assertEquals(ServiceUtil.encodeToBase64(projectId), job.getProjectId());
    assertTrue(adapter.getJobs(null).contains(job));
    assertEquals(List.of(job), adapter.getLastJobs(before, job.getProjectId(), null));
    // Copied into a List so that equals compares list to list whatever collection getLastJobs
    // returns.
    assertEquals(List.of(job), List.copyOf(adapter.getLastJobs(before, null, job.getJobId())));
    long after = afterLastChange(job);
    assertTrue(adapter.getLastJobs(after, job.getProjectId(), null).isEmpty());
    assertTrue(adapter.getLastJobs(after, null, job.getJobId()).isEmpty());
  }

  @Test
  void commandPersistJobDAOReadsStoredCommands() throws Exception {
    String projectId = project("bob");
    CommandInfo first = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED);
    first.setSGAName("sga1");
    CommandInfo second = command(projectId, algorithm("sum"), CommandStatus.EXECUTING);
    second.setSGAName("sga2");

    List<Job> jobs = new CommandPersistJobDAO().findJobs(ServiceUtil.encodeToBase64(projectId), null);
    // Both commands have an SGA name, but only the executing one reports it; the scheduled one
    // gives "".
    assertEquals(Map.of(first.getId(), "", second.getId(), "sga2"), jobs.stream()
        .collect(Collectors.toMap(Job::getJobId, Job::getExecutionMachine)));
  }

  @Test
  void queries() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String projectId = project("alice");
    String project = ServiceUtil.encodeToBase64(projectId);
    CommandInfo early = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED);
    // A job in another of alice's projects, which the project query must not return.
    command(project("alice"), algorithm("sum"), CommandStatus.SCHEDULED);
    long after = afterLastChange(adapter.getJob(early.getId()));
    // The pause makes late's last change come after the bound taken from early.
    Thread.sleep(5);
    CommandInfo late = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED);

    assertEquals(Set.of(early.getId(), late.getId()), adapter.getJobs("projectId==" + project)
        .stream().map(Job::getJobId).collect(Collectors.toSet()));
    // The ";" joins both conditions with AND, so only late matches.
    assertEquals(List.of(adapter.getJob(late.getId())),
        adapter.getJobs("projectId==" + project + ";modifiedAfter==" + after));
    // The "," is an OR, which the RSQL visitor rejects.
    assertThrows(IllegalArgumentException.class,
        () -> adapter.getJobs("projectId==" + project + ",modifiedAfter==" + after));
  }
}
