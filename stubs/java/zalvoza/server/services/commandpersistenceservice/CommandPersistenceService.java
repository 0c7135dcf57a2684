// Stand-in of the hosting server (not available): commands are kept in memory; storing one tells
// the command status listeners.
package zalvoza.server.services.commandpersistenceservice;

import zalvoza.exception.PermissionException;
import zalvoza.exception.ZalvoZaRuntimeException;
import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.User;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.server.Service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CommandPersistenceService implements CommandPersistenceServiceInterface {

  private static final CommandPersistenceService INSTANCE = new CommandPersistenceService();
  private final Map<String, CommandInfo> commands = new ConcurrentHashMap<>();
  private final List<CommandStatusListener> listeners = new CopyOnWriteArrayList<>();

  public static CommandPersistenceService getInstance() {
    return INSTANCE;
  }

  public void addCommandStatusListener(CommandStatusListener listener) {
    listeners.add(listener);
  }

  public void saveCommandInfo(CommandInfo command) {
    commands.put(command.getId(), command);
    for (CommandStatusListener listener : listeners) {
      listener.statusChanged(command, command.getStatus());
    }
  }

  public Set<CommandInfo> getCommandInfos(Object projectId) {
    return commands.values().stream()
        .filter(command -> command.getProjectId().equals(projectId))
        .collect(Collectors.toSet());
  }

  @Override
  public CommandInfo getCommandInfo(Object projectId, String commandId) {
    CommandInfo command = commands.get(commandId);
    return command != null && command.getProjectId().equals(projectId) ? command : null;
  }

  public String[] getLogDirectory(String commandId) {
    return new String[] {"logs", commandId};
  }

  /**
   * Finishes the thread user's command with a KILLED finalization, when its status is one of
   * the given ones; the scheduler and the SGA service kill through it.
   */
  public void finishKilled(String commandId, Set<CommandStatus> killable)
      throws PermissionException {
    CommandInfo command = commands.get(commandId);
    if (command == null || !killable.contains(command.getStatus())) {
      throw new ZalvoZaRuntimeException("Command cannot be killed: " + commandId);
    }
    User user = Service.getUser();
    if (user == null || !command.getUserId().equals(user.getId())) {
      throw new PermissionException("Command " + commandId + " is not the user's");
    }
    command.setFinalizationInfo(
        new CommandFinalizationInfo(CommandFinalizationType.KILLED, null, null));
    command.setStatus(CommandStatus.FINISHED);
    saveCommandInfo(command);
  }
}
