package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Dynamic Links' link. The long link is built from its parts on the link
 * domain (link, apn, ibi); the short link is the domain with a hash of the long link, made here
 * instead of by the link service.
 */
public class DynamicLink {
    private final Uri mUri;

    private DynamicLink(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static class Builder {
        private Uri mLink;
        private String mDomain;
        private AndroidParameters mAndroidParameters;
        private IosParameters mIosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            mIosParameters = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(mDomain).path("/")
                    .appendQueryParameter("link", String.valueOf(mLink));
            if (mAndroidParameters != null) {
                builder.appendQueryParameter("apn", mAndroidParameters.mPackageName);
            }
            if (mIosParameters != null) {
                builder.appendQueryParameter("ibi", mIosParameters.mBundleId);
            }
            return new DynamicLink(builder.build());
        }

        /**
         * The task is already complete and never fails, unlike Firebase, which asks its link
         * service for the short link and can fail.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri shortLink = new Uri.Builder().scheme("https").authority(mDomain)
                    .path(Integer.toHexString(buildDynamicLink().getUri().toString().hashCode())).build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static class AndroidParameters {
        private final String mPackageName;

        private AndroidParameters(String packageName) {
            mPackageName = packageName;
        }

        public static class Builder {
            private final String mPackageName;

            public Builder(String packageName) {
                mPackageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(mPackageName);
            }
        }
    }

    public static class IosParameters {
        private final String mBundleId;

        private IosParameters(String bundleId) {
            mBundleId = bundleId;
        }

        public static class Builder {
            private final String mBundleId;

            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(mBundleId);
            }
        }
    }
}
