// Stand-in of the hosting server (not available): kills a running command of the thread's user.
package zalvoza.server.services.sgaservice;

import zalvoza.exception.PermissionException;
import zalvoza.logic.CommandStatus;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import java.util.EnumSet;

public class SGAService {

  private static final SGAService INSTANCE = new SGAService();

  public static SGAService getInstance() {
    return INSTANCE;
  }

  public void killCommand(String commandId) throws PermissionException {
    CommandPersistenceService.getInstance().finishKilled(commandId, EnumSet.of(
        CommandStatus.INIT, CommandStatus.UPLOADING, CommandStatus.EXECUTING,
        CommandStatus.DOWNLOADING));
  }
}
