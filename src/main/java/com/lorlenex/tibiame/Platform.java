/*
 * Detects the JVM data model and operating system once, at class load, from system properties, and
 * joins a directory and file name into a path.
 */
package com.lorlenex.tibiame;

import java.io.File;

public final class Platform
{
   public final static boolean is32Bit;
   public final static boolean is64Bit;
   public final static boolean isWindows;
   public final static boolean isMac;
   public final static boolean isLinux;

   static
   {
      is32Bit = System.getProperty("sun.arch.data.model").equals("32");
      is64Bit = System.getProperty("sun.arch.data.model").equals("64");
      isWindows = System.getProperty("os.name").startsWith("Windows");
      isMac = System.getProperty("os.name").startsWith("Mac");
      // Accepts os.name values starting with either Linux or LINUX.
      isLinux = (System.getProperty("os.name").startsWith("Linux") ||
                 System.getProperty("os.name").startsWith("LINUX"));
   }

   /**
    * File inserts the platform's separator, so directory a and file b give a/b on Linux and a\b on
    * Windows.
    */
   public static String libraryPath(String directory, String fileName)
   {
      return new File(new File(directory), fileName).getPath();
   }   
}
