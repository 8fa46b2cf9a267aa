/*
 * Creates, checks, deletes and writes files under a root directory that setRootDir builds from the
 * app's external files directory plus /Games/. Every path argument is appended to that root as a
 * plain string.
 */
package com.telderia.sanguo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
  /**
   * Stays empty until setRootDir succeeds, so paths built before then are relative.
   */
  private static String RootDir = "";

  private int FILESIZE = 4096;

  public static void setRootDir(Context ctx)
  {
    try {
      // If getExternalFilesDir returns null, the NullPointerException is swallowed and RootDir
      // keeps its previous value.
      File basdir = ctx.getExternalFilesDir(null);
      RootDir = basdir.getAbsolutePath() + "/Games/";
    } catch (Exception e) {
    }
  }

  public static String getGameRootDir() {
    return RootDir;
  }

  /**
   * Creates the file only when it is missing; parent directories are not created here.
   */
  public File createSDFile(String fileName) throws IOException { File file = new File(RootDir + fileName);
    if (!isFileExist(RootDir + fileName))
      file.createNewFile();
    return file; }

  public File createSDDir(String dirName)
  {
    File dir = new File(RootDir + dirName);
    dir.mkdirs();

    return dir; } 
  public boolean isFileExist(String fileName) { File file = new File(RootDir + fileName);
    return file.exists(); }

  public void delFile(String fileName)
  {
    File file = new File(RootDir + fileName);
    if (file.exists())
      file.delete();
  }

  /**
   * path and fileName are joined with no separator, so path needs a trailing slash; for example,
   * maps/ and a.dat give RootDir + maps/a.dat. The input stream is read to its end but not closed.
   * On any error the partial file is deleted and null is returned.
   */
  public File write2SDFromInput(String path, String fileName, InputStream input)
  {
    File file = null;
    OutputStream output = null;
    try {
      createSDDir(path);
      file = createSDFile(path + fileName);
      output = new FileOutputStream(file);

      byte[] buffer = new byte[FILESIZE];
      while (true) {
        int count = input.read(buffer);
        if (count == -1) {
          break;
        }
        output.write(buffer, 0, count);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (file != null)
        file.delete();
      file = null;
    } finally {
      try {
        if (output != null) {
          output.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    return file;
  }
}
