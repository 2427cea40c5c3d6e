/*
 * Runs the subclass's excute and prints any Throwable it throws instead of letting it propagate.
 */
package app.report.util;

public abstract class SafeRunnable
  implements Runnable
{
  public void run()
  {
    try {
      excute();
    } catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
    }
  }

  public abstract void excute();
}
