package com.ixtavio.mobad.sdk;

/**
 * The SDK's services: settings, stat recorder, policy and user data. One instance each, kept for
 * the life of the process.
 */
public final class SdkManager {

    private static final SdkSettings SETTINGS = new SdkSettings();
    private static final StatRecorder STAT_RECORDER = new StatRecorder();
    private static final PolicyService POLICY_SERVICE = new PolicyService();
    private static final UserDataManager USER_DATA_MANAGER = new UserDataManager();

    private SdkManager() {
    }

    public static SdkSettings getSettings() {
        return SETTINGS;
    }

    public static StatRecorder getStatReporter() {
        return STAT_RECORDER;
    }

    public static PolicyService getPolicyService() {
        return POLICY_SERVICE;
    }

    public static UserDataManager getUserDataManager() {
        return USER_DATA_MANAGER;
    }
}
