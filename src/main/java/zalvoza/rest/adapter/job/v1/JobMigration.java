/*
 * Migrates the stored command records of every project to a Kafka topic as job history events.
 * migrateJobs collects all users' projects on the calling thread. It then hands the rest of the
 * work to one background thread, which reads each project's commands, turns each command into
 * events through createJobHistoryEvent and the event factory, and sends them with a single
 * producer keyed by command id. Errors in a single command or a single project are caught, counted
 * and logged, so the run goes on. The counters live in instance fields, are reset at the start of
 * each migrateJobs call and are printed once all projects are done.
 */
package zalvoza.rest.adapter.job.v1;

import br.pucrio.tecgraf.soma.job.JobFinishedEvent;
import br.pucrio.tecgraf.soma.job.JobHistoryEvent;
import br.pucrio.tecgraf.soma.job.JobScheduledEvent;

import zalvoza.exception.InfoException;
import zalvoza.exception.ServiceFailureException;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.User;
import zalvoza.logic.UserProjectInfo;
import zalvoza.remote.AdministrationServiceInterface;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.remote.ProjectServiceInterface;
import zalvoza.rest.adapter.job.v1.event.JobHistoryEventFactory;
import zalvoza.rest.adapter.job.v1.util.ZalvoZaCommandUtil;
import zalvoza.server.Server;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import ibase.common.NotFoundException;
import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.exception.InvalidParameterException;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Classe responsável por migrar jobs para o kafka.
 */
public class JobMigration {
  private String kafkaServer;

  private String schemaRegistry;

  private String kafkaTopic;

  /**
   * Failure counts keyed by the exception class that catchErrorJob and catchErrorProject record,
   * which is the cause's class whenever the caught exception has a cause.
   */
  private HashMap<Class, Integer> exceptionStatistics;

  /**
   * Number of commands seen for each status across all projects, taken from
   * CommandInfo.getStatus() whether or not the command's events were sent.
   */
  private HashMap<CommandStatus, Integer> statistics;

  /**
   * For each project id, counts by status, holding only the statuses that actually occurred in
   * that project.
   */
  private HashMap<String, HashMap<CommandStatus, Integer>> projectStatisticsByStatus;

  private HashMap<String, Integer> projectStatisticsByError;

  private HashMap<String, Integer> projectStatisticsBySuccess;

  /**
   * Number of commands that produced at least one event; a finished command sends two records but
   * adds only one here.
   */
  private int cmdsProduced;

  public static final String RESOURCE_BUNDLE = "JobMigration";

  public JobMigration(String kafkaServer,
                      String schemaRegistry,
                      String kafkaTopic) {
    this.kafkaServer = kafkaServer;
    this.schemaRegistry = schemaRegistry;
    this.kafkaTopic = kafkaTopic;
  }

  public String getKafkaServer() {
    return this.kafkaServer;
  }

  public String getSchemaRegistry() {
    return this.schemaRegistry;
  }

  public String getKafkaTopic() {
    return this.kafkaTopic;
  }


