/*
 * Holds the generated integer id of the debug_is bool resource.
 */
package com.dl.ironsource;

public final class R$bool {
  private R$bool() {}
  public static final int debug_is = 2130968579;
}
