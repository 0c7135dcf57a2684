// Stand-in of the hosting server (not available): its log, through java.util.logging.
package zalvoza.server;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Server {

  private static final Logger LOGGER = Logger.getLogger("zalvoza.server");

  public static void logSevereMessage(String message) {
    LOGGER.severe(message);
  }

  public static void logSevereMessage(String message, Throwable error) {
    LOGGER.log(Level.SEVERE, message, error);
  }

  public static void logFineMessage(String message) {
    LOGGER.fine(message);
  }

  public static void logInfoMessage(String message) {
    LOGGER.info(message);
  }
}
