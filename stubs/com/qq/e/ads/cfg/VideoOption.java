/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.cfg;

/** How the SDK plays a native ad's video; the stand-in plays every video the same way. */
public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
