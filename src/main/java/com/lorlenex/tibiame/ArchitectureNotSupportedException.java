/*
 * Message-less checked exception that init reports as an unsupported, non-32-bit architecture.
 */
package com.lorlenex.tibiame;

@SuppressWarnings("serial")
class ArchitectureNotSupportedException extends Exception
{
    public ArchitectureNotSupportedException()
    {
    }
}
