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
		TibiaMeApplet applet = this.applet;
		applet.nativeThread = new NativeGameThread(applet.nativeLibrary, applet.gameCanvas, "nativeTibiaMeThread", applet.appDataPath, this.applet.settings.paddingLeft, this.applet.settings.paddingTop, this.applet.settings.panelWidth, this.applet.settings.scaleX, this.applet.settings.scaleY, this.applet.settings.useNativeCursor, this.applet.settings.viewHeight, this.applet.settings.viewWidth, this.applet);
		if(this.applet.nativeThread != null) this.applet.nativeThread.start();
	}
}
