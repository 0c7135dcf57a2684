/*
 * Converts internal command, flow and algorithm configuration objects into job API types, and
 * wraps a CommandInfo as an ICommandInfo. createFlowFromConfig builds one Algorithm per flow node
 * through createAlgorithmFromConfig, which maps each simple parameter through
 * convertFromZalvoZaParameter. It then attaches the serialized flow configuration as raw bytes.
 * getExitStatusFromInfo and the returned ICommandInfo translate status and finalization enums with
 * switch statements, and all methods are static and keep no state.
 */
package zalvoza.rest.adapter.job.v1.util;

import br.pucrio.tecgraf.soma.job.Algorithm;
import br.pucrio.tecgraf.soma.job.AlgorithmParameter;
import br.pucrio.tecgraf.soma.job.ExitStatus;
import br.pucrio.tecgraf.soma.job.Flow;

import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.ExtendedCommandFinalizationInfo;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.flows.configurator.FlowAlgorithmConfigurator;
import zalvoza.logic.algorithms.flows.configurator.Node;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleParameter;
import zalvoza.logic.algorithms.serializer.FlowAlgorithmConfigurationSerializer;
import zalvoza.logic.algorithms.serializer.exception.AlgorithmConfigurationSerializerException;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Converts ZalvoZa command and algorithm types into the job API types.
 */
public class ZalvoZaCommandUtil {

  /**
   * The parameter's name becomes the API parameter id, and its value is carried only in its text
   * form.
   */
  public static AlgorithmParameter convertFromZalvoZaParameter(
      SimpleParameter<?> p) {
    AlgorithmParameter param = new AlgorithmParameter();
    param.setParameterId(p.getName());
    param.setLabel(p.getLabel());
    param.setType(p.getType());
    param.setValue(p.getValueAsText());
    return param;
  }

  /**
   * Cria uma instancia Flow para o
   * conf.{@link FlowAlgorithmConfigurator} informado.
   *
   * @param flowConf {@link FlowAlgorithmConfigurator} a ser exportado.
   *
   * @return Flow criado.
   */
  public static Flow createFlowFromConfig(FlowAlgorithmConfigurator flowConf) {

    Flow flow = new Flow();

    // A null id, version or name becomes an empty string, so the Flow never receives null for
    // these three fields.
    if (flowConf.getAlgorithmId() != null) {
      flow.setFlowId(flowConf.getAlgorithmId());
    } else {
      flow.setFlowId("");
    }

    if (flowConf.getAlgorithmVersion() != null) {
      flow.setFlowVersion(flowConf.getAlgorithmVersion().toString());
    } else {
      flow.setFlowVersion("");
    }

    if (flowConf.getAlgorithmName() != null) {
      flow.setFlowName(flowConf.getAlgorithmName());
    } else {
      flow.setFlowName("");
    }

    List<Algorithm> algorithms = new ArrayList<>();
    // Nodes are converted in the order getNodes returns them. Each node's configurator must be a
    // SimpleAlgorithmConfigurator, because createAlgorithmFromConfig casts it.
    for (Node node : flowConf.getNodes()) {
      algorithms.add(createAlgorithmFromConfig(node.getConfigurator()));
    }
    flow.setAlgorithms(algorithms);

    FlowAlgorithmConfigurationSerializer serializer =
        new FlowAlgorithmConfigurationSerializer();

    // The serializer writes the whole flow configuration into memory, and the resulting array is
    // wrapped as the flow's raw payload. If serialization throws, the stack trace is printed and
    // setRaw is never called, so the flow is still returned with its id, names and algorithms but
    // no raw data.
    try (ByteArrayOutputStream serializerOutput =
        new ByteArrayOutputStream()) {
      serializer.write(flowConf, serializerOutput);

      byte[] configuratorData = serializerOutput.toByteArray();
      flow.setRaw(ByteBuffer.wrap(configuratorData));
    } catch (AlgorithmConfigurationSerializerException | IOException e) {
      e.printStackTrace();
    }

    return flow;
  }

  /**
   * Cria uma instancia Algorithm para o
   * conf.{@link AlgorithmConfigurator} informado.
   *
   * @param algoConf {@link AlgorithmConfigurator} a ser exportado.
   *
   * @return Algorithm criado.
   */
  public static Algorithm createAlgorithmFromConfig(AlgorithmConfigurator algoConf
  ) {
    Algorithm algorithm = new Algorithm();
    algorithm.setAlgorithmId(algoConf.getAlgorithmId());
    // There is no null guard here, unlike the flow fields: the version must be non-null or
    // toString throws NullPointerException.
    algorithm.setAlgorithmVersion(algoConf.getAlgorithmVersion().toString());
    algorithm.setAlgorithmName(algoConf.getAlgorithmName());
    // The cast requires algoConf to be a SimpleAlgorithmConfigurator; any other configurator type
    // throws ClassCastException. Parameters keep the order of getSimpleParameters.
    List<AlgorithmParameter> params = ((SimpleAlgorithmConfigurator) algoConf)
      .getSimpleParameters()
      .stream()
      .map(ZalvoZaCommandUtil::convertFromZalvoZaParameter)
      .collect(Collectors.toList());
    algorithm.setParameters(params);

    return algorithm;
  }

