/* Stand-in for the Facebook SDK's Sharer (the real SDK is not served here): only its Result,
 * what a successful share hands to FacebookCallback.onSuccess. */
package com.facebook.share;

public interface Sharer {

    final class Result {
        public Result() {
        }
    }
}
