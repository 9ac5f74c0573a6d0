/*
 * Lists the test library types; BuildConfig defaults dllType to TESTDLL_NONE.
 */
package com.lorlenex.tibiame;

/* TestDllType: test library type */
public enum TestDllType
{
    TESTDLL_NONE,
    TESTDLL_DEBUG,
    TESTDLL_DEBUGMSVC,
    TESTDLL_RELEASE,
    TESTDLL_RELEASEMSVC,
    TESTDLL_PRODUCTIVE,
}
