/*
 * Converts command records, each given with a CommandStatus, into the REST Job model. createJob
 * builds a new Job, with at most two status history entries, and returns null if any step throws.
 * updateJob refreshes the run-time fields of an existing Job in place and appends one history
 * entry per call. Both use getCurrentStatus to map command states and getExitStatus to map
 * finalization types, and both take monitored-file ids from the base64 form of the file names.
 */
package zalvoza.rest.adapter.job.v1;

import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.ProgressData;
import zalvoza.server.Server;
import zalvoza.server.services.administrationservice.AdministrationService;

import ibase.common.v2.ServiceUtil;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobType;
import ibase.rest.model.job.v2.StatusChangeHistory;
import ibase.rest.model.job.v2.StatusType;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utils
 *
 */
public class JobUtils {

    /**
     * Instantiate a Job class with CommandInfo class
     * @param commandInfo
     * @return job
     */
    public static Job createJob(CommandInfo commandInfo, CommandStatus status) {

        // Any Throwable raised during the conversion, including a NullPointerException from a
        // missing field, is logged and turned into a null return. Callers such as
        // CommandPersistJobDAO check for that null.
        try {
            Job job = new Job();

            // JobType and GroupId
            if (commandInfo.getId().indexOf("@FLOW.") >= 0) {
                // An id that contains "@FLOW." at any position is classed as a flow; every other
                // id is an algorithm.
                job.setJobType(JobType.FLOW);
            } else {
                job.setJobType(JobType.ALGORITHM);
            }

            job.setJobId(commandInfo.getId());

            job.setGroupId(commandInfo.getGroupId());

            // The Job carries the base64 form of the project id, while sessionId below gets the
            // raw value.
            String projectId = ServiceUtil.encodeToBase64((String) commandInfo.getProjectId());

            // Algoritmo e versão
            job.setAlgorithmId(commandInfo.getConfigurator().getAlgorithmId());

            // Version and name are filled only when a version id exists; otherwise both stay
            // unset.
            if (commandInfo.getConfigurator().getAlgorithmVersionId() != null) {
                job.setAlgorithmVersion(commandInfo.getConfigurator().getAlgorithmVersionId().toString());
                job.setAlgorithmName(commandInfo.getConfigurator().getAlgorithmName());
            }
            job.setAutomaticallyMachineSelection(commandInfo.isAutomatic());
            job.setCpuTime(commandInfo.getCpuTimeSec());
            job.setDescription(commandInfo.getDescription());

            if (status == CommandStatus.FINISHED) {
                // The end time is the moment of conversion, not a time read from the command.
                job.setEndTime(LocalDateTime.now().toString());
            }

            // The machine is reported for every state except SCHEDULED; a null SGA name gives an
            // empty string.
            job.setExecutionMachine(status != CommandStatus.SCHEDULED
                    ? commandInfo.getSGAName() == null ? "" : commandInfo.getSGAName()
                    : "");

            // ExitCode
            if (status == CommandStatus.FINISHED
                && commandInfo.getFinalizationInfo() != null
                && commandInfo.getFinalizationInfo().getFinalizationType() != CommandFinalizationType.NO_EXIT_CODE) {
                // An exit code is copied only for a finished command whose finalization type
                // reports one. With NO_EXIT_CODE the code stays unset, but the exit status below
                // is still set.
                job.setExitCode(commandInfo.getFinalizationInfo().getExitCode());
            }
            // ExitStatus
            if (status == CommandStatus.FINISHED && commandInfo.getFinalizationInfo() != null) {
                    job.setExitStatus(getExitStatus(commandInfo.getFinalizationInfo().getFinalizationType()));
            }
            // JobOwner
            String userId = (String) commandInfo.getUserId();
            job.setJobOwner(userId);
			AdministrationService service = AdministrationService.getInstance();
			// The owner's display name comes from a lookup in AdministrationService by user id.
			String jobOwnerName = service.getUser(userId).getName();

            job.setJobOwnerName(jobOwnerName);
            job.setNumberOfAttempts(commandInfo.getSubmissionAttempts());
            // Priority is sent as the enum ordinal, so its number depends on the order in which
            // the priority constants are declared.
            job.setPriority(commandInfo.getPriority().ordinal());
            job.setProjectId(projectId);
            job.setRamMemory(commandInfo.getRAMMemoryMB());
            job.setSessionId((String) commandInfo.getProjectId());
            // Progress
            ProgressData progressData = commandInfo.getProgressData();
            if (progressData != null) {
                job.setProgressInfo(progressData.getDescription());
            }

            // Status
            StatusType currentStatus = getCurrentStatus(status);
            job.setState(currentStatus);

            // Status List
            List<StatusChangeHistory> statusHistory = new ArrayList<>();
            StatusChangeHistory statusChangeHistory = new StatusChangeHistory();

            statusChangeHistory.setStatus(StatusType.SCHEDULED);
            // The first history entry is always SCHEDULED at the submission date, converted from
            // epoch milliseconds to a local date-time in the JVM default zone.
            statusChangeHistory.setTimestamp(LocalDateTime.ofInstant(Instant.ofEpochMilli(
                    commandInfo.getSubmittedDate().getTime()), ZoneId.systemDefault()).toString());

            statusHistory.add(statusChangeHistory);

            // Enum compareTo follows declaration order, so a second entry is added only for states
            // declared after SCHEDULED in StatusType. Its timestamp is null because the command
            // holds no time for that transition.
            if (currentStatus.compareTo(StatusType.SCHEDULED) > 0) {
                statusChangeHistory = new StatusChangeHistory();
                statusChangeHistory.setStatus(currentStatus);
                statusChangeHistory.setTimestamp(null);
                statusHistory.add(statusChangeHistory);
            }

            job.setStatusHistory(statusHistory);

            // Outros
            job.setSubmissionMachine(commandInfo.getSGAName() != null ? commandInfo.getSGAName() : "");
            job.setSubmissionTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(
                    commandInfo.getSubmittedDate().getTime()), ZoneId.systemDefault()).toString());
            job.setWallclockTime(commandInfo.getWallTimeSec());

