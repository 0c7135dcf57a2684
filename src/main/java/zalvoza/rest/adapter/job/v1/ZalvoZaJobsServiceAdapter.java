/*
 * Connects the REST job API to the command scheduling and persistence services. Job sessions and
 * job records are read and stored through a JobDAO taken from the ServiceAdapter DAO factory.
 * Submissions go to the scheduler service, and cancellations go to the scheduler or the SGA
 * service. The constructor registers one JobInfoMonitor as a command status listener, and REST
 * listeners attach to that monitor. Job records hold the project id in Base64, so the methods that
 * look up commands or project paths decode it first; translated error messages use the
 * administration service's current locale, which setLocale changes.
 */
package zalvoza.rest.adapter.job.v1;

import zalvoza.exception.PermissionException;
import zalvoza.logic.ClientProjectFile;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.FailureFinalizationType;
import zalvoza.logic.Priority;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.flows.Flow;
import zalvoza.logic.algorithms.flows.FlowNode;
import zalvoza.logic.algorithms.flows.configurator.FlowAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.logic.algorithms.serializer.FlowAlgorithmConfigurationSerializer;
import zalvoza.logic.algorithms.serializer.exception.AlgorithmConfigurationSerializerException;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.remote.ProjectServiceInterface;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.rest.adapter.job.v1.parameters.JobParameter;
import zalvoza.server.Server;
import zalvoza.server.Service;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import zalvoza.server.services.schedulerservice.SchedulerService;
import zalvoza.server.services.sgaservice.SGAService;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

import ibase.common.v2.ServiceAdapter;
import ibase.common.v2.ServiceUtil;
import ibase.exception.v2.InternalServiceException;
import ibase.rest.api.job.v2.adapter.JobDAO;
import ibase.rest.api.job.v2.adapter.JobMonitorListener;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;
import ibase.rest.api.job.v2.factories.JobsDAOFactory;
import ibase.rest.model.job.v2.Job;
import ibase.rest.model.job.v2.JobSession;
import ibase.rest.model.job.v2.JobTemplate;
import ibase.rest.model.job.v2.StatusType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import tecgraf.javautils.core.timestamp.TStamp32;

public class ZalvoZaJobsServiceAdapter implements JobsServiceAdapter {

  /**
   * Base name of the message bundle that getBundle loads with this class's own class loader.
   */
  public static final String RESOURCE_BUNDLE = "ZalvoZaJobsServiceAdapter";
  /**
   * Created and registered once in the constructor. addJobMonitorListener and
   * removeJobMonitorListener delegate to it, so all REST listeners share that one registration
   * with the persistence service.
   */
  private final JobInfoMonitor jobInfoMonitor;

