// Stand-in of the hosting server (not available): the states of a command.
package zalvoza.logic;

public enum CommandStatus {
  SCHEDULED, INIT, UPLOADING, EXECUTING, DOWNLOADING, FINISHED, SYSTEM_FAILURE
}
