/*
 * Unpacks the native libraries for the current OS and bitness from the class path into a data
 * directory and loads them into the JVM, and works out the per-user data directory.
 * installLibraries picks a file list from Platform's flags, calls extractResource for each file,
 * then System.load for each in the same order. A static flag makes this happen at most once per
 * process.
 */
package com.lorlenex.tibiame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class NativeLibraries {

	/**
	 * Process-wide; once set, later calls to installLibraries skip both extraction and loading.
	 */
	private static boolean librariesInstalled = false;

	/**
	 * Copies one resource, found by its bare name through TibiaMeApplet's class loader, to the
	 * path Platform.libraryPath builds, overwriting any file there. Failures are only printed to
	 * standard error, never thrown; a missing resource returns before the target is touched.
	 */
	public static void extractResource(String dataStoragePath, String resourceName) {
		InputStream resourceStream = TibiaMeApplet.class.getClassLoader().getResourceAsStream(resourceName);
		if (resourceStream == null) {
			System.err.println("couldn't find resource " + resourceName);
			return;
		}
		File libraryTarget = new File(Platform.libraryPath(dataStoragePath, resourceName));
		// Registered before copying, so the file is removed when the JVM exits normally even if
		// writing fails.
		libraryTarget.deleteOnExit();
		try (resourceStream; FileOutputStream copyStream = new FileOutputStream(libraryTarget)) {
			byte[] buffer = new byte[8192];
			int bytesRead;
			// Copies in chunks of up to 8192 bytes until end of stream; a 20000-byte resource
			// takes writes of 8192, 8192 and 3616.
			while ((bytesRead = resourceStream.read(buffer)) > 0)
				copyStream.write(buffer, 0, bytesRead);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Builds the per-user data directory path with BuildConfig.buildSuffix appended to the folder
	 * name; nothing is created on disk.
	 */
	public static String getApplicationDirectory() {
		try {
			String appDir;
			if (Platform.isWindows) {
				Logger.debug("PlatformAccess", "determine application directory");
				// Takes the first non-empty value of LOCALAPPDATA, APPDATA, then user.home; each
				// assignment runs only when the previous test failed, so with LOCALAPPDATA unset
				// and APPDATA set, appDir holds APPDATA.
				if (((appDir = System.getenv("LOCALAPPDATA")) == null || appDir.isEmpty()) && ((appDir = System.getenv("APPDATA")) == null || appDir.isEmpty()) && ((appDir = System.getProperty("user.home")) == null || appDir.isEmpty())) {
					throw new Exception("couldn't determine application directory");
				}
				appDir = new File(new File(appDir), "TibiaME" + BuildConfig.buildSuffix).getPath();
				// Only the Windows path gets a trailing separator; the Linux and Mac path has
				// none.
				if (!appDir.endsWith(File.separator)) {
					appDir += File.separator;
				}
			} else if (Platform.isLinux || Platform.isMac) {
				String home = System.getProperty("user.home");
				if (home == null || home.isEmpty()) {
					throw new Exception("couldn't determine application directory");
				}
				appDir = new File(new File(home), ".TibiaME" + BuildConfig.buildSuffix).getPath();
			} else
				throw new UnsupportedPlatformException();
			return appDir;
		} catch (Throwable thrown) {
			// rethrowUnchecked never returns; writing throw lets the compiler see the catch block
			// ends without a return.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * OS is checked before bitness, and an unknown one throws on every call before the installed
	 * flag is read. Each known case extracts its whole list before loading anything, then loads in
	 * the same order, main library last.
	 */
	public static void installLibraries(String dataStoragePath) throws ArchitectureNotSupportedException, UnsupportedPlatformException {
		if (Platform.isWindows) {
			if (Platform.is32Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "libgcc_s_dw2-1.dll");
					extractResource(dataStoragePath, "libstdc++-6.dll");
					extractResource(dataStoragePath, "wrap_oal.dll");
					extractResource(dataStoragePath, "OpenAL32.dll");
					extractResource(dataStoragePath, "libtibiame.dll");
					Logger.debug("PlatformAccess", "installing libraries done");
					// Set before loading, so if a System.load throws, later calls neither extract
					// nor load again.
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "libgcc_s_dw2-1.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "libstdc++-6.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "wrap_oal.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "OpenAL32.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame.dll"));
				}
			} else if (Platform.is64Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "msvcp100_x64.dll");
					extractResource(dataStoragePath, "msvcr100_x64.dll");
					extractResource(dataStoragePath, "wrap_oal_x64.dll");
					extractResource(dataStoragePath, "OpenAL32_x64.dll");
					extractResource(dataStoragePath, "libtibiame_x64.dll");
					Logger.debug("PlatformAccess", "installing libraries done");
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "msvcp100_x64.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "msvcr100_x64.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "wrap_oal_x64.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "OpenAL32_x64.dll"));
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame_x64.dll"));
				}
			} else
				throw new ArchitectureNotSupportedException();
		} else if (Platform.isLinux) {
			if (Platform.is32Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "libopenal.so");
					extractResource(dataStoragePath, "libogg.so");
					extractResource(dataStoragePath, "libvorbis.so");
					extractResource(dataStoragePath, "libvorbisfile.so");
					extractResource(dataStoragePath, "libpng.so");
					extractResource(dataStoragePath, "libz.so");
					extractResource(dataStoragePath, "libstlport.so");
					extractResource(dataStoragePath, "libtibiame.so");
					Logger.debug("PlatformAccess", "installing libraries done");
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "libopenal.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libogg.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libvorbis.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libvorbisfile.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libpng.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libz.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libstlport.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame.so"));
				}
			} else if (Platform.is64Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "libopenal_x64.so");
					extractResource(dataStoragePath, "libogg_x64.so");
					extractResource(dataStoragePath, "libvorbis_x64.so");
					extractResource(dataStoragePath, "libvorbisfile_x64.so");
					extractResource(dataStoragePath, "libpng_x64.so");
					extractResource(dataStoragePath, "libz_x64.so");
					extractResource(dataStoragePath, "libstlport_x64.so");
					extractResource(dataStoragePath, "libtibiame_x64.so");
					Logger.debug("PlatformAccess", "installing libraries done");
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "libopenal_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libogg_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libvorbis_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libvorbisfile_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libpng_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libz_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libstlport_x64.so"));
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame_x64.so"));
				}
			} else
				throw new ArchitectureNotSupportedException();
		} else if (Platform.isMac) {
			// Mac extracts and loads only the main library.
			if (Platform.is32Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "libtibiame.dylib");
					Logger.debug("PlatformAccess", "installing libraries done");
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame.dylib"));
				}
			} else if (Platform.is64Bit) {
				if (!librariesInstalled) {
					Logger.debug("PlatformAccess", "installing libraries");
					extractResource(dataStoragePath, "libtibiame_x64.dylib");
					Logger.debug("PlatformAccess", "installing libraries done");
					librariesInstalled = true;
					System.load(Platform.libraryPath(dataStoragePath, "libtibiame_x64.dylib"));
				}
			} else
				throw new ArchitectureNotSupportedException();
		} else
			throw new UnsupportedPlatformException();
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T erases to Throwable, so this cast never fails and the original throwable propagates
		// unchanged.
		throw (T) thrown;
	}
}
