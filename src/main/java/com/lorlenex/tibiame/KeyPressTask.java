/*
 * Delivers a first key press to the game thread as key event type 0, with the mapped key code, the
 * event's character and converted modifier flags.
 */
package com.lorlenex.tibiame;

import java.awt.event.KeyEvent;

final class KeyPressTask implements Runnable
{
   private NativeGameThread owner;
   private final int key;
   private final KeyEvent event;

   KeyPressTask(NativeGameThread owner, int key, KeyEvent event)
   {
      this.owner = owner;
      this.key = key;
      this.event = event;
   }

   public final void run()
   {
      owner.handleKeyEvent(0,
                            key,
                            event.getKeyChar(),
                            NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
