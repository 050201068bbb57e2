/*
 * Holds integer resource identifiers for string resources: notification channel ids and labels,
 * and Firebase and Google service settings such as the app id, API keys, sender id, database URL,
 * storage bucket and project id. The private constructor stops instantiation.
 */
package com.dl.firebase;

public final class R$string {

    public static final int default_notification_channel_id = 2131624021;

    public static final int default_web_client_id = 2131624022;

    public static final int fcm_fallback_notification_channel_label = 2131624034;

    public static final int firebase_database_url = 2131624035;

    public static final int gcm_defaultSenderId = 2131624037;

    public static final int google_api_key = 2131624038;

    public static final int google_app_id = 2131624039;

    public static final int google_crash_reporting_api_key = 2131624040;

    public static final int google_storage_bucket = 2131624041;

    public static final int project_id = 2131624050;

    private R$string() {
    }
}
