/*
 * Publishes the frames counted since the previous run as fps, shows it on the canvas if present,
 * then resets the count.
 */
package com.lorlenex.tibiame;

import java.util.TimerTask;

final class FpsTask extends TimerTask
{
   private NativeGameThread owner;

   FpsTask(NativeGameThread owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      owner.fps = owner.frameCount;

      if (owner.canvas != null)
      {
         owner.canvas.setFps(owner.fps);
      }

      owner.frameCount = 0;
   }
}
