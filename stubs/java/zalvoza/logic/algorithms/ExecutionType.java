// Stand-in of the hosting server (not available): one run, or several runs of a command.
package zalvoza.logic.algorithms;

public enum ExecutionType {
  SIMPLE, MULTIPLE
}
