// Stand-in of the hosting server (not available): a user, read from users.properties.
package zalvoza.logic;

public class User {

  private final Object id;
  private final String name;

  public User(Object id, String name) {
    this.id = id;
    this.name = name;
  }

  public Object getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
