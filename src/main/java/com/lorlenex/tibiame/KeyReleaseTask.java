/*
 * Delivers a key release to the game thread as key event type 1, with the mapped key code, the
 * event's character and converted modifier flags.
 */
package com.lorlenex.tibiame;

import java.awt.event.KeyEvent;

final class KeyReleaseTask implements Runnable
{
   private NativeGameThread owner;
   private final int key;
   private final KeyEvent event;

   KeyReleaseTask(NativeGameThread owner, int key, KeyEvent event)
   {
      this.owner = owner;
      this.key = key;
      this.event = event;
   }

   public final void run()
   {
      owner.handleKeyEvent(1,
                            key,
                            event.getKeyChar(),
                            NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
