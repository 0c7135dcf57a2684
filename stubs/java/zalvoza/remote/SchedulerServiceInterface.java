// Stand-in of the hosting server (not available): its scheduler, as clients see it.
package zalvoza.remote;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandSubmission;

import java.util.Set;

public interface SchedulerServiceInterface {

  Set<CommandInfo> submitCommand(CommandSubmission submission);
}
