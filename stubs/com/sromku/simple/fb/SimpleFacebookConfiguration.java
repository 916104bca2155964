// Stand-in for simple-fb's SimpleFacebookConfiguration (simple-fb is not served by a registry).
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {

    private final String appId;
    private final String namespace;
    private final List<Permission> permissions;
    private final boolean allAtOnce;
    private final DefaultAudience defaultAudience;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
        allAtOnce = builder.allAtOnce;
        defaultAudience = builder.defaultAudience;
    }

    public String getAppId() {
        return appId;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private final List<Permission> permissions = new ArrayList<>();
        private boolean allAtOnce;
        private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            // Every permission goes into one list in this stub, unlike simple-fb, which sorts the
            // given permissions into read and publish permissions by each one's type.
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) {
            this.allAtOnce = allAtOnce;
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
