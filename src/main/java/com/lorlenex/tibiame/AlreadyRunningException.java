/*
 * Message-less checked exception that init reports as another running instance.
 */
package com.lorlenex.tibiame;

@SuppressWarnings("serial")
class AlreadyRunningException extends Exception
{
    public AlreadyRunningException()
    {
    }
}
