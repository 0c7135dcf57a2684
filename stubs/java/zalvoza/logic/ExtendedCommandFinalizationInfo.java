// Stand-in of the hosting server (not available): the ending of a flow, with the node that failed.
package zalvoza.logic;

public class ExtendedCommandFinalizationInfo extends CommandFinalizationInfo {

  private final Integer guiltyNodeId;

  public ExtendedCommandFinalizationInfo(CommandFinalizationType finalizationType,
                                         FailureFinalizationType failureCause, Integer exitCode,
                                         Integer guiltyNodeId) {
    super(finalizationType, failureCause, exitCode);
    this.guiltyNodeId = guiltyNodeId;
  }

  public Integer getGuiltyNodeId() {
    return guiltyNodeId;
  }

  @Override
  public FinalizationInfoType getInfoType() {
    return FinalizationInfoType.EXTENDED;
  }
}
