// Stand-in for Google's User Messaging Platform, which no registry here serves: what a consent
// request tells of the user, which the stand-in's consent does not depend on.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
