// Stand-in for the Crashlytics crash-reporting kit, which no registry serves: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static void setString(String key, String value) {
    }
}
