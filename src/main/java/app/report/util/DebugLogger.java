package app.report.util;

import android.util.Log;

import java.util.Formatter;

/**
 * Static logging helpers that write to android.util.Log only while debugEnabled is true. Output is
 * split into chunks of maxChunkLength characters.
 */
public class DebugLogger
{
  /**
   * While false, every *Log method returns before logChunked, so nothing is written at any level.
   * This includes errorFormat.
   */
  public static boolean debugEnabled = false;
  private static String defaultTag = "MobclickAgent";
  private static int maxChunkLength = 2000;

  // Long messages are written in chunks of maxChunkLength, at most 100 of them
  private static void logChunked(int paramInt, String paramString1, String paramString2, Throwable paramThrowable) {
    // A null message is logged as an empty string, so the length and substring calls below always
    // have a value.
    if (paramString2 == null) {
      paramString2 = "";
    }
    int i = paramString2.length();
    int j = maxChunkLength;

    int k = 0;
    int m = 0;
    // Level codes: 1 verbose, 2 debug, 3 info, 4 warn, 5 error. Any other value writes nothing but
    // still walks the chunks. Text beyond 100 × 2000 = 200,000 characters is never written.
    while (m < 100)
    {
      int n;
      StackTraceElement[] localObject;
      int i2;
      // More text remains past this chunk's end. For example, 4500 characters give [0,2000) and
      // [2000,4000) here, then [4000,4500) in the else branch.
      if (i > j) {
        switch (paramInt)
        {
        case 0:
        default:
          break;
        case 1:
          Log.v(paramString1, paramString2.substring(k, j));
          break;
        case 2:
          Log.d(paramString1, paramString2.substring(k, j));
          break;
        case 3:
          Log.i(paramString1, paramString2.substring(k, j));
          break;
        case 4:
          Log.w(paramString1, paramString2.substring(k, j));
          break;
        case 5:
          Log.e(paramString1, paramString2.substring(k, j));
        }

        m++;
        k = j;
        j += maxChunkLength;
        // The stack trace is written after each full chunk in this branch.
        if (paramThrowable != null) {
          localObject = paramThrowable.getStackTrace();
          i2 = localObject.length;

          n = 0;
          while (n < i2)
          {
            StackTraceElement localStackTraceElement = localObject[n];
            switch (paramInt)
            {
            case 0:
            default:
              break;
            case 1:
              Log.v(paramString1, "\t\tat\t" + localStackTraceElement.toString());
              break;
            case 2:
              Log.d(paramString1, "\t\tat\t" + localStackTraceElement.toString());
              break;
            case 3:
              Log.i(paramString1, "\t\tat\t" + localStackTraceElement.toString());
              break;
            case 4:
              Log.w(paramString1, "\t\tat\t" + localStackTraceElement.toString());
              break;
            case 5:
              Log.e(paramString1, "\t\tat\t" + localStackTraceElement.toString());
            }
            n++;
          }

        }
      }
      else
      {
        switch (paramInt)
        {
        case 0:
        default:
          break;
        case 1:
          Log.v(paramString1, paramString2.substring(k, i));
          break;
        case 2:
          Log.d(paramString1, paramString2.substring(k, i));
          break;
        case 3:
          Log.i(paramString1, paramString2.substring(k, i));
          break;
        case 4:
          Log.w(paramString1, paramString2.substring(k, i));
          break;
        case 5:
          Log.e(paramString1, paramString2.substring(k, i));
        }

        if (paramThrowable != null && paramInt >= 1 && paramInt <= 5) {
          for (StackTraceElement localStackTraceElement : paramThrowable.getStackTrace()) {
            Log.println(paramInt + 1, paramString1, "\t\tat\t" + localStackTraceElement.toString());
          }
        }

        // The tail chunk is the last one, so the loop ends here.
        break;
      }
    }
  }

  public static void debug(String paramString)
  {
    debugLog(defaultTag, paramString, null);
  }

  public static void debugLog(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(2, paramString1, paramString2, paramThrowable);
  }

  public static void info(String paramString)
  {
    infoLog(defaultTag, paramString, null);
  }

  public static void infoLog(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(3, paramString1, paramString2, paramThrowable);
  }

  /**
   * A pattern containing '%' is formatted with args and logged under defaultTag. Anything else is
   * treated as a tag.
   */
  public static void errorFormat(String paramString, Object... args)
  {
    // A bad pattern, a null pattern, an empty args array or a non-String first argument throws.
    // The catch logs that throwable instead.
    try {
      String str1 = "";
      if (paramString.contains("%")) {
        String str2 = new Formatter().format(paramString, args).toString();
        errorLog(defaultTag, str2, null);
        return;
      }

      // Without a format, paramString is the tag and the first argument the message
      errorLog(paramString, args != null ? (String) args[0] : str1, null);
    }
    catch (Throwable localThrowable) {
      errorThrowable(localThrowable);
    }
  }

  public static void warn(String paramString)
  {
    warnLog(defaultTag, paramString, null);
  }

  public static void warnLog(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(4, paramString1, paramString2, paramThrowable);
  }

  public static void error(String paramString)
  {
    errorLog(defaultTag, paramString, null);
  }

  public static void errorLog(String paramString1, String paramString2, Throwable paramThrowable)
  {
    if (!debugEnabled) {
      return;
    }
    logChunked(5, paramString1, paramString2, paramThrowable);
  }

  public static void errorWithThrowable(String paramString, Throwable paramThrowable)
  {
    errorLog(defaultTag, paramString, paramThrowable);
  }

  /**
   * The null message becomes "" in logChunked.
   */
  public static void errorThrowable(Throwable paramThrowable)
  {
    errorLog(defaultTag, null, paramThrowable);
  }
}