            // Stamped with the conversion time, so two conversions of the same command differ in
            // this field.
            job.setLastModifiedTime(LocalDateTime.now().toString());

            job.setMonitoredFiles(commandInfo
                    .getMonitoredFiles()
                    .stream()
                    .map(e -> {
                        ibase.rest.model.job.v2.MonitoredFile model = new ibase.rest.model.job.v2.MonitoredFile();

                        model.setName(e.getFileName());
                        // A monitored file's id is the base64 of its name, so files with equal
                        // names get equal ids.
                        model.setId(ServiceUtil.encodeToBase64(e.getFileName()));
                        model.setFormats(Arrays.asList(e.getFormats()));

                        return model;
                    })
                    .collect(Collectors.toList()));

            return job;
        } catch (Throwable e) {
            Server.logSevereMessage(MessageFormat.format(
                    "Error while converting CommandInfo to Job for command {0}",
                    commandInfo.getId()), e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Update a job
     *
     * @return job
     */
    public static Job updateJob(Job job, CommandInfo commandInfo, CommandStatus status) {

        // Changes the given job and returns that same object. Only run-time fields are touched;
        // type, owner, project and submission data keep the values createJob gave them.
        job.setCpuTime(commandInfo.getCpuTimeSec());

        if (status == CommandStatus.FINISHED) {
            job.setEndTime(LocalDateTime.now().toString());
        }

        // As in createJob, the machine is shown for every state except SCHEDULED.
        job.setExecutionMachine(status == CommandStatus.SCHEDULED
                ? "" : commandInfo.getSGAName() != null ? commandInfo.getSGAName() : "");

        // ExitCode
        if (status == CommandStatus.FINISHED
            && commandInfo.getFinalizationInfo() != null
            && commandInfo.getFinalizationInfo().getFinalizationType() != CommandFinalizationType.NO_EXIT_CODE) {
            job.setExitCode(commandInfo.getFinalizationInfo().getExitCode());
        }
        // ExitStatus
        if (status == CommandStatus.FINISHED && commandInfo.getFinalizationInfo() != null) {
            job.setExitStatus(getExitStatus(commandInfo.getFinalizationInfo().getFinalizationType()));
        }

        job.setNumberOfAttempts(commandInfo.getSubmissionAttempts());
        job.setPriority(commandInfo.getPriority().ordinal());
        job.setRamMemory(commandInfo.getRAMMemoryMB());

        // Status
        StatusType currentStatus = getCurrentStatus(status);
        job.setState(currentStatus);

        // Status List
        List<StatusChangeHistory> statusHistory = job.getStatusHistory();
        // Appends to the job's existing history list, which must be non-null and modifiable;
        // createJob supplies an ArrayList. An entry with the current time is added on every call,
        // even when the state has not changed, so repeated updates grow the list.
        StatusChangeHistory statusChangeHistory = new StatusChangeHistory();

        statusChangeHistory.setStatus(currentStatus);
        statusChangeHistory.setTimestamp(LocalDateTime.now().toString());

        statusHistory.add(statusChangeHistory);

        // Progress
        ProgressData progressData = commandInfo.getProgressData();
        if (progressData != null) {
            job.setProgressInfo(progressData.getDescription());
        }

        job.setWallclockTime(commandInfo.getWallTimeSec());

        job.setMonitoredFiles(commandInfo
            .getMonitoredFiles()
            .stream()
            .map(e -> {
                ibase.rest.model.job.v2.MonitoredFile model = new ibase.rest.model.job.v2.MonitoredFile();

                model.setName(e.getFileName());
                model.setId(ServiceUtil.encodeToBase64(e.getFileName()));
                model.setFormats(Arrays.asList(e.getFormats()));

                return model;
            })
            .collect(Collectors.toList()));

        job.setLastModifiedTime(LocalDateTime.now().toString());

        // createJob never sets specific data; a job only gets it once it is updated here.
        job.setSpecificData(commandInfo.getSpecificData());

        return job;
    }

    /**
     * Convert an CommandFinalizationType to a ExitStatusEnum
     * @param finalizationType
     * @return ExitStatusEnum
     */
    private static Job.ExitStatusEnum getExitStatus(CommandFinalizationType finalizationType) {
        // END maps to UNDEFINED, not SUCCESS. NO_EXIT_CODE and any other type not listed fall
        // through to UNKNOWN.
        switch (finalizationType) {
            case END:
                return Job.ExitStatusEnum.UNDEFINED;
            case KILLED:
                return Job.ExitStatusEnum.KILLED;
            case SUCCESS:
                return Job.ExitStatusEnum.SUCCESS;
            case LOST:
                return Job.ExitStatusEnum.LOST;
            default:
                return Job.ExitStatusEnum.UNKNOWN;
        }
    }

    /**
     * Convert an CommandStatus to a StatusType
     * @param status
     * @return StatusType
     */
    private static StatusType getCurrentStatus(CommandStatus status) {
        // Each listed state maps to the StatusType of the same name; any other CommandStatus
        // becomes UNKNOWN.
        switch(status) {
            case SCHEDULED:
                return StatusType.SCHEDULED;
            case INIT:
                return StatusType.INIT;
            case UPLOADING:
                return StatusType.UPLOADING;
            case EXECUTING:
                return StatusType.EXECUTING;
            case DOWNLOADING:
                return StatusType.DOWNLOADING;
            case FINISHED:
                return StatusType.FINISHED;
            default:
                return StatusType.UNKNOWN;
        }
    }
}
