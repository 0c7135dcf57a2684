/*
 * Builds the shared test world: a temporary server root holding users alice and bob, published as
 * the zalvoza.server.root system property. Helpers make project folders, simple and flow algorithm
 * configurators, and commands saved in a chosen status. The static block runs before any helper,
 * so the property is set before adapter() builds an adapter. project() and command() draw numbers
 * from one counter, so their ids never repeat within a run. store() and finish() change the given
 * CommandInfo and save it again through CommandPersistenceService.
 */
package zalvoza.rest.adapter.job.v1;

import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.Priority;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.flows.Flow;
import zalvoza.logic.algorithms.flows.FlowNode;
import zalvoza.logic.algorithms.flows.configurator.FlowAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleParameter;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import ibase.common.v2.ServiceAdapter;
import ibase.rest.api.job.v2.adapter.JobsServiceAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server stand-in's folder for the tests (users alice and bob), its projects and commands.
 */
final class ServerFixture {

  /**
   * Fixed for the whole JVM run, and nothing here clears it, so projects and commands from earlier
   * tests stay under it.
   */
  static final Path ROOT;
  /**
   * Shared by project() and command(), so each project and command number is distinct across tests
   * and threads.
   */
  private static final AtomicInteger COUNT = new AtomicInteger();

  static {
    try {
      ROOT = Files.createTempDirectory("zalvoza-server");
      Files.writeString(ROOT.resolve("users.properties"), "alice=Alice\nbob=Bob\n");
    } catch (IOException e) {
      // A static initializer cannot throw a checked IOException, so it is wrapped; the class then
      // fails to initialize and every test that uses it errors.
      throw new UncheckedIOException(e);
    }
    // Published only after the folder and users file exist.
    System.setProperty("zalvoza.server.root", ROOT.toString());
  }

  /** The adapter the host loads, serving a request of the given user. */
  static JobsServiceAdapter adapter(String user) {
    // The user is held per thread, so it applies to the calls this test makes on its own thread.
    ServiceAdapter.setCurrentUser(user);
    return new JobsServiceAdapterFactory().provide();
  }

  /** Makes a new project folder of the owner and returns its id. */
  static String project(String owner) throws IOException {
    // For example, the third number drawn, taken by alice, gives "alice/p3"; command() later
    // recovers the owner from the text before the slash.
    String projectId = owner + "/p" + COUNT.incrementAndGet();
    Files.createDirectories(ROOT.resolve("projects").resolve(projectId));
    return projectId;
  }

  static SimpleAlgorithmConfigurator algorithm(String id, SimpleParameter<?>... parameters) {
    // For example, algorithm("sum") passes "sum", "sum name" and "1.0" with the given parameters.
    return new SimpleAlgorithmConfigurator(id, id + " name", "1.0", List.of(parameters));
  }

  /** A flow of the given algorithms, nodes 1, 2, ..., with neither name nor version. */
  static FlowAlgorithmConfigurator flow(AlgorithmConfigurator... algorithms) {
    List<FlowNode> nodes = new ArrayList<>();
    for (AlgorithmConfigurator algorithm : algorithms) {
      // Node ids follow argument order starting at 1, because each id is the list size before
      // adding plus one.
      nodes.add(new FlowNode(nodes.size() + 1, algorithm));
    }
    return new FlowAlgorithmConfigurator(null, null, null, new Flow(nodes));
  }

  /** Stores a new SCHEDULED command of the project's owner, then stores it in the given status. */
  static CommandInfo command(String projectId, AlgorithmConfigurator configurator,
                             CommandStatus status) {
    CommandSubmission submission = new CommandSubmission(configurator, projectId);
    submission.setPriority(Priority.NORMAL);
    // Takes the text before the first slash, so "bob/p4" gives owner bob; a project id without a
    // slash would make the whole id the owner.
    String owner = projectId.split("/")[0];
    String kind = configurator instanceof FlowAlgorithmConfigurator ? "@FLOW." : "@";
    CommandInfo command = new CommandInfo(owner + kind + COUNT.incrementAndGet(), owner, submission);
    // Saved once as built; any status other than SCHEDULED is then set and saved a second time by
    // store().
    CommandPersistenceService.getInstance().saveCommandInfo(command);
    if (status != CommandStatus.SCHEDULED) {
      store(command, status);
    }
    return command;
  }

  static void store(CommandInfo command, CommandStatus status) {
    command.setStatus(status);
    CommandPersistenceService.getInstance().saveCommandInfo(command);
  }

  /**
   * The finalization is set before store() saves, so the saved FINISHED record carries how the
   * command ended.
   */
  static void finish(CommandInfo command, CommandFinalizationInfo finalization) {
    command.setFinalizationInfo(finalization);
    store(command, CommandStatus.FINISHED);
  }
}
