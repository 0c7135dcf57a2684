// Stand-in of the hosting server (not available): its store of commands, as clients see it.
package zalvoza.remote;

import zalvoza.logic.CommandInfo;

import java.rmi.RemoteException;

public interface CommandPersistenceServiceInterface {

  CommandInfo getCommandInfo(Object projectId, String commandId) throws RemoteException;
}
