// Stand-in of the hosting server (not available): a command as its persistence plug-ins see it.
package zalvoza.server.plugin.service.commandpersistenceservice;

public interface ICommandInfo {

  enum CommandStatus {
    SCHEDULED, RESCHEDULED, INIT, UPLOADING, EXECUTING, DOWNLOADING, FINISHED, SYSTEM_FAILURE
  }

  enum FinalizationType {
    SUCCESS, LOST, ERROR, KILLED, INIT_FAILURE, NO_CODE, COMPLETED
  }

  String getCommandId();

  String getProjectId();

  CommandStatus getStatus();

  Integer getGuiltyNodeId();
}
