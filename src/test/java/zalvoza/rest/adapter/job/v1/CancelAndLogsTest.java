/*
 * Tests cancelling jobs and reading their logs through the adapter, using jobs made by the server
 * fixture. Cancelling is checked for the owner's permission, for unknown ids being passed over,
 * for scheduled and executing jobs ending FINISHED with exit status KILLED, and for a repeat
 * cancel failing with a logged message. The log test covers the log directory path, reading one
 * file, closing it afterwards, rejecting a name outside the directory and joining the standard
 * output files when no name is given.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalvoza.rest.adapter.job.v1.ServerFixture.ROOT;
import static zalvoza.rest.adapter.job.v1.ServerFixture.adapter;
import static zalvoza.rest.adapter.job.v1.ServerFixture.algorithm;
import static zalvoza.rest.adapter.job.v1.ServerFixture.command;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;

import zalvoza.logic.CommandStatus;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;

import ibase.exception.v2.InternalServiceException;
import ibase.exception.v2.PermissionException;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.StatusType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CancelAndLogsTest {

  @Test
  void cancelJobs() throws Exception {
    String projectId = project("alice");
    // One scheduled and one executing job, so that cancelling is checked from both states.
    String scheduled = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED).getId();
    String executing = command(projectId, algorithm("sum"), CommandStatus.EXECUTING).getId();

    // bob does not own alice's project, so he may not cancel her job.
    assertThrows(PermissionException.class, () -> adapter("bob").cancelJobs(List.of(scheduled)));
    JobsServiceAdapter adapter = adapter("alice");
    // The unknown id in the middle does not stop the call, and the executing job after it is still
    // cancelled.
    adapter.cancelJobs(List.of(scheduled, "unknown", executing));
    for (String jobId : List.of(scheduled, executing)) {
      Job job = adapter.getJob(jobId);
      assertEquals(StatusType.FINISHED, job.getState());
      assertEquals(Job.ExitStatusEnum.KILLED, job.getExitStatus());
    }

    List<String> logged = new ArrayList<>();
    // Collects the message of every record logged under zalvoza.server, so the message about the
    // finished job can be looked for.
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        logged.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    Logger.getLogger("zalvoza.server").addHandler(handler);
    try {
      // The scheduled job was cancelled above and is now finished, so cancelling it again must
      // fail.
      InternalServiceException e =
          assertThrows(InternalServiceException.class, () -> adapter.cancelJobs(List.of(scheduled)));
      assertEquals("cancelJobs.error", e.getMessage());
      assertTrue(logged.contains("O job " + scheduled + " já terminou."), logged.toString());
    } finally {
      // Removed in finally so the handler stops collecting once this test ends, even if an
      // assertion fails.
      Logger.getLogger("zalvoza.server").removeHandler(handler);
    }
  }

  @Test
  void logDirAndLogFiles() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    String projectId = project("alice");
    SimpleAlgorithmConfigurator algorithm = algorithm("sum");
    algorithm.getStandardOutputFiles().add(new FileURLValue("out/a.log"));
    algorithm.getStandardOutputFiles().add(new FileURLValue("out/b.log"));
    String jobId = command(projectId, algorithm, CommandStatus.SCHEDULED).getId();
    // The expected log directory is logs/<jobId> inside the project's directory under ROOT.
    Path projectDir = ROOT.resolve("projects").resolve(projectId);
    Files.createDirectories(projectDir.resolve("out"));
    Files.writeString(projectDir.resolve("out/a.log"), "alpha\n");
    Files.writeString(projectDir.resolve("out/b.log"), "beta\n");

    Path logDir = projectDir.resolve("logs").resolve(jobId);
    assertEquals(logDir.toString(), adapter.getLogDir(jobId));
    // An unknown job gives null here, whereas getLogFile throws for one below.
    assertNull(adapter.getLogDir("unknown"));

    Files.createDirectories(logDir);
    Files.writeString(logDir.resolve("run.log"), "started\n");
    assertEquals("started\n", adapter.getLogFile(jobId, "run.log").toString());
    // Every entry of /proc/self/fd is a symbolic link to a file this process has open, so finding
    // none for run.log shows that getLogFile closed it. This only works on Linux.
    try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
      assertTrue(descriptors.noneMatch(fd -> logDir.resolve("run.log").equals(target(fd))));
    }
    assertThrows(InternalServiceException.class, () -> adapter.getLogFile("unknown", "run.log"));
    // A name that leads out of the log directory gives null.
    assertNull(adapter.getLogFile(jobId, "../x"));
    // With no file name, the standard output files are joined in the order they were added, each
    // after a header line with its bare file name.
    assertEquals("\n---- a.log ----\nalpha\n\n---- b.log ----\nbeta\n",
        adapter.getLogFile(jobId, null).toString());
  }

  /** The file an open descriptor of this process stands for. */
  private static Path target(Path fd) {
    try {
      return Files.readSymbolicLink(fd);
    } catch (IOException e) {
      // An entry that is not a link, or is gone by now, gives null and so matches nothing.
      return null;
    }
  }
}
