/*
 * Writes gated messages to the Android log. Every public method ends in logChunked, with level 2
 * for debug, 3 for info, 4 for warn and 5 for error. Nothing is written unless debugEnabled is
 * true. Each level maps to Log.v through Log.e, and level 0 or any other value writes nothing.
 */
package app.report.util;

import android.util.Log;

import java.util.Formatter;

public class DebugLogger
{
  public static boolean debugEnabled = false;
  private static String defaultTag = "MobclickAgent";
  /**
   * A message is split into pieces of this many characters, each logged as its own entry.
   */
  private static int maxChunkLength = 2000;

  // Long messages are written in chunks of maxChunkLength, at most 100 of them
  private static void logChunked(int level, String tag, String message, Throwable throwable) {
    // A null message becomes empty, so errorThrowable can still write the stack frames.
    if (message == null) {
      message = "";
    }
    int length = message.length();
    int chunkEnd = maxChunkLength;

    int chunkStart = 0;
    int chunks = 0;
    // At most 100 full chunks are written, so any text past 200000 characters is dropped.
    while (chunks < 100)
    {
      int frameIndex;
      StackTraceElement[] frames;
      int frameCount;
      // Example: a message of 4500 characters writes [0,2000) and [2000,4000). Then 4500 is not
      // greater than 6000, so the last pass writes [4000,4500). A message of exactly 2000
      // characters is written in one pass.
      if (length > chunkEnd) {
        switch (level)
        {
        case 0:
        default:
          break;
        case 1:
          Log.v(tag, message.substring(chunkStart, chunkEnd));
          break;
        case 2:
          Log.d(tag, message.substring(chunkStart, chunkEnd));
          break;
        case 3:
          Log.i(tag, message.substring(chunkStart, chunkEnd));
          break;
        case 4:
          Log.w(tag, message.substring(chunkStart, chunkEnd));
          break;
        case 5:
          Log.e(tag, message.substring(chunkStart, chunkEnd));
        }

        chunks++;
        chunkStart = chunkEnd;
        chunkEnd += maxChunkLength;
        // After each full chunk, a given throwable's frames are written at the same level.
        if (throwable != null) {
          frames = throwable.getStackTrace();
          frameCount = frames.length;

          frameIndex = 0;
          while (frameIndex < frameCount)
          {
            StackTraceElement frame = frames[frameIndex];
            switch (level)
            {
            case 0:
            default:
              break;
            case 1:
              Log.v(tag, "\t\tat\t" + frame.toString());
              break;
            case 2:
              Log.d(tag, "\t\tat\t" + frame.toString());
              break;
            case 3:
              Log.i(tag, "\t\tat\t" + frame.toString());
              break;
            case 4:
              Log.w(tag, "\t\tat\t" + frame.toString());
              break;
            case 5:
              Log.e(tag, "\t\tat\t" + frame.toString());
            }
            frameIndex++;
          }

        }
      }
      else
      {
        switch (level)
        {
        case 0:
        default:
          break;
        case 1:
          Log.v(tag, message.substring(chunkStart, length));
          break;
        case 2:
          Log.d(tag, message.substring(chunkStart, length));
          break;
        case 3:
          Log.i(tag, message.substring(chunkStart, length));
          break;
        case 4:
          Log.w(tag, message.substring(chunkStart, length));
          break;
        case 5:
          Log.e(tag, message.substring(chunkStart, length));
        }

        if (throwable != null && level >= 1 && level <= 5) {
          for (StackTraceElement frame : throwable.getStackTrace()) {
            // Android priorities run from VERBOSE at 2 to ERROR at 6, so level + 1 gives the same
            // priority as the switch above, for example level 5 gives 6 (ERROR).
            Log.println(level + 1, tag, "\t\tat\t" + frame.toString());
          }
        }

        // The final, short chunk ends the loop.
        break;
      }
    }
  }

  public static void debug(String message)
  {
    debugLog(defaultTag, message, null);
  }

  public static void debugLog(String tag, String message, Throwable throwable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(2, tag, message, throwable);
  }

  public static void info(String message)
  {
    infoLog(defaultTag, message, null);
  }

  public static void infoLog(String tag, String message, Throwable throwable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(3, tag, message, throwable);
  }

  public static void errorFormat(String pattern, Object... args)
  {
    try {
      // Example: errorFormat("count %d", 3) logs "count 3" under the default tag.
      // errorFormat("Net", "timeout") logs "timeout" under the tag "Net".
      if (pattern.contains("%")) {
        String formatted = new Formatter().format(pattern, args).toString();
        errorLog(defaultTag, formatted, null);
        return;
      }

      // Without a format, the pattern is the tag and the first argument the message
      errorLog(pattern, args != null ? (String) args[0] : "", null);
    }
    catch (Throwable throwable) {
      // A null pattern, an empty args array, a non-String first argument or a bad format all land
      // here, and the throwable's frames are logged instead.
      errorThrowable(throwable);
    }
  }

  public static void warn(String message)
  {
    warnLog(defaultTag, message, null);
  }

  public static void warnLog(String tag, String message, Throwable throwable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(4, tag, message, throwable);
  }

  public static void error(String message)
  {
    errorLog(defaultTag, message, null);
  }

  public static void errorLog(String tag, String message, Throwable throwable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(5, tag, message, throwable);
  }

  public static void errorWithThrowable(String message, Throwable throwable)
  {
    errorLog(defaultTag, message, throwable);
  }

  public static void errorThrowable(Throwable throwable)
  {
    errorLog(defaultTag, null, throwable);
  }
}
