// Stand-in for Firebase Dynamic Links' DynamicLink (not served): its Builder makes a short link
// locally as prefix + "/" + the first 10 chars of URL-safe Base64 of SHA-256 of the long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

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

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String prefix = domainUriPrefix == null ? "" : domainUriPrefix.trim();
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            if (prefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Missing domain uri prefix"));
            }
            String longLink = link == null ? "" : link.toString();
            if (longLink.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Missing link"));
            }
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest(longLink.getBytes(StandardCharsets.UTF_8));
                String code = Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 10);
                return Tasks.forResult(new ShortDynamicLink(Uri.parse(prefix + "/" + code)));
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }
}
