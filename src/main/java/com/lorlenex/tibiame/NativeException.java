/*
 * Checked exception with no message; its only constructor takes no arguments.
 */
package com.lorlenex.tibiame;

class NativeException
   extends Exception
{
   public NativeException()
   {
      super();
   }
}
