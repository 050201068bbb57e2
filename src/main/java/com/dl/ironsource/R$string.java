/*
 * Holds generated integer ids for the app_name, appkey_admob and appkey_is strings.
 */
package com.dl.ironsource;

public final class R$string {
  private R$string() {}
  public static final int app_name = 2131623968;
  public static final int appkey_admob = 2131623969;
  public static final int appkey_is = 2131623970;
}
