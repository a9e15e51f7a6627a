// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links, not served
// here): its Builder composes the long link
//   <domain prefix>/?link=<URL-encoded deep link>&apn=<package>&amv=<minimum version>
// and answers it as the short link (there is no shortening service).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * In this stub buildShortDynamicLink composes the long link locally and returns it as the short
 * link, unlike Firebase, which asks its service to shorten the link; a missing prefix or link
 * fails the returned Task.
 */
public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Fails (Task exception) when no domain prefix or no link was set. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                return Tasks.forResult(new ShortDynamicLink(buildLongLink()));
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
        }

        private Uri buildLongLink() {
            if (domainUriPrefix == null || domainUriPrefix.trim().isEmpty())
                throw new IllegalArgumentException("No domain Uri prefix set");
            if (link == null || link.toString().isEmpty())
                throw new IllegalArgumentException("No link set");
            String prefix = domainUriPrefix.trim();
            if (!prefix.contains("://"))
                prefix = "https://" + prefix;
            while (prefix.endsWith("/"))
                prefix = prefix.substring(0, prefix.length() - 1);
            StringBuilder sb = new StringBuilder(prefix).append("/?link=").append(encode(link.toString()));
            if (androidParameters != null && androidParameters.packageName != null
                    && !androidParameters.packageName.isEmpty()) {
                sb.append("&apn=").append(encode(androidParameters.packageName));
                if (androidParameters.minimumVersion > 0)
                    sb.append("&amv=").append(androidParameters.minimumVersion);
            }
            return Uri.parse(sb.toString());
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            /**
             * Only this constructor is in this stub; Firebase also has a no-argument Builder that
             * uses the app's own package name.
             */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
