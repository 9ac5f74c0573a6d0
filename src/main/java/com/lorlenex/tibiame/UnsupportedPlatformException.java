/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.lorlenex.tibiame;

@SuppressWarnings("serial")
class UnsupportedPlatformException extends Exception
{
    public UnsupportedPlatformException()
    {
    }
}
