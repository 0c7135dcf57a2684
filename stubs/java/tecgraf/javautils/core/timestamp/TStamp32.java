// Stand-in of a time stamp library (not served): the creation time, in base 36, and a counter
// that makes each instance's text unique.
package tecgraf.javautils.core.timestamp;

import java.util.concurrent.atomic.AtomicInteger;

public class TStamp32 {

  private static final AtomicInteger COUNTER = new AtomicInteger();
  private final String text =
      Long.toString(System.currentTimeMillis(), 36) + "." + COUNTER.incrementAndGet();

  @Override
  public String toString() {
    return text;
  }
}
