/*
 * Delivers a press of an already held key as key event type 2, with the mapped key code, the
 * event's character and converted modifier flags.
 */
package com.lorlenex.tibiame;

import java.awt.event.KeyEvent;

final class KeyRepeatTask implements Runnable
{
   private NativeGameThread owner;
   private final int key;
   private final KeyEvent event;

   KeyRepeatTask(NativeGameThread owner, int key, KeyEvent event)
   {
      this.owner = owner;
      this.key = key;
      this.event = event;
   }

   public final void run()
   {
      owner.handleKeyEvent(2,
                            key,
                            event.getKeyChar(),
                            NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
