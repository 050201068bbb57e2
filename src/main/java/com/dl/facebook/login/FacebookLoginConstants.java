/*
 * Holds one key string: FLAG_LOGIN_ followed by a platform name.
 */
package com.dl.facebook.login;

import com.dl.core.model.Platform;

public class FacebookLoginConstants {

    public static final String SP_FLAG_LOGIN ="FLAG_LOGIN_"+ Platform.FB.getPlatformName();

}
