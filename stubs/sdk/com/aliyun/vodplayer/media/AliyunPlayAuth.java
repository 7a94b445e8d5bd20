// Stand-in for the Aliyun VOD player SDK's AliyunPlayAuth. Here the play auth carries the media URL
// (there is no Aliyun service to trade it for one).
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {
    String vid;
    String quality;
    String playAuth;

    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth auth = new AliyunPlayAuth();

        public void setVid(String vid) {
            auth.vid = vid;
        }

        public void setQuality(String quality) {
            auth.quality = quality;
        }

        public void setPlayAuth(String playAuth) {
            auth.playAuth = playAuth;
        }

        public AliyunPlayAuth build() {
            return auth;
        }
    }
}
