// Stand-in of the hosting server (not available): how a command ended.
package zalvoza.logic;

public enum CommandFinalizationType {
  END, KILLED, SUCCESS, LOST, EXECUTION_ERROR, FAILED, NO_EXIT_CODE, UNKNOWN
}
