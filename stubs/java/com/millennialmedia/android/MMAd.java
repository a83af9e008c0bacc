/*
 * Stand-in for com.millennialmedia.android.MMAd (Millennial Media ad SDK, not served here): the ad
 * type the listener callbacks receive; the app calls nothing on it.
 */
package com.millennialmedia.android;

public interface MMAd {
}
