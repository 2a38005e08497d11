package com.ixtavio.mobad.ui.config;

import com.ixtavio.mobad.common.AdMaterialConfig;

/**
 * The hooks the SDK's views use: the image loader of the ads' materials and the listener of the
 * ad containers' size. Set again, a hook replaces the one before.
 */
public class UiConfig {
    private static final UiConfig INSTANCE = new UiConfig();

    private volatile AdMaterialConfig materialConfig;
    private volatile ContainerSizeListener containerSizeListener;

    public static UiConfig getInstance() {
        return INSTANCE;
    }

    public void setMaterialConfig(AdMaterialConfig materialConfig) {
        this.materialConfig = materialConfig;
    }

    public void setContainerSizeListener(ContainerSizeListener listener) {
        this.containerSizeListener = listener;
    }

    public interface ContainerSizeListener {
        void onContainerSize(int width, int height);
    }
}
