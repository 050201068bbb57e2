/* Stand-in for the Facebook SDK's ShareContent (the real SDK is not served here): the common
 * type of ShareLinkContent and SharePhotoContent that ShareDialog takes. */
package com.facebook.share.model;

public abstract class ShareContent {
}
