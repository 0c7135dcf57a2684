/*
 * Builds the scheduled and finished job history events for one command from two views of it: the
 * job id and project id come from the ICommandInfo, and everything else comes from the
 * CommandInfo. Missing values get defaults, such as an empty description and group, one process,
 * and zero CPU and wall time. Each event gets a fresh random UUID as its event id, so building the
 * same command twice gives different ids. The scheduled event's specification is a Flow when the
 * configurator is of flow type and an Algorithm otherwise, both converted through
 * ZalvoZaCommandUtil.
 */
package zalvoza.rest.adapter.job.v1.event;

import br.pucrio.tecgraf.soma.job.Algorithm;
import br.pucrio.tecgraf.soma.job.Flow;
import br.pucrio.tecgraf.soma.job.JobFinishedEvent;
import br.pucrio.tecgraf.soma.job.JobScheduledEvent;
import br.pucrio.tecgraf.soma.job.SpecificationType;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.ExecutionType;
import zalvoza.logic.algorithms.flows.configurator.FlowAlgorithmConfigurator;
import zalvoza.rest.adapter.job.v1.util.ZalvoZaCommandUtil;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.UUID;

public class JobHistoryEventFactory implements IJobHistoryEventFactory {

  @Override
  public JobScheduledEvent buildScheduledEvent(ICommandInfo commandInfo,
                                               CommandInfo zalvozaCommandInfo) {
    JobScheduledEvent scheduledEvent = new JobScheduledEvent();
    scheduledEvent.setAutomaticallyMachineSelection(
        zalvozaCommandInfo.isAutomatic());
    scheduledEvent.setJobId(commandInfo.getCommandId());
    scheduledEvent.setOwner(zalvozaCommandInfo.getUserId().toString());
    // A RemoteException from reading the configurator is rethrown wrapped in a RuntimeException,
    // so the caller's error handling sees RemoteException as the cause.
    try {
      AlgorithmConfigurator algoConf = zalvozaCommandInfo.
          getConfigurator();
      if (this.isFlow(algoConf)) {
        Flow flow = this.buildFlowObject(algoConf);
        scheduledEvent.setSpecificationType(SpecificationType.FLOW);
        scheduledEvent.setSpecification(flow);
      } else {
        Algorithm algorithm = this.createAlgorithmFromConfig(algoConf);
        scheduledEvent.setSpecificationType(SpecificationType.ALGORITHM);
        scheduledEvent.setSpecification(algorithm);
      }
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    }
    // Use an empty description when none is set.
    String description = zalvozaCommandInfo.getDescription();
    if (description == null) {
      scheduledEvent.setDescription("");
    } else {
      scheduledEvent.setDescription(description);
    }
    scheduledEvent.setEventId(UUID.randomUUID().toString());
    scheduledEvent.setGroupId(
        (zalvozaCommandInfo.getGroupId() != null)
            ?
           zalvozaCommandInfo.getGroupId()
            :
           "");
    // Both process counts fall back to 1 when the multiple-execution values are null.
    scheduledEvent.setMultipleExecution(
        zalvozaCommandInfo.getExecutionType() == ExecutionType.MULTIPLE);
    Integer execCount = zalvozaCommandInfo.
        getExecutionCountForMultipleExecution();
    if (execCount == null) {
      execCount = 1;
    }
    scheduledEvent.setNumberOfProcesses(execCount);
    Integer execCountByMachine = zalvozaCommandInfo.
        getExecutionCountPerSGAForMultipleExecution();
    if (execCountByMachine == null) {
      execCountByMachine = 1;
    }
    scheduledEvent.setNumberOfProcessesByMachine(execCountByMachine);
    // Priority is sent as the enum ordinal, so the number follows the declaration order of the
    // priority constants.
    scheduledEvent.setPriority(zalvozaCommandInfo.getPriority().ordinal());
    scheduledEvent.setProjectId(commandInfo.getProjectId());
    // The selected machine names are copied into a new list by way of an array.
    scheduledEvent.setSelectedMachines(
        Arrays.asList(zalvozaCommandInfo.
            getSelectedSGAsNames().toArray(new String[0])));
    // The submission time and the event timestamp are both the submission date in milliseconds.
    scheduledEvent.setSubmissionTime(
        zalvozaCommandInfo.getSubmittedDate().getTime());
    scheduledEvent.setTimestamp(
        zalvozaCommandInfo.getSubmittedDate().getTime());
    return scheduledEvent;
  }

  /**
   * The end time is the submission time plus the wall time; the 1000L factor makes the
   * multiplication long, so large second counts cannot overflow int. Example: submitted at
   * 1,000,000 ms with 30 s of wall time gives 1,030,000. With no wall time, the end equals the
   * submission time.
   */
  private long calcEndTime(CommandInfo zalvozaCommandInfo) {
    if (zalvozaCommandInfo.getWallTimeSec() == null) {
      return zalvozaCommandInfo.getSubmittedDate().getTime();
    }
    return zalvozaCommandInfo.getSubmittedDate().getTime()
        + zalvozaCommandInfo.getWallTimeSec() * 1000L;
  }

  @Override
  public JobFinishedEvent buildFinishedEvent(ICommandInfo commandInfo,
                                             CommandInfo zalvozaCommandInfo) {
    JobFinishedEvent finishedEvent = new JobFinishedEvent();
    finishedEvent.setJobId(commandInfo.getCommandId());
    finishedEvent.setProjectId(commandInfo.getProjectId());
    long endTime = this.calcEndTime(zalvozaCommandInfo);
    finishedEvent.setEndTime(endTime);
    Double cpuTimeSec = zalvozaCommandInfo.getCpuTimeSec();
    if (cpuTimeSec == null) {
      cpuTimeSec = 0.0;
    }
    // longValue drops the fraction, so 12.9 CPU seconds are sent as 12.
    finishedEvent.setCpuTime(cpuTimeSec.longValue());
    finishedEvent.setEventId(UUID.randomUUID().toString());
    finishedEvent.setExitCode(zalvozaCommandInfo.getFinalizationInfo().
        getExitCode());
    finishedEvent.setExitStatus(
        ZalvoZaCommandUtil.getExitStatusFromInfo(zalvozaCommandInfo.
            getFinalizationInfo()));
    finishedEvent.setGuiltyNodeId(
        commandInfo.getGuiltyNodeId());
    // The event timestamp is the computed end time, not the moment the event is built.
    finishedEvent.setTimestamp(endTime);
    Integer wallTimeSec = zalvozaCommandInfo.getWallTimeSec();
    if (wallTimeSec == null) {
      wallTimeSec = 0;
    }
    finishedEvent.setWallclockTime(wallTimeSec.longValue());
    return finishedEvent;
  }

  protected boolean isFlow(AlgorithmConfigurator algoConf) {
    return algoConf.getConfiguratorType()
        == AlgorithmConfigurator.ConfiguratorType.FLOW;
  }

  protected Algorithm createAlgorithmFromConfig(AlgorithmConfigurator algoConf) {
    return ZalvoZaCommandUtil.createAlgorithmFromConfig(algoConf);
  }

  /**
   * The cast holds when isFlow returned true for the same configurator, which is the only case in
   * which buildScheduledEvent calls this method.
   */
  protected Flow buildFlowObject(AlgorithmConfigurator algoConf) {
    FlowAlgorithmConfigurator flowConf =
        (FlowAlgorithmConfigurator) algoConf;
    return ZalvoZaCommandUtil.createFlowFromConfig(flowConf);
  }

}