  /**
   * Converte de CommandFinalizationInfo para o ExitStatus da API
   * @param finalizationInfo Informação de finalização do ZalvoZa
   * @return Status de saída passível de ser entendido pela API
   */
  public static ExitStatus getExitStatusFromInfo(
    CommandFinalizationInfo finalizationInfo) {
    // Failures are refined by their cause, for example FAILED with cause SGA_IS_NOT_AVAILABLE
    // yields NO_MACHINE_AVAILABLE; causes not listed fall to UNDEFINED.
    switch (finalizationInfo.getFinalizationType()) {
      case FAILED:
        switch (finalizationInfo.getFailureCause()) {
          case UNKNOWN:
            return ExitStatus.UNKNOWN;

          case COMMAND_IDENTIFIER_NOT_FOUND:
            return ExitStatus.COMMAND_IDENTIFIER_NOT_FOUND;

          case NO_SGA_AVAILABLE_TO_ROOT_COMMAND:
          case SGA_IS_NOT_AVAILABLE:
            return ExitStatus.NO_MACHINE_AVAILABLE;

          case SGA_EXECUTION_ERROR:
            return ExitStatus.UNEXPECTED_MACHINE_ERROR;

          case FAILED_SETUP_EXECUTION_ENVIRONMENT:
            return ExitStatus.FAILED_SETUP_EXECUTION_ENVIRONMENT;

          case PROJECT_NOT_FOUND:
            return ExitStatus.PROJECT_NOT_FOUND;

          case USER_WITHOUT_PERMISSION_FOR_EXECUTION:
            return ExitStatus.NO_PERMISSION;

          default:
            return ExitStatus.UNDEFINED;
        }

      case KILLED:
      case LOST:
      case SUCCESS:
        // Relies on ExitStatus declaring constants with the same names, since valueOf throws
        // IllegalArgumentException for a name it lacks.
        return ExitStatus.valueOf(finalizationInfo.getFinalizationType().name());

      // END does not count as success here; it is reported as UNKNOWN together with NO_EXIT_CODE
      // and UNKNOWN.
      case END:
      case NO_EXIT_CODE:
      case UNKNOWN:
        return ExitStatus.UNKNOWN;

      case EXECUTION_ERROR:
        return ExitStatus.EXECUTION_ERROR;

      default:
        return ExitStatus.UNDEFINED;
    }
  }

  /**
   * Cria aderência da interface
   *
   * @param command CommandInfo.
   * @return ICommandInfo.
   */
  public static ICommandInfo buildIcommandInfo(CommandInfo command) {
    // Each getter reads command when it is called rather than copying values when the object is
    // built.
    return new ICommandInfo() {

      @Override
      public String getCommandId() {
        return command.getId();
      }

      public String getDescription() {
        return command.getDescription();
      }

      @Override
      public String getProjectId() {
        // The project id must be a String or null; any other type throws ClassCastException.
        return (String) command.getProjectId();
      }

      @Override
      public CommandStatus getStatus() {
        switch (command.getStatus()) {
          case DOWNLOADING:
            return CommandStatus.DOWNLOADING;

          case EXECUTING:
            return CommandStatus.EXECUTING;

          case FINISHED:
            return CommandStatus.FINISHED;

          case INIT:
            return CommandStatus.INIT;

          case SCHEDULED:
            // Submission attempts separate a first schedule from a retry: 1 attempt gives
            // SCHEDULED, 2 or more give RESCHEDULED.
            if (command.getSubmissionAttempts() > 1) {
              return CommandStatus.RESCHEDULED;
            }
            return CommandStatus.SCHEDULED;

          case SYSTEM_FAILURE:
            return CommandStatus.SYSTEM_FAILURE;

          case UPLOADING:
            return CommandStatus.UPLOADING;

          default:
            throw new IllegalArgumentException(
              "Tipo do evento inválido: " + command.getStatus());
        }
      }

      // Finalization info must be present or this throws NullPointerException. The mapping differs
      // from getExitStatusFromInfo: FAILED becomes INIT_FAILURE, END becomes COMPLETED, and
      // UNKNOWN throws.
      public FinalizationType getFinalizationType() {
        CommandFinalizationInfo finalizationInfo = command
          .getFinalizationInfo();
        CommandFinalizationType type = finalizationInfo.getFinalizationType();
        switch (type) {
          case SUCCESS:
            return FinalizationType.SUCCESS;

          case LOST:
            return FinalizationType.LOST;

          case EXECUTION_ERROR:
            return FinalizationType.ERROR;

          case KILLED:
            return FinalizationType.KILLED;

          case FAILED:
            return FinalizationType.INIT_FAILURE;

          case NO_EXIT_CODE:
            return FinalizationType.NO_CODE;

          case END:
            return FinalizationType.COMPLETED;

          default:
            throw new IllegalArgumentException(
              "Tipo do evento inválido: " + type);
        }
      }

      public Integer getExitCode() {
        CommandFinalizationInfo finalizationInfo = command
          .getFinalizationInfo();
        // The exit code is passed through unchanged and may be null.
        return finalizationInfo.getExitCode();
      }

      @Override
      public Integer getGuiltyNodeId() {
        CommandFinalizationInfo finalizationInfo = command
          .getFinalizationInfo();
        CommandFinalizationInfo.FinalizationInfoType infoType =
          finalizationInfo.getInfoType();
        // Only EXTENDED info carries a guilty node id; the cast assumes such info is an
        // ExtendedCommandFinalizationInfo, and every other info type yields null.
        if (infoType
          .equals(CommandFinalizationInfo.FinalizationInfoType.EXTENDED)) {
          ExtendedCommandFinalizationInfo extendedInfo =
            (ExtendedCommandFinalizationInfo) finalizationInfo;
          return extendedInfo.getGuiltyNodeId();
        }
        return null;
      }
    };
  }

}
