// Stand-in of the hosting server (not available): how a finished command ended.
package zalvoza.logic;

public class CommandFinalizationInfo {

  public enum FinalizationInfoType {
    SIMPLE, EXTENDED
  }

  private final CommandFinalizationType finalizationType;
  private final FailureFinalizationType failureCause;
  private final Integer exitCode;

  public CommandFinalizationInfo(CommandFinalizationType finalizationType,
                                 FailureFinalizationType failureCause, Integer exitCode) {
    this.finalizationType = finalizationType;
    this.failureCause = failureCause;
    this.exitCode = exitCode;
  }

  public CommandFinalizationType getFinalizationType() {
    return finalizationType;
  }

  public FailureFinalizationType getFailureCause() {
    return failureCause;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public FinalizationInfoType getInfoType() {
    return FinalizationInfoType.SIMPLE;
  }
}
