/*
 * Appends single log lines to a daily file in the configured log directory, using the static log
 * settings of Initializer. One shared instance serves all callers. Each write call opens the file
 * in append mode, writes the message and a line break, and closes it, so nothing stays open
 * between calls.
 */
package kr.co.altetra.rnd.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogfileHelper {
  private static  final LogfileHelper me = new LogfileHelper();
  
  private LogfileHelper(){}
  
  public static LogfileHelper getInstance(){
    return me;
  }
  
  
  public void write(String message) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd") ;
    String defaultDir = Initializer.getLogdir();
    String charset = Initializer.getLogCharset();
    
    // When LogIF is not "Y" in any letter case, the call returns without writing anything.
    if(!Initializer.getLogIF().equalsIgnoreCase("Y")) return;

    try {
      File logDirectory = new File(defaultDir);
      // mkdir creates only the last directory level; a failure here is printed and the write is
      // still attempted.
      if (!logDirectory.exists())
        logDirectory.mkdir();

    } catch (Exception e) {
      defaultDir =
        new StringBuffer(String.valueOf(defaultDir)).toString();
      e.printStackTrace();
    }

    BufferedWriter out = null;
    FileOutputStream file = null;

    try {
      // The file name is "info." plus the current date as yyMMdd plus ".log", so each day gets its
      // own file, and the true flag opens it for appending.
      out =
        new BufferedWriter(
          new OutputStreamWriter(
            file = new FileOutputStream(
              new StringBuffer
                (String.valueOf(defaultDir))
                .append(File.separator)
                .append("info.")
                .append(sdf.format(new Date()))
                .append(".log")
                .toString(),
              true), charset));
      out.write(message);
      out.newLine();
      out.close();
    } catch (IllegalCharsetNameException ex) {
      ex.printStackTrace();
    } catch (UnsupportedCharsetException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      } else if (file != null) {
        // The writer was never made (an unknown charset), so the file is closed on its own.
        try {
          file.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

  }

}
