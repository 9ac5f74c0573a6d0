/*
 * Callback run on the game thread after destroy, once its loop ends normally.
 */
package com.lorlenex.tibiame;

interface ShutdownListener
{
    public void onShutdown();
}
