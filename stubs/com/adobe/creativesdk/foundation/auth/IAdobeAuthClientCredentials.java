// Stand-in for the Adobe Creative SDK's client credentials interface (the SDK is not served by a registry).
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {

    String getClientID();

    String getClientSecret();

    String getRedirectURI();

    String[] getAdditionalScopesList();
}
