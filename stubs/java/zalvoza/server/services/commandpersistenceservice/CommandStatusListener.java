// Stand-in of the hosting server (not available): told each time a command is stored.
package zalvoza.server.services.commandpersistenceservice;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;

public interface CommandStatusListener {

  void statusChanged(CommandInfo command, CommandStatus status);
}
