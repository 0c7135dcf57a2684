// Stand-in of the hosting server (not available): the user on whose behalf the calling thread acts.
package zalvoza.server;

import zalvoza.logic.User;
import zalvoza.server.services.administrationservice.AdministrationService;

public class Service {

  private static final ThreadLocal<String> USER_ID = new ThreadLocal<>();

  public static void setUserId(String userId) {
    USER_ID.set(userId);
  }

  public static User getUser() {
    return AdministrationService.getInstance().getUser(USER_ID.get());
  }
}
