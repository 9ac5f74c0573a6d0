/*
 * Runnable that creates the applet's NativeGameThread from its native library, game canvas, data
 * path and the settings fields, stores it in applet.nativeThread and starts it.
 */
package com.lorlenex.tibiame;

final class NativeThreadStarter implements Runnable
{
	private TibiaMeApplet applet;

	NativeThreadStarter(TibiaMeApplet applet)
	{
		this.applet = applet;
	}

	@Override
	public final void run()
	{
		// The settings are read when run executes, so the thread is configured with the values in
		// effect at that moment.
		applet.nativeThread = new NativeGameThread(applet.nativeLibrary, applet.gameCanvas, "nativeTibiaMeThread", applet.appDataPath, this.applet.settings.terminalType, this.applet.settings.packSize, this.applet.settings.dpi, this.applet.settings.keyMethod, this.applet.settings.touchMethod, this.applet.settings.deviceOrientation, this.applet.settings.screenX, this.applet.settings.screenY, this.applet);
		if(this.applet.nativeThread != null) this.applet.nativeThread.start();
	}
}
