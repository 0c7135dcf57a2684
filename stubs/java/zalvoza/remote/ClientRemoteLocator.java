// Stand-in of the hosting server (not available): its services for clients; here, the same
// in-process services the adapter also reaches directly.
package zalvoza.remote;

import zalvoza.server.services.administrationservice.AdministrationService;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import zalvoza.server.services.schedulerservice.SchedulerService;

public class ClientRemoteLocator {

  public static AdministrationServiceInterface administrationService =
      AdministrationService.getInstance();
  public static ProjectServiceInterface projectService = ProjectService.getInstance();
  public static SchedulerServiceInterface schedulerService = SchedulerService.getInstance();
  public static CommandPersistenceServiceInterface commandPersistenceService =
      CommandPersistenceService.getInstance();
}
