package zalvoza.rest.adapter.job.v1;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleAlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.SimpleParameter;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.server.Service;

import ibase.common.v2.ServiceUtil;
import ibase.exception.v2.InternalServiceException;
import ibase.rest.model.job.v2.JobTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Valida o modelo de um job e monta o que é submetido ao escalonador:
 * o configurador do algoritmo e o projeto onde ele executa.
 */
public class JobTemplateValidator {

  private final String projectId;
  private final AlgorithmConfigurator algorithmConfigurator;

  /**
   * Construtor. A submissão é feita em nome do usuário, que passa a ser
   * o usuário da thread no servidor.
   *
   * @param userId o usuário que submete o job.
   * @param jobTemplate o modelo do job.
   * @param locale o locale das mensagens de erro.
   * @throws InternalServiceException se o projeto não for do usuário ou
   *         se faltar o algoritmo ou a sua versão.
   */
  public JobTemplateValidator(String userId, JobTemplate jobTemplate, Locale locale) {
    // The bundle is loaded with this class's loader and the caller's locale.
    ServiceUtil.Translator translator = ServiceUtil.getTranslator(ResourceBundle.getBundle(
        ZalvoZaJobsServiceAdapter.RESOURCE_BUNDLE, locale, getClass().getClassLoader()));

    String base64ProjectId = jobTemplate.getProjectId();
    // The template carries the Base64 id, and projects are compared by the decoded id. A null id
    // matches no project and ends in the not-found error.
    this.projectId = base64ProjectId == null ? null : ServiceUtil.decodeFromBase64(base64ProjectId);
    boolean userProject = ClientRemoteLocator.projectService.getProjectsFromUser(userId).stream()
        .anyMatch(project -> project.getProjectId().equals(this.projectId));
    if (!userProject) {
      // The message shows the id as the client sent it, in Base64.
      throw new InternalServiceException(
          translator.message("runJob.project.not.found.error", base64ProjectId, userId));
    }

    String algorithmId = jobTemplate.getAlgorithmId();
    String algorithmVersion = jobTemplate.getAlgorithmVersion();
    // The algorithm is checked only after ownership, so an unknown project is reported first.
    if (algorithmId == null || algorithmVersion == null) {
      throw new InternalServiceException(translator.message("runJob.algorithm.missing.error"));
    }

    List<SimpleParameter<?>> parameters = new ArrayList<>();
    Map<String, Object> args = jobTemplate.getArgs();
    if (args != null) {
      // Each argument becomes a parameter whose id and label are its key. Its type is the value's
      // simple class name, so Integer 7 gives "Integer". A null value gets a null type.
      args.forEach((name, value) -> parameters.add(new SimpleParameter<>(name, name,
          value == null ? null : value.getClass().getSimpleName(), value)));
    }
    this.algorithmConfigurator =
        new SimpleAlgorithmConfigurator(algorithmId, algorithmId, algorithmVersion, parameters);

    // The thread user is set only once every check has passed, so a rejected template leaves the
    // thread user unchanged.
    Service.setUserId(userId);
  }

  public AlgorithmConfigurator getAlgorithmConfigurator() {
    return algorithmConfigurator;
  }

  public String getProjectId() {
    return projectId;
  }
}
