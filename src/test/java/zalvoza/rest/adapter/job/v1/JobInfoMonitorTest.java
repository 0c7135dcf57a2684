/*
 * Follows one command through SCHEDULED, EXECUTING and FINISHED and checks the job the adapter
 * returns at each step, its status history, and the exit code and status taken from the
 * finalization info. A registered listener must hear each change once and in order, hear nothing
 * about a command that yields no job, and hear nothing more once it is removed.
 */
package zalvoza.rest.adapter.job.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static zalvoza.rest.adapter.job.v1.ServerFixture.adapter;
import static zalvoza.rest.adapter.job.v1.ServerFixture.algorithm;
import static zalvoza.rest.adapter.job.v1.ServerFixture.command;
import static zalvoza.rest.adapter.job.v1.ServerFixture.finish;
import static zalvoza.rest.adapter.job.v1.ServerFixture.project;
import static zalvoza.rest.adapter.job.v1.ServerFixture.store;

import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;

import ibase.rest.api.job.v2.adapter.JobMonitorListener;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.StatusType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JobInfoMonitorTest {

  @Test
  void followsCommandStatus() throws Exception {
    JobsServiceAdapter adapter = adapter("alice");
    List<StatusType> heard = new ArrayList<>();
    JobMonitorListener listener = job -> heard.add(job.getState());
    adapter.addJobMonitorListener(listener);
    String projectId = project("alice");

    CommandInfo command = command(projectId, algorithm("sum"), CommandStatus.SCHEDULED);
    Job job = adapter.getJob(command.getId());
    assertEquals(StatusType.SCHEDULED, job.getState());
    assertEquals(1, job.getStatusHistory().size());
    store(command, CommandStatus.EXECUTING);
    assertEquals(StatusType.EXECUTING, adapter.getJob(command.getId()).getState());
    // The Job read before the change now has two history entries, so the stored job is updated in
    // place and not replaced.
    assertEquals(2, job.getStatusHistory().size());
    finish(command, new CommandFinalizationInfo(CommandFinalizationType.SUCCESS, null, 3));
    job = adapter.getJob(command.getId());
    assertEquals(StatusType.FINISHED, job.getState());
    // The third history entry, at index 2, is the finish.
    assertEquals(StatusType.FINISHED, job.getStatusHistory().get(2).getStatus());
    assertEquals(3, job.getExitCode());
    assertEquals(Job.ExitStatusEnum.SUCCESS, job.getExitStatus());
    // One event per change: the creation counts as the first.
    assertEquals(List.of(StatusType.SCHEDULED, StatusType.EXECUTING, StatusType.FINISHED), heard);

    // A command of a user the server does not know gives no job, and nobody hears of it.
    CommandInfo unknownOwner = command("nobody/p0", algorithm("sum"), CommandStatus.SCHEDULED);
    assertNull(adapter.getJob(unknownOwner.getId()));
    // Still 3: no listener call for a command that yielded no job.
    assertEquals(3, heard.size());

    adapter.removeJobMonitorListener(listener);
    store(command(projectId, algorithm("sum"), CommandStatus.SCHEDULED), CommandStatus.EXECUTING);
    // After removal, a new command and its change add nothing.
    assertEquals(3, heard.size());
  }
}
