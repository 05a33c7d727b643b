// Stand-in for the User Messaging Platform (com.google.android.ump, not served here). See UserMessagingPlatform.java.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
