// Stand-in of the jobs REST service (not available): finds the DAO factories through
// java.util.ServiceLoader and keeps the user of the request being served, which the host sets.
package ibase.common.v2;

import java.util.ServiceLoader;

public class ServiceAdapter {

  private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

  public static <T> T getDAOFactory(Class<T> factoryType) {
    return ServiceLoader.load(factoryType).findFirst().orElse(null);
  }

  public static String getCurrentUser() {
    return CURRENT_USER.get();
  }

  public static void setCurrentUser(String userId) {
    CURRENT_USER.set(userId);
  }
}