  /**
   * Recupera o objeto responsável por interagir
   * com o serviço de persistência das sessões e dos jobs;
   *
   * @return o objeto responsável por interagir com o serviço de persistência
   * das sessões e dos jobs;
   * @throws InternalServiceException se não poder ser recuperado
   */
  private JobDAO getJobDAO() {
    // The factory is looked up on every call rather than cached in a field, so every DAO access in
    // this class goes through this check.
    JobsDAOFactory jobsDAOFactory =
        ServiceAdapter.getDAOFactory(JobsDAOFactory.class);
    // A missing factory is reported with a message translated in the current locale and thrown as
    // InternalServiceException, so callers never receive a null DAO.
    if (jobsDAOFactory == null) {
      String message =
          ServiceUtil.getTranslator(
              getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
              .message("job.dao.not.found");
      throw new InternalServiceException(message);
    }
    return jobsDAOFactory.getJobDAO();
  }

  /**
   * Verifica se o nome da sessão é unico.
   *
   * @param sessionName o nome da sessao.
   * @return verdadeiro se o nome é unico, ou se não existe sessões com esse nome.
   */
  private boolean isUnique(String sessionName) {
    // Returns true when the DAO holds no session under this name.
    return !getJobDAO().containsJobSession(sessionName);
  }

  /**
   * Geraum nome unico da sessão.
   *
   * @param userId o usuario.
   * @return nome unico para uma sessão.
   */
  private String generateUniqueSessionName(String userId) {
    // Joins the user id and the timestamp text with "@", so user "ana" gives "ana@" followed by
    // the timestamp; no DAO check is made on the generated name.
    final TStamp32 timestamp = new TStamp32();
    return String.format("%s@%s", userId, timestamp.toString());
  }


  /**
   * Recupera o recurso de acordo com o locale.
   *
   * @param locale o locale desejado.
   * @return o recurso de mensagens para o locale.
   */
  private ResourceBundle getBundle(Locale locale) {
    // ResourceBundle falls back to less specific locales and then to the base bundle; if none is
    // found it throws MissingResourceException.
    return ResourceBundle.getBundle(RESOURCE_BUNDLE, locale, this.getClass().getClassLoader());
  }

  /**
   * Recupera o status da finalização da execução do serviço de execução de comandos.
   *
   * @param type  Tipo de exit status da finalização de execução do comando.
   * @param cause status de falha, útil caso a execução tenha terminado com falha.
   * @return o status da finalização da execução de um comando.
   */
  private Job.ExitStatusEnum getExitStatus(CommandFinalizationType type, FailureFinalizationType cause) {
    Job.ExitStatusEnum toReturn;
    // FAILED is the only type refined by the cause, so (FAILED, SGA_IS_NOT_AVAILABLE) yields
    // NO_MACHINE_AVAILABLE, while (SUCCESS, anything) yields SUCCESS and the cause is never read.
    // A null type makes the switch throw NullPointerException.
    switch (type) {
      case SUCCESS:
        toReturn = Job.ExitStatusEnum.SUCCESS;
        break;
      case EXECUTION_ERROR:
        toReturn = Job.ExitStatusEnum.EXECUTION_ERROR;
        break;
      case LOST:
        toReturn = Job.ExitStatusEnum.LOST;
        break;
      case KILLED:
        toReturn = Job.ExitStatusEnum.KILLED;
        break;
      case FAILED:
        // Both SGA-availability causes map to NO_MACHINE_AVAILABLE, and any cause not listed here
        // reports KILLED.
        switch (cause) {
          case FAILED_SETUP_EXECUTION_ENVIRONMENT:
            toReturn = Job.ExitStatusEnum.FAILED_SETUP_EXECUTION_ENVIRONMENT;
            break;
          case SGA_EXECUTION_ERROR:
            toReturn = Job.ExitStatusEnum.UNEXPECTED_MACHINE_ERROR;
            break;
          case NO_SGA_AVAILABLE_TO_ROOT_COMMAND:
          case SGA_IS_NOT_AVAILABLE:
            toReturn = Job.ExitStatusEnum.NO_MACHINE_AVAILABLE;
            break;
          case USER_WITHOUT_PERMISSION_FOR_EXECUTION:
            toReturn = Job.ExitStatusEnum.NO_PERMISSION;
            break;
          case PROJECT_NOT_FOUND:
            toReturn = Job.ExitStatusEnum.PROJECT_NOT_FOUND;
            break;
          case COMMAND_IDENTIFIER_NOT_FOUND:
            toReturn = Job.ExitStatusEnum.JOB_IDENTIFIER_NOT_FOUND;
            break;
          case UNKNOWN:
            toReturn = Job.ExitStatusEnum.UNKNOWN;
            break;
          default:
            toReturn = Job.ExitStatusEnum.KILLED;
            break;
        }
        break;
      // Runs that ended with no exit code, or with a plain END, report UNKNOWN. UNDEFINED is kept
      // for types not listed at all.
      case NO_EXIT_CODE:
      case END:
        toReturn = Job.ExitStatusEnum.UNKNOWN;
        break;
      default:
        toReturn = Job.ExitStatusEnum.UNDEFINED;
        break;
    }

    return toReturn;
  }

  /**
   * Recupera a versão do REST do estado do Job
   * (CommandStatus) que agora esta em ALL CAPS
   *
   * @param cmdInfo informações da execução da tentativa de execução
   *                de um comando em uma solução.
   * @return o estado de um cmd.
   */
  private StatusType getJobState(CommandInfo cmdInfo) {
    CommandStatus cmdStatus = cmdInfo.getStatus();
    // The queued flag is checked before the status, so a queued command reports QUEUED whatever
    // status it carries.
    if (cmdInfo.isQueued()) {
      return StatusType.QUEUED;
    }
    switch (cmdStatus) {
      // INIT is folded into SCHEDULED. Any other status, such as SYSTEM_FAILURE, becomes UNKNOWN.
      case SCHEDULED:
      case INIT:
        return StatusType.SCHEDULED;
      case UPLOADING:
        return StatusType.UPLOADING;
      case DOWNLOADING:
        return StatusType.DOWNLOADING;
      case FINISHED:
        return StatusType.FINISHED;
      case EXECUTING:
        return StatusType.EXECUTING;

      default:
        return StatusType.UNKNOWN;
    }
  }

  /**
   * Construtor.
   */
  ZalvoZaJobsServiceAdapter() {
    // getJobDAO throws when no factory is registered, so the adapter cannot be built without a
    // DAO. Each instance adds its own monitor to the persistence service singleton.
    CommandPersistenceService persistenceService =
        CommandPersistenceService.getInstance();
    this.jobInfoMonitor = new JobInfoMonitor(this.getJobDAO());
    persistenceService.addCommandStatusListener(this.jobInfoMonitor);
  }

  @Override
  public void setLocale(Locale locale) {
    // The locale is stored in the administration service, and every translated message in this
    // class reads it back from there.
    ClientRemoteLocator.administrationService.setLocale(locale);
  }

  @Override
  public JobSession createJobSession(String sessionName) {
    // Uniqueness is checked on the name as given, before a null name is replaced by a generated
    // one.
    if (!isUnique(sessionName)) {
      String message =
          ServiceUtil.getTranslator(
              this.getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
              .message("createJobSession.name.exists.error", sessionName);
      throw new InternalServiceException(message);
    }

    String currentUser = ServiceAdapter.getCurrentUser();
    // A null name is replaced by a generated "user@timestamp" name.
    sessionName = sessionName == null ? generateUniqueSessionName(currentUser) : sessionName;

    JobSession jobSession = new JobSession();
    jobSession.setSessionName(sessionName);

    // Only the name is set before the session is persisted and returned.
    getJobDAO().insertJobSession(jobSession);
    return jobSession;
  }

  @Override
  public JobSession getJobSession(String name) {
    return this.getJobDAO().findJobSessionById(name);
  }

  @Override
  public List<JobSession> getAllJobSessions() {
    return this.getJobDAO().findAllJobSessions();
  }

  @Override
  public String runJob(String jobSessionId, JobTemplate jobTemplate) {
    // A null template is rejected before any validation or submission work starts.
    if (jobTemplate == null) {
      String message =
          ServiceUtil.getTranslator(
              this.getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
              .message("runJob.jobtemplate.missing.error");
      throw new InternalServiceException(message);
    }

    // The validator resolves the algorithm configurator and the project id from the template for
    // the current user. It uses the current locale for its messages.
    JobTemplateValidator validator =
        new JobTemplateValidator(ServiceAdapter.getCurrentUser(),
            jobTemplate, ClientRemoteLocator.administrationService.getCurrentLocale());

    AlgorithmConfigurator configurator = validator.getAlgorithmConfigurator();

    CommandSubmission submission =
        new CommandSubmission(configurator, validator.getProjectId());

    submission.setDescription(jobTemplate.getDescription());
    // The template priority is used as an index into the Priority constants, so 0 selects the
    // first one; an index outside the array throws ArrayIndexOutOfBoundsException.
    submission.setPriority(Priority.values()[jobTemplate.getPriority()]);

    List<String> emails = jobTemplate.getEmail();
    if (emails != null) {
      submission.setEmailList(emails.toArray(new String[0]));
    }

    Boolean emailOnTerminated = jobTemplate.getEmailOnTerminated();
    if (emailOnTerminated != null) {
      submission.setMailAtEnd(emailOnTerminated);
    }

    String platform = jobTemplate.getPlatform();
    if (platform != null) {
      submission.setPlatform(platform);
    }

    List<String> candidateMachines = jobTemplate.getCandidateMachines();
    Integer executionCount = jobTemplate.getNumberOfJobs();
    // Examples: machines [a, b] with count 3 run three executions over those machines, and
    // machines [a, b] with count null or 1 run once on a only. No machines with count 4 gives four
    // executions anywhere; no machines and no count gives one.
    if (candidateMachines != null && candidateMachines.size() > 0) {
      if (executionCount != null && executionCount != 1) {
        submission.configureMultipleExecution(candidateMachines, executionCount);
      } else {
        submission.configureSimpleExecution(candidateMachines.get(0));
      }
    } else {
      if (executionCount != null && executionCount != 1) {
        submission.configureMultipleExecution(executionCount);
      } else {
        submission.configureSimpleExecution();
      }
    }

    // Extra properties arrive untyped and are cast to LinkedHashMap, so they are added in
    // insertion order. Each value is cast to String, and a non-String value throws
    // ClassCastException.
    Object extraProperties = jobTemplate.getExtraProperties();
    if (extraProperties != null) {
      LinkedHashMap<String, Object> extraPropertiesMap =
          LinkedHashMap.class.cast(extraProperties);
      extraPropertiesMap.forEach((k, v) -> submission.addExtraInfo(k, (String) v));
    }

    Set<CommandInfo> commandInfos = null;
    SchedulerServiceInterface schedulerService = ClientRemoteLocator.schedulerService;
    // Any failure from the remote scheduler, errors included, is wrapped in
    // InternalServiceException.
    try {
      commandInfos = schedulerService.submitCommand(submission);
    } catch (Throwable e) {
      throw new InternalServiceException(e);
    }
    // The id of the first element in the set's iteration order is returned as the job id.
    CommandInfo cmdInfo = commandInfos.toArray(new CommandInfo[0])[0];
    return cmdInfo.getId();
  }

  @Override
  public Job getJob(String jobId) {
    return this.getJobDAO().findJobById(jobId);
  }

  @Override
  public List<Job> getJobs(String queryString) {
    // With no query, every stored job is returned.
    if (queryString == null) {
      return this.getJobDAO().findAllJobs();
    }

    // The RSQL query is flattened by the visitor into a name-to-value map, and only projectId and
    // modifiedAfter are read. For "projectId==abc;modifiedAfter==1000" this calls findJobs("abc",
    // 1000L); a non-numeric modifiedAfter throws NumberFormatException.
    Node rootNode = new RSQLParser().parse(queryString);
    Map<String, String> values = rootNode.accept(new JobRSQLVisitor());

    String projectId = values.get("projectId");
    Long modifiedAfter =
        values.get("modifiedAfter") == null ? null
            : Long.parseLong(values.get("modifiedAfter"));

    return this.getJobDAO().findJobs(projectId, modifiedAfter);
  }

  @Override
  public Collection<Job> getLastJobs(Long modifiedAfter, String projectId, String jobId) {

    // When a job id is given, projectId is ignored. modifiedAfter, in epoch milliseconds, must be
    // non-null here; it becomes a system-zone local time and is compared with the job's ISO local
    // lastModifiedTime.
    if (jobId != null) {
      LocalDateTime after =
          LocalDateTime.ofInstant(Instant.ofEpochMilli(modifiedAfter), ZoneId.systemDefault());
      Job job = this.getJobDAO().findJobById(jobId);
      // Only a strictly later modification time returns the job. An equal time or a missing job
      // gives an empty list.
      if (job == null || !LocalDateTime.parse(job.getLastModifiedTime()).isAfter(after))
        return new ArrayList<Job>();
      return Collections.singletonList(job);
    }
    // Without a job id, the DAO filters by project and time.
    return this.getJobDAO().findJobs(projectId, modifiedAfter);
  }

  @Override
  public String getLogDir(String jobId) throws IOException {
    ProjectService projectService = ProjectService.getInstance();
    CommandPersistenceService commandService = CommandPersistenceService.getInstance();
    Job job = this.getJobDAO().findJobById(jobId);
    // An unknown job id gives null instead of an exception.
    if (job == null) {
      return null;
    }
    // The path is the repository root, then the project path segments, then the log directory
    // segments, joined with the platform separator. For example, "/repo", ["p1"] and ["logs",
    // "j1"] give "/repo/p1/logs/j1".
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());

    String path = ProjectService.getInstance().getProjectRepositoryPath();
    path += File.separator + String.join(File.separator, projectService.getProjectPath(projectId));
    path += File.separator + String.join(File.separator, commandService.getLogDirectory(jobId));
    return path;
  }

  @Override
  public void cancelJobs(List<String> jobIds) {
    CommandPersistenceService commandPersistenceService = CommandPersistenceService.getInstance();
    SchedulerService schedulerService = SchedulerService.getInstance();
    SGAService sgaService = SGAService.getInstance();
    boolean success = true;
    String currentUser = ServiceAdapter.getCurrentUser();
    for (String jobId : jobIds) {
      // The caller's id is set on Service before each job's lookups and again after
      // getCommandInfo, so the service calls that follow see the REST caller's id.
      Service.setUserId(currentUser);
      Service.getUser();
      Job job = this.getJobDAO().findJobById(jobId);
      // Ids with no stored job are skipped without error.
      if (job == null) {
        continue;
      }

      String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
      CommandInfo commandInfo = commandPersistenceService.getCommandInfo(projectId,
          job.getJobId());
      Service.setUserId(currentUser);
      // A SYSTEM_FAILURE or FINISHED status is only logged; the loop still goes on to try
      // cancelling that job.
      if (commandInfo.getStatus().equals(CommandStatus.SYSTEM_FAILURE)) {
        String message =
            ServiceUtil.getTranslator(
                this.getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
                .message("cancelJobs.job.not.found",
                    jobId);
        Server.logSevereMessage(message);
      }
      if (commandInfo.getStatus().equals(CommandStatus.FINISHED)) {
        String message =
            ServiceUtil.getTranslator(
                this.getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
                .message("cancelJobs.job.already.finished",
                    jobId);
        Server.logSevereMessage(message);
      }
      try {
        // A SCHEDULED command is removed from the scheduler queue; any other status is killed
        // through the SGA service.
        if (commandInfo.getStatus().equals(CommandStatus.SCHEDULED)) {
          schedulerService.removeCommand(jobId);
        } else {
          sgaService.killCommand(jobId);
        }
      } catch (PermissionException e) {
        throw new ibase.exception.v2.PermissionException(e.getMessage());
      } catch (Throwable e) {
        String message =
            ServiceUtil.getTranslator(
                this.getBundle(ClientRemoteLocator.administrationService.getCurrentLocale()))
                .message("cancelJobs.internal.error",
                    jobId);
        Server.logSevereMessage(message);
        success = false;
      }
    }
    if (!success) {
      throw new InternalServiceException("cancelJobs.error");
    }

  }

  @Override
  public Map<String, Object> getJobParameters(String jobId, boolean jsonFormat, boolean valuesOnly) {
    CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;
    Job job = this.getJobDAO().findJobById(jobId);
    if (job == null) {
      throw new InternalServiceException("getJobParameters.job.not.found");
    }
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    CommandInfo cmdInfo = null;
    AlgorithmConfigurator configurator = null;
    try {
      cmdInfo = commandService.getCommandInfo(projectId, job.getJobId());
      // A missing command, a missing configurator and a remote failure all become
      // InternalServiceException, with the message key as text.
      if (cmdInfo == null) {
        throw new InternalServiceException("getJobParameters.job.not.found");
      }
      configurator = cmdInfo.getConfigurator();
      if (configurator == null) {
        throw new InternalServiceException("getJobParameters.config.error");
      }
    } catch (RemoteException e) {
      throw new InternalServiceException("getJobParameters.config.error");
    }

    // Builds a name-to-value map from parameters whose value is not null. For parameter "n" with
    // value 5, justValues gives {"n": 5}, otherwise {"n": {"values": 5, "type": ...}}. jsonFormat
    // is taken from the enclosing call, and Collectors.toMap throws IllegalStateException on
    // duplicate names.
    BiFunction<SimpleAlgorithmConfigurator, Boolean, Map<String, Object>> parameterFn = (simpleParameter, justValues) -> {
      return simpleParameter.getSimpleParameters().stream().map(parameter -> {
        return new JobParameter(parameter, jsonFormat);
      }).filter(p -> p.getValue() != null).collect(Collectors.toMap(JobParameter::getName, p -> {
        if (justValues) {
          return p.getValue();
        }

        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("values", p.getValue());
        toReturn.put("type", p.getParameterType());

        return toReturn;
      }));
    };

    // A flow is recognised by type FLOW with no algorithm name and no version. Each node is keyed
    // as "algorithmId_version_nodeId", for example "sum_<version>_3", and always uses the full
    // values-and-type form whatever valuesOnly says.
    if (null == configurator.getAlgorithmName()
        && null == configurator.getAlgorithmVersionId()
        && configurator.getConfiguratorType() == AlgorithmConfigurator.ConfiguratorType.FLOW) {
      FlowAlgorithmConfigurator flowConfig = FlowAlgorithmConfigurator.class.cast(configurator);
      Flow flow = flowConfig.getFlow();

      Map<String, Object> parameters = new HashMap<>();

      for (FlowNode node : flow.getNodes()) {
        Map<String, Object> nodeParameter = new HashMap<>();
        SimpleAlgorithmConfigurator algorithmConfigurator =
            (SimpleAlgorithmConfigurator) node.getAlgorithmConfigurator();

        nodeParameter.put("flowNodeId", node.getId());
        nodeParameter.put("version", node.getAlgorithmVersionId().toString());
        nodeParameter.put("id", algorithmConfigurator.getAlgorithmId());
        nodeParameter.put("name", node.getAlgorithmName());
        nodeParameter.put("parameters", parameterFn.apply(algorithmConfigurator, false));
        parameters.put(algorithmConfigurator.getAlgorithmId() + "_"
            + node.getAlgorithmVersionId() + "_" + node.getId(), nodeParameter);
      }

      return parameters;
    }

    // Every other configurator is treated as a simple one, and only this path honours valuesOnly.
    SimpleAlgorithmConfigurator simpleConfig = SimpleAlgorithmConfigurator.class.cast(configurator);
    return parameterFn.apply(simpleConfig, valuesOnly);
  }

  @Override
  public StringBuffer getLogFile(String jobId, String fileName) {
    CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;
    Job job = this.getJobDAO().findJobById(jobId);
    if (job == null) {
      throw new InternalServiceException("getLogFile.job.not.found");
    }
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    CommandInfo cmdInfo = null;
    try {
      if (fileName != null) {
        // Both paths are normalised before the prefix test. A name like "../x" under
        // "/repo/p1/logs" resolves to "/repo/p1/x", fails the test and returns null; an absolute
        // name resolves to itself and must still lie inside the log directory.
        Path logDir = Paths.get(this.getLogDir(jobId)).toAbsolutePath().normalize();
        Path logFilePath = logDir.resolve(fileName).normalize();
        if (!logFilePath.startsWith(logDir)) {
          return null;
        }
        return readFile(logFilePath.toString());
      } else {
        // Without a file name, the job's standard output files are read from the project and
        // joined together.
        cmdInfo = commandService.getCommandInfo(projectId, job.getJobId());
        Set<FileURLValue> files = cmdInfo.getConfigurator().getStandardOutputFiles();
        return logOutputFile(files, projectId);
      }
    } catch (IOException e) {
      // An I/O failure is printed and the method returns null.
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A missing file gives an empty buffer. Lines are rewritten with println, so the original line
   * terminators become the platform separator; an IOException is printed, and the lines read so
   * far are still returned.
   */
  private StringBuffer readFile(String filePath) {
    StringWriter sw = new StringWriter();
    try (PrintWriter printWriter = new PrintWriter(sw)) {
      Path logFilePath = Paths.get(filePath);
      if (Files.exists(logFilePath)) {
        try (BufferedReader bufferedReader = Files.newBufferedReader(logFilePath)) {
          for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            printWriter.println(line);
          }
        }
        printWriter.flush();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sw.getBuffer();
  }

  @SuppressWarnings("resource")
  private StringBuffer logOutputFile(Set<FileURLValue> stdOutputFiles, Object projectId) {
    ProjectServiceInterface projectService = ClientRemoteLocator.projectService;

    StringWriter sw = new StringWriter();
    PrintWriter printWriter = new PrintWriter(sw);
    for (FileURLValue stdOutputFile : stdOutputFiles) {
      String[] stdOutputFilePath = stdOutputFile.getPathAsArray();
      InputStream inputStream = null;
      try {
        if (stdOutputFiles.size() > 1) {
          printWriter.printf("\n---- %s ----\n", stdOutputFilePath[stdOutputFilePath.length - 1]);
        }
        if (projectService.existsFile(projectId, stdOutputFilePath)) {
          ClientProjectFile file = projectService.getChild(projectId, stdOutputFilePath);
          inputStream = file.getInputStream();
          // InputStreamReader without a charset decodes with the platform default charset.
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
          for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            printWriter.println(line);
          }
          printWriter.flush();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Closing the PrintWriter leaves the StringWriter buffer readable.
    printWriter.close();

    return sw.getBuffer();
  }

  @Override
  public void addJobMonitorListener(JobMonitorListener listener) {
    // Listeners are held by the shared monitor, which forwards the command status events it
    // receives.
    this.jobInfoMonitor.addJobMonitorListener(listener);
  }

  @Override
  public void removeJobMonitorListener(JobMonitorListener listener) {
    this.jobInfoMonitor.removeJobMonitorListener(listener);
  }

  @Override
  public ByteBuffer getFlowRaw(String jobId) {
    // The job and configurator lookup mirrors getJobParameters, including its message keys.
    CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;
    Job job = this.getJobDAO().findJobById(jobId);
    if (job == null) {
      throw new InternalServiceException("getJobParameters.job.not.found");
    }
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    CommandInfo cmdInfo = null;
    AlgorithmConfigurator configurator = null;
    try {
      cmdInfo = commandService.getCommandInfo(projectId, job.getJobId());
      if (cmdInfo == null) {
        throw new InternalServiceException("getJobParameters.job.not.found");
      }
      configurator = cmdInfo.getConfigurator();
      if (configurator == null) {
        throw new InternalServiceException("getJobParameters.config.error");
      }
    } catch (RemoteException e) {
      throw new InternalServiceException("getJobParameters.config.error");
    }

    // Only FLOW configurators are serialised. ByteBuffer.wrap shares the byte array without
    // copying it.
    if (configurator.getConfiguratorType() == AlgorithmConfigurator.ConfiguratorType.FLOW) {
      FlowAlgorithmConfigurator flowConf = FlowAlgorithmConfigurator.class.cast(configurator);
      FlowAlgorithmConfigurationSerializer serializer = new FlowAlgorithmConfigurationSerializer();
      try (ByteArrayOutputStream serializerOutput = new ByteArrayOutputStream()) {
        serializer.write(flowConf, serializerOutput);
        byte[] configuratorData = serializerOutput.toByteArray();
        return ByteBuffer.wrap(configuratorData);
      } catch (AlgorithmConfigurationSerializerException | IOException e) {
        throw new InternalServiceException("getFlowRaw.read.raw.error");
      }
    }

    // Any non-flow configurator is rejected with IllegalArgumentException instead of
    // InternalServiceException.
    throw new IllegalArgumentException("getFlowRaw.flow.error");
  }

}
