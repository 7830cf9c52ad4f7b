/*
 * Holds the binding variable ids; only the reserved _all id, zero, is defined.
 */
package com.bradazo.parent;

public class BR {
  public static final int _all = 0;
}
