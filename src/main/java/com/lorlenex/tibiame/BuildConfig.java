package com.lorlenex.tibiame;

/* Build configuration */
public final class BuildConfig
{

    public static boolean debug = false;
    /* BUILD_SUFFIX: Build suffix */
    public static String buildSuffix = "_beta";
    public static boolean testMode = false;
    /* TEST_MODE: test library type */
    public static TestDllType dllType = TestDllType.TESTDLL_NONE;
    /* MIN_LOG_LEVEL: minimum log level */
    public final static int minLogLevel = 300;
}
