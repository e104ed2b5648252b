package com.melrorio.xime;

/** The build's constants, as the Android build would generate them. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melrorio.xime";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 20261551;
    public static final String VERSION_NAME = "1.15.108";
    /** Word-contribution endpoint (the same host the share task posts to) and its token (none). */
    public static final String CONTRIBUTION_API_BASE = "https://dict-contribute.example/";
    public static final String CONTRIBUTION_API_TOKEN = "";

    private BuildConfig() {}
}
