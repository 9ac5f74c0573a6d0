/*
 * Gives the native game platform services under an applet, backed by Swing dialogs, the default
 * locale, the logger and the running game thread. Services the applet lacks, such as SMS, device
 * identity and disk space, return constants or do nothing.
 */
package com.lorlenex.tibiame;

import java.io.File;
import java.util.Locale;

import javax.swing.JOptionPane;

public class PlatformWrapper
{
	/**
	 * Deletes depth-first: plain files directly, subdirectories by recursion, then the path
	 * itself. Only the final delete decides the result, so a child that cannot be deleted leaves
	 * the directory non-empty and the method returns false. A path that does not exist also
	 * returns false.
	 */
	public static boolean deleteDirectoryRecursive(File file)
	{
		if(file.exists())
		{
			File[] files = file.listFiles();
			if(files != null)
			{
				for(int i = 0; i < files.length; ++i)
				{
					if(files[i].isDirectory()) deleteDirectoryRecursive(files[i]);
					else files[i].delete();
				}
			}
		}

		return file.delete();
	}

	public String getSystemLanguage()
	{
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	public void recursiveCopyAssetFiles(String path, boolean overwrite) { }

	public void installUiFiles(boolean overwrite) { }

	public void terminate() 
	{ 
		Logger.debug("PlatformWrapper", "terminate");
		// Only requests that the current game thread stop; it does not wait for the thread to end.
		if(NativeGameThread.current != null) NativeGameThread.current.requestStop();
	}

	public void logMessage(String message) 
	{ 
		Logger.debug("PlatformWrapper", message); 
	}

	public void showErrorMessage(String message)
	{
		// Without an applet instance the message is silently dropped.
		if(TibiaMeApplet.instance != null) JOptionPane.showMessageDialog(TibiaMeApplet.instance, message);
	}

	public void setEnergySaveMode(boolean enabled) { }

	public boolean isStatusBarVisible() { return TibiaMeApplet.instance.isOverlayVisible(); }

	public void setStatusBarVisibility(boolean visible) { if(TibiaMeApplet.instance != null) TibiaMeApplet.instance.setOverlayVisible(visible); }

	/**
	 * Returns 0 for every path.
	 */
	public long getFreeDiscSpace(String path) { return 0; }

	public String getPhoneName()
	{
		return "Java Applet";
	}

	public String getIMEI() { return "0000000000"; }

	public int getMNC() { return 0; }

	public int getMCC() { return 0; }

	public int getNavigation() { return 0; }

	public void cancelSms() { }

	public void sendSms(String number, String text) { }

	public boolean supportsSMS() { return false; }

	public int getEstimatedMemoryUsageOfApplication() { return 0; }
}