  /**
   * Passes this class's loader explicitly, so the lookup does not depend on the thread's context
   * class loader, which migrateJobs sets to null before the worker thread is created.
   */
  private ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(RESOURCE_BUNDLE,
        locale, getClass().getClassLoader());
  }

  /**
   * Pre-filling every status with zero lets migrateJobs increment with get + 1 without unboxing
   * null, and lets printStatistics print 0 for statuses never seen.
   */
  private HashMap<CommandStatus, Integer> getEmptyCommandStatusHashMap() {
    HashMap<CommandStatus, Integer> statistics = new HashMap<>();
    for (CommandStatus status : CommandStatus.values()) {
      statistics.put(status, 0);
    }
    return statistics;
  }

  /**
   * Inicializa estatísticas
   */
  private void initializeStatistics() {
    this.statistics = this.getEmptyCommandStatusHashMap();
    this.exceptionStatistics = new HashMap<Class, Integer>();
    this.projectStatisticsByError = new HashMap<>();
    this.projectStatisticsBySuccess = new HashMap<>();
    this.projectStatisticsByStatus = new HashMap<>();
    this.cmdsProduced = 0;
  }

  /**
   * Log com estatísticas ao final do processo.
   */
  private void printStatistics() {
    // Totals are listed for every status in enum order, while the per-project lines list only the
    // statuses that project had; updateStatisticsOfProject creates a project's migrated and error
    // counters together, so neither prints null.
    Server.logInfoMessage("Printing some statistics...");
    for (CommandStatus status : CommandStatus.values()) {
      Server.logInfoMessage("Quantity of commands " +
      status + ": " + this.statistics.get(status));
    }
    Server.logInfoMessage("Quantity of commands produced: "
      +  this.cmdsProduced);
    Server.logInfoMessage("Migration Exceptions...");
    for (Class clazz : this.exceptionStatistics.keySet()) {
      Server.logInfoMessage(clazz.getName() + " : "
        + this.exceptionStatistics.get(clazz));
    }

    Server.logInfoMessage("Migration by Projects:");
    for (String projectId : this.projectStatisticsByStatus.keySet()) {
      Server.logInfoMessage("ProjectID " + projectId + ": ");
      HashMap<CommandStatus, Integer> pstatistics =
          this.projectStatisticsByStatus.get(projectId);
      for (CommandStatus status : pstatistics.keySet()) {
        Server.logInfoMessage("---- Quantity of commands " +
          status + ": " + pstatistics.get(status));
      }
      Server.logInfoMessage("---- Quantity of migrated: " +
          this.projectStatisticsBySuccess.get(projectId));
      Server.logInfoMessage("---- Quantity of errors: " +
          this.projectStatisticsByError.get(projectId));
    }
  }

  /**
   * Abre um Producer para registrar eventos de histórico de comandos
   */
  private Producer<String, JobHistoryEvent> getProducer() {
    // Keys are command ids sent as strings, and values go through the schema-registry serializer
    // found at schema.registry.url. acks=1 waits only for the partition leader, retries=3 resends
    // failed sends, and linger.ms=1 lets records wait up to one millisecond to be batched.
    Properties properties = new Properties();
    // Critical properties configs
    properties.setProperty("bootstrap.servers", this.getKafkaServer());
    properties.setProperty("schema.registry.url", this.getSchemaRegistry());
    // Specific properties
    properties.setProperty("key.serializer", StringSerializer.class.getName());
    properties.setProperty("value.serializer",
        KafkaAvroSerializer.class.getName());
    properties.setProperty("acks", "1");
    properties.setProperty("retries", "3");
    properties.setProperty("linger.ms", "1");
    return new KafkaProducer<String, JobHistoryEvent>(properties);
  }

  /**
   * Cria os eventos de job de acordo com o comando passado por param.
   * Retorna null para comandos ainda em andamento.
   */
  private List<JobHistoryEvent> createJobHistoryEvent(
      CommandInfo commandInfo,
      JobHistoryEventFactory jobHistoryEventFactory) {
    List<JobHistoryEvent> events = new ArrayList<>();
    ICommandInfo icommandInfo =
        ZalvoZaCommandUtil.buildIcommandInfo(commandInfo);
    // The switch reads the status of the ICommandInfo built from the command, not the
    // CommandInfo.getStatus() that migrateJobs counts. A FINISHED command yields its scheduled
    // event before its finished one, so a topic reader sees both stages in order; each event is
    // wrapped with its class's simple name, for example JobScheduledEvent, as the type tag.
    switch (icommandInfo.getStatus()) {
        case SCHEDULED:
          JobScheduledEvent scheduledEvent =
              jobHistoryEventFactory.buildScheduledEvent(icommandInfo,
                  commandInfo);
          events.add(new JobHistoryEvent(scheduledEvent.getClass().
              getSimpleName(), scheduledEvent));
          return events;
        case FINISHED:
          JobScheduledEvent scheduleEvent =
              jobHistoryEventFactory.buildScheduledEvent(icommandInfo,
                  commandInfo);
          JobFinishedEvent finishedEvent =
              jobHistoryEventFactory.buildFinishedEvent(icommandInfo,
                  commandInfo);
          events.add(new JobHistoryEvent(scheduleEvent.getClass().
              getSimpleName(), scheduleEvent));
          events.add(new JobHistoryEvent(finishedEvent.getClass().
              getSimpleName(), finishedEvent));
          return events;
        case UPLOADING:
        case DOWNLOADING:
        case EXECUTING:
        case RESCHEDULED:
        case INIT:
          // sendAllEventsToKafka skips a null list and does not count it as produced, yet
          // migrateJobs still records such a command as a success.
          return null;
        default:
          // Any other status throws here, and the per-command catch in migrateJobs turns that into
          // a logged job error.
          throw new IllegalArgumentException("Unsupported ICommandInfo status");
    }
  }

  /**
   * Trata exceções de job.
   */
  private void catchErrorJob(Exception e,
                             CommandInfo commandInfo) {
    AdministrationServiceInterface administrationService =
        ClientRemoteLocator.administrationService;
    Locale admLocale =
        administrationService.getCurrentLocale();
    // Counting under the cause means a wrapped failure is filed by its inner class; for example,
    // the RuntimeException the factory throws around a RemoteException increments the
    // RemoteException entry.
    Throwable cause = e.getCause() != null ? e.getCause() : e;
    String message = ServiceUtil.
        getTranslator(getBundle(admLocale)).message("migrateJobs.error",
        new String[]{
            commandInfo.getId(), cause.getMessage()});
    // Only a NullPointerException cause gets its stack trace printed; every other cause is
    // reported through the severe log message alone.
    if (cause.getClass().equals(NullPointerException.class)) {
      e.printStackTrace();
    }
    if (!exceptionStatistics.containsKey(cause.getClass())) {
      this.exceptionStatistics.put(cause.getClass(), 1);
    } else {
      this.exceptionStatistics.put(cause.getClass(),
          this.exceptionStatistics.get(cause.getClass()) + 1);
    }
    Server.logSevereMessage(message);
  }

  /**
   * Trata exceções em projetos.
   */
  private void catchErrorProject(Exception ep, String projectId) {
    // Like catchErrorJob, this uses the cause's class and message when there is a cause and the
    // exception's own otherwise, but the logged message names the project instead of a command.
    Class c = ep.getClass();
    String msg = ep.getMessage();
    if (ep.getCause() != null) {
      msg = ep.getCause().getMessage();
      c = ep.getCause().getClass();
    }
    AdministrationServiceInterface administrationService =
      ClientRemoteLocator.administrationService;
    Locale admLocale =
      administrationService.getCurrentLocale();
    String message = ServiceUtil.
      getTranslator(getBundle(admLocale)).message(
        "migrateJobs.commandinfo.error",
        new String[]{projectId, msg});
    if (!this.exceptionStatistics.containsKey(c)) {
      this.exceptionStatistics.put(c, 1);
    } else {
      this.exceptionStatistics.put(c,
          this.exceptionStatistics.get(c) + 1);
    }
    Server.logSevereMessage(message);
  }

  /**
   * Envia todos eventos passados por param para o kafka.
   */
  private void sendAllEventsToKafka(
      List<JobHistoryEvent> jobHistoryEvents,
      Producer<String, JobHistoryEvent> producer,
      CommandInfo commandInfo) {
    // All events of one command share the command id as record key, so Kafka's key-based
    // partitioning puts a command's scheduled and finished events in the same partition, in send
    // order. Exceptions that send throws right away reach the per-command catch in migrateJobs.
    if (jobHistoryEvents != null) {
      for (JobHistoryEvent event: jobHistoryEvents) {
        producer.send(new ProducerRecord<String, JobHistoryEvent>(
            this.getKafkaTopic(), commandInfo.getId(),
            event));
      }
      this.cmdsProduced++;
    }
  }

  /**
   * Atualiza estatísticas de cada projeto migrado.
   */
  private void updateStatisticsOfProject(CommandStatus commandStatus,
                                         String projectId,
                                         boolean success) {
    // Example: the first failed FINISHED command of project P leaves P with {FINISHED=1}, an error
    // count of 1 and a success count of 0, because both counters are created the first time P is
    // seen.
    if (!this.projectStatisticsByStatus.containsKey(projectId)) {
      this.projectStatisticsByStatus.put(projectId,
        new HashMap<CommandStatus, Integer>());
    }
    // Creates the per-project status entry on first sight.
    if (!this.projectStatisticsByStatus.get(projectId).
      containsKey(commandStatus)) {
      this.projectStatisticsByStatus.get(projectId).put(commandStatus, 0);
    }
    this.projectStatisticsByStatus.get(projectId).put(commandStatus,
      this.projectStatisticsByStatus.get(projectId).get(commandStatus) + 1);
    if (!projectStatisticsByError.containsKey(projectId)) {
      this.projectStatisticsByError.put(projectId,
        0);
    }
    if (!projectStatisticsBySuccess.containsKey(projectId)) {
      this.projectStatisticsBySuccess.put(projectId, 0);
    }
    if (success) {
      this.projectStatisticsBySuccess.put(projectId,
          this.projectStatisticsBySuccess.get(projectId) + 1);
    } else {
      this.projectStatisticsByError.put(projectId,
        this.projectStatisticsByError.get(projectId) + 1);
    }

  }

  /**
   * Retorna todos os projetos de todos usuarios.
   */
  private List<UserProjectInfo> getAllProjects() {
    // Projects are gathered user by user, and any failure ends the whole lookup. It is rethrown as
    // a service exception: InfoException becomes InvalidParameterException,
    // ServiceFailureException becomes NotFoundException, and anything else is wrapped in
    // InternalServiceException. Because this runs on the caller's thread, such an error reaches
    // the caller of migrateJobs before any migration starts.
    ProjectServiceInterface projectService =
        ClientRemoteLocator.projectService;
    AdministrationServiceInterface adminService =
        ClientRemoteLocator.administrationService;
    try {
      List<User> users = adminService.getAllUsers();
      List<UserProjectInfo> allProjects = new ArrayList<UserProjectInfo>();
      for (User user : users) {
        allProjects.addAll(projectService.getProjectsFromUser(user.getId()));
      }
      return allProjects;
    } catch (InfoException e) {
      throw new InvalidParameterException(e.getMessage());
    } catch (ServiceFailureException e) {
      throw new NotFoundException(e.getMessage());
    } catch (Throwable e) {
      throw new InternalServiceException(e);
    }
  }


  /**
   * Migra todos jobs para o kafka.
   */
  public void migrateJobs() {
    // The counters are reset here on the caller's thread; the worker thread then updates them and
    // prints them.
    this.initializeStatistics();
    List<UserProjectInfo> allProjects = this.getAllProjects();
    CommandPersistenceService persistence =
        CommandPersistenceService.getInstance();
    // Clears the calling thread's context class loader before the executor creates its worker
    // thread, which inherits it; the Kafka producer is built inside that worker. The caller's
    // loader is given back once the worker exists.
    ClassLoader callerClassLoader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(null);
    // migrateJobs returns at once; work runs on one background thread and results appear only in
    // the log. The executor ends its thread after the run, and the producer is closed, sending
    // what it still holds.
    ExecutorService migrateJobsExecutor = Executors.newSingleThreadExecutor();
    migrateJobsExecutor.execute(() -> {
      // One producer serves every project and command of the run; it is closed only after the loop
      // and before the statistics are printed.
      Producer<String, JobHistoryEvent> producer = this.getProducer();
      for (UserProjectInfo projectInfo: allProjects) {
        String projectId = (String) projectInfo.getProjectId();
        Server.logInfoMessage("Project job migration : " + projectId);
        // This outer catch covers failures in reading a project's commands, so an unreadable
        // project is logged and skipped and the next project is still processed.
        try {
          Set<CommandInfo> commands = persistence.
            getCommandInfos(projectId);
          JobHistoryEventFactory factory = new JobHistoryEventFactory();
          for (CommandInfo command : commands) {
            // Each command is handled on its own: an error while building or sending its events is
            // logged, marks the command as failed, and the loop moves on to the next command.
            boolean success = true;
            try {
              List<JobHistoryEvent> jobHistoryEvents =
                  this.createJobHistoryEvent(command, factory);
              this.sendAllEventsToKafka(jobHistoryEvents, producer, command);
            } catch (Exception e) {
              this.catchErrorJob(e, command);
              success = false;
            } finally {
              // The finally block counts every command, failed or not, under its CommandInfo
              // status in both the global and the per-project counters.
              this.statistics.put(command.getStatus(),
                  this.statistics.get(command.getStatus()) + 1);
              this.updateStatisticsOfProject(command.getStatus(), projectId, success);
            }
          }
        } catch (Exception ep) {
          this.catchErrorProject(ep, projectId);
        }
      }
      producer.close();
      this.printStatistics();
    });
    migrateJobsExecutor.shutdown();
    Thread.currentThread().setContextClassLoader(callerClassLoader);
  }
}
