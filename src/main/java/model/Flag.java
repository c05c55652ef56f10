/*
 * Mutable holder for a single public enabled switch.
 */
package model;

public class Flag {
  public boolean enabled;

  public Flag (boolean enabled) {
    this.enabled = enabled;
  }
}
