/*
 * Prints tagged messages to standard output when their level reaches minLevel; with minLogLevel at
 * 300, info (200) and debug (100) print nothing.
 */
package com.lorlenex.tibiame;

public final class Logger
{
    private static int minLevel = BuildConfig.minLogLevel;

    public static void info( String tag, String msg )
    {
        log(200, tag, msg);
    }

    public static void debug( String tag, String msg )
    {
        log(100, tag, msg);
    }

    private static void log( int level, String tag, String msg )
    {
        if (level >= minLevel)
        {
            System.out.println(tag + ": " + msg);
        }
    }
}
