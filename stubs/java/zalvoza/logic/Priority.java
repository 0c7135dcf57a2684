// Stand-in of the hosting server (not available): command priorities, taken by ordinal.
package zalvoza.logic;

public enum Priority {
  ROOT, HIGH, NORMAL, LOW
}
