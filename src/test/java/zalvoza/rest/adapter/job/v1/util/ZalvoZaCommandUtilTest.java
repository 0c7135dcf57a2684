/*
 * Checks two conversions in ZalvoZaCommandUtil: finalization info to ExitStatus, and a command to
 * an ICommandInfo whose status turns from SCHEDULED to RESCHEDULED as submission attempts grow.
 */
package zalvoza.rest.adapter.job.v1.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.pucrio.tecgraf.soma.job.ExitStatus;

import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.FailureFinalizationType;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZalvoZaCommandUtilTest {

  private static ExitStatus exitStatus(CommandFinalizationType type, FailureFinalizationType cause) {
    // The exit code is always 0 here, so only the finalization type and the failure cause can
    // change the mapped status.
    return ZalvoZaCommandUtil.getExitStatusFromInfo(new CommandFinalizationInfo(type, cause, 0));
  }

  @Test
  void exitStatusFromFinalization() {
    assertEquals(ExitStatus.NO_MACHINE_AVAILABLE,
        exitStatus(CommandFinalizationType.FAILED, FailureFinalizationType.SGA_IS_NOT_AVAILABLE));
    assertEquals(ExitStatus.KILLED, exitStatus(CommandFinalizationType.KILLED, null));
    // A normal END with no failure cause is expected to map to UNKNOWN, not to a success status.
    assertEquals(ExitStatus.UNKNOWN, exitStatus(CommandFinalizationType.END, null));
  }

  @Test
  void scheduledCommandIsRescheduledAfterSecondAttempt() {
    CommandInfo command = new CommandInfo("alice@1", "alice", new CommandSubmission(
        new SimpleAlgorithmConfigurator("sum", "sum", "1.0", List.of()), "alice/p"));
    // info is built once and read again after the attempts change, so the test expects it to
    // follow the live CommandInfo rather than a copy taken here.
    ICommandInfo info = ZalvoZaCommandUtil.buildIcommandInfo(command);
    assertEquals(ICommandInfo.CommandStatus.SCHEDULED, info.getStatus());
    // Two attempts are enough for the same command to report RESCHEDULED.
    command.setSubmissionAttempts(2);
    assertEquals(ICommandInfo.CommandStatus.RESCHEDULED, info.getStatus());
  }
}
