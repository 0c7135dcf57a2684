// Stand-in of the hosting server (not available): a submitted command becomes SCHEDULED for the
// thread's user and is stored; nothing ever runs it.
package zalvoza.server.services.schedulerservice;

import zalvoza.exception.PermissionException;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.server.Service;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import tecgraf.javautils.core.timestamp.TStamp32;

public class SchedulerService implements SchedulerServiceInterface {

  private static final SchedulerService INSTANCE = new SchedulerService();

  public static SchedulerService getInstance() {
    return INSTANCE;
  }

  @Override
  public Set<CommandInfo> submitCommand(CommandSubmission submission) {
    Object userId = Service.getUser().getId();
    boolean flow = submission.getConfigurator().getConfiguratorType()
        == AlgorithmConfigurator.ConfiguratorType.FLOW;
    CommandInfo command =
        new CommandInfo(userId + (flow ? "@FLOW." : "@") + new TStamp32(), userId, submission);
    CommandPersistenceService.getInstance().saveCommandInfo(command);
    return Collections.singleton(command);
  }

  public void removeCommand(String commandId) throws PermissionException {
    CommandPersistenceService.getInstance()
        .finishKilled(commandId, EnumSet.of(CommandStatus.SCHEDULED));
  }
}
