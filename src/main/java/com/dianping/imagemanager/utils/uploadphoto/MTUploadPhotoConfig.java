/*
 * Collects the settings for one MT-channel upload through a builder. The business key and photo
 * name are fixed at construction, the size defaults to the environment's maximum, and the auth
 * setters decide which kind of task the service runs. The fields are package-private so the
 * service reads them directly. build() returns the same object the builder mutates, so later
 * setter calls still change it.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.imagemanager.base.IMUploadEnvironment;

public class MTUploadPhotoConfig {
    String bizKey;
    String photoName;
    UploadToken token;
    UploadTokenParser tokenParser;
    UploadPhotoListener listener;

    String clientId;
    String clientToken;

    String fileName;

    int width;
    int height;

    /**
     * True selects token auth and false selects client id and token, so whichever auth setter runs
     * last decides the mode.
     */
    boolean useTokenAuth = false;

    private MTUploadPhotoConfig() {
    }

    public static class Builder {
        private final MTUploadPhotoConfig config;

        public Builder(String bizKey, String photoName) {
            config = new MTUploadPhotoConfig();
            config.bizKey = bizKey;
            config.photoName = photoName;
            config.width = IMUploadEnvironment.getInstance().maxWidth;
            config.height = IMUploadEnvironment.getInstance().maxHeight;
        }

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public Builder setListener(UploadPhotoListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder setToken(UploadToken token) {
            config.token = token;
            config.useTokenAuth = true;
            return this;
        }

        public Builder setTokenParser(UploadTokenParser tokenParser) {
            config.tokenParser = tokenParser;
            config.useTokenAuth = true;
            return this;
        }

        public Builder setFileName(String fileName) {
            config.fileName = fileName;
            return this;
        }

        public Builder setTokenValue(String token, long acquiredTime, long lifeTimeMillis) {
            config.token = new UploadToken(token, acquiredTime, lifeTimeMillis);
            config.useTokenAuth = true;
            return this;
        }

        public Builder setClientCredentials(String clientId, String clientToken) {
            config.clientId = clientId;
            config.clientToken = clientToken;
            // Clears the token flag even if setToken ran earlier, though the token field itself
            // stays set.
            config.useTokenAuth = false;
            return this;
        }

        public MTUploadPhotoConfig build() {
            return config;
        }
    }
}
