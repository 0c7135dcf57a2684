// Stand-in of the hosting server (not available): its administration service, as clients see it.
package zalvoza.remote;

import zalvoza.logic.User;

import java.util.List;
import java.util.Locale;

public interface AdministrationServiceInterface {

  Locale getCurrentLocale();

  void setLocale(Locale locale);

  List<User> getAllUsers();
}
