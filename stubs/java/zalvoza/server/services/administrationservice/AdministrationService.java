// Stand-in of the hosting server (not available): users come from users.properties (id=name) in
// the folder named by the system property zalvoza.server.root.
package zalvoza.server.services.administrationservice;

import zalvoza.exception.ZalvoZaRuntimeException;
import zalvoza.logic.User;
import zalvoza.remote.AdministrationServiceInterface;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

public class AdministrationService implements AdministrationServiceInterface {

  private static final AdministrationService INSTANCE = new AdministrationService();
  private Locale locale = Locale.getDefault();

  public static AdministrationService getInstance() {
    return INSTANCE;
  }

  @Override
  public Locale getCurrentLocale() {
    return locale;
  }

  @Override
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  @Override
  public List<User> getAllUsers() {
    Properties users = readUsers();
    return users.stringPropertyNames().stream().sorted()
        .map(id -> new User(id, users.getProperty(id)))
        .collect(Collectors.toList());
  }

  public User getUser(Object userId) {
    String name = readUsers().getProperty(String.valueOf(userId));
    return name == null ? null : new User(userId, name);
  }

  private Properties readUsers() {
    try (Reader reader = Files.newBufferedReader(
        Paths.get(System.getProperty("zalvoza.server.root"), "users.properties"))) {
      Properties users = new Properties();
      users.load(reader);
      return users;
    } catch (IOException e) {
      throw new ZalvoZaRuntimeException(e);
    }
  }
}
