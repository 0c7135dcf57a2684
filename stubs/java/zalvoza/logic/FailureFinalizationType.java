// Stand-in of the hosting server (not available): why a command failed.
package zalvoza.logic;

public enum FailureFinalizationType {
  UNKNOWN, COMMAND_IDENTIFIER_NOT_FOUND, NO_SGA_AVAILABLE_TO_ROOT_COMMAND, SGA_IS_NOT_AVAILABLE,
  SGA_EXECUTION_ERROR, FAILED_SETUP_EXECUTION_ENVIRONMENT, PROJECT_NOT_FOUND,
  USER_WITHOUT_PERMISSION_FOR_EXECUTION
}
