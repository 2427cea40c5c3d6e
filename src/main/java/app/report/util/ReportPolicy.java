/*
 * Holds the report timing rules. Each BasePolicy subclass answers shouldReport, and most compare
 * the time since sessionInfo.lastReportTime against a threshold. isReady is true by default;
 * ConfigIntervalPolicy and FixedIntervalPolicy override it. Only PassthroughPolicy reads the
 * boolean argument. isValidType accepts the type codes 0 to 6 and 8.
 */
package app.report.util;

import common.device.util.NetworkUtils;

import android.content.Context;

import com.umeng.analytics.SessionInfo;
import com.umeng.analytics.OnlineConfig;

public class ReportPolicy
{
  public static boolean isValidType(int paramInt)
  {
    // 7 and any value outside 0 to 8 return false; the other listed cases fall through to true.
    switch (paramInt)
    {
    case 7:
    default:
      return false;
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 8:
    }
    return true;
  }

  public static class AlwaysPolicy extends ReportPolicy.BasePolicy
  {
    public boolean shouldReport(boolean paramBoolean)
    {
      return true;
    }
  }

  public static class BasePolicy
  {
    public boolean isReady()
    {
      return true;
    }

    // Overridden by every concrete policy
    public boolean shouldReport(boolean paramBoolean)
    {
      // throw null raises a NullPointerException, so calling this on a plain BasePolicy fails.
      throw null;
    }
  }

  public static class ClampedIntervalPolicy extends ReportPolicy.BasePolicy
  {
    /**
     * The allowed interval ranges from 90 seconds to 24 hours, in milliseconds.
     */
    private static long minIntervalMillis = 90000L;
    private static long maxIntervalMillis = 86400000L;
    private long intervalMillis;
    private SessionInfo sessionInfo;

    public ClampedIntervalPolicy(SessionInfo paramq, long paramLong)
    {
      this.sessionInfo = paramq;

      setInterval(paramLong);
    }

    /**
     * Reports once the current time minus sessionInfo.lastReportTime reaches intervalMillis.
     */
    public boolean shouldReport(boolean paramBoolean)
    {
      long l1 = System.currentTimeMillis();
      long l2 = this.sessionInfo.lastReportTime;
      return l1 - l2 >= this.intervalMillis;
    }

    public void setInterval(long paramLong)
    {
      // A value out of range falls back to the minimum, not to the nearer bound. For example,
      // 60000 and 100000000 both give 90000, while 3600000 is kept.
      if ((paramLong < minIntervalMillis) || (paramLong > maxIntervalMillis))
        this.intervalMillis = minIntervalMillis;
      else
        this.intervalMillis = paramLong;
    }
  }

  public static class ConfigIntervalPolicy extends ReportPolicy.BasePolicy
  {
    private OnlineConfig config;
    private SessionInfo sessionInfo;

    public ConfigIntervalPolicy(SessionInfo paramq, OnlineConfig paramb)
    {
      this.sessionInfo = paramq;
      this.config = paramb;
    }

    public boolean isReady()
    {
      // Reports are held back until the config says it is ready.
      return this.config.isReady();
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      long l1 = System.currentTimeMillis();

      // The interval is read from config.getReportInterval() on every call rather than held here.
      long i = this.config.getReportInterval();
      long l2 = this.sessionInfo.lastReportTime;
      return l1 - l2 >= i;
    }
  }

  public static class DailyPolicy extends ReportPolicy.BasePolicy
  {
    /**
     * 24 hours in milliseconds.
     */
    private long intervalMillis = 86400000L;
    private SessionInfo sessionInfo;

    public DailyPolicy(SessionInfo paramq)
    {
      this.sessionInfo = paramq;
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      long l1 = System.currentTimeMillis();
      long l2 = this.sessionInfo.lastReportTime;
      return l1 - l2 >= this.intervalMillis;
    }
  }

  public static class FixedIntervalPolicy extends ReportPolicy.BasePolicy
  {
    private long intervalMillis;
    private long startTime = 0L;

    /**
     * The countdown starts at construction, and the int argument is read as milliseconds.
     */
    public FixedIntervalPolicy(int paramInt)
    {
      this.intervalMillis = paramInt;
      this.startTime = System.currentTimeMillis();
    }

    public boolean isReady()
    {
      // This is the exact opposite of shouldReport: it is ready only before the interval has
      // passed since construction.
      return System.currentTimeMillis() - this.startTime < this.intervalMillis;
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      return System.currentTimeMillis() - this.startTime >= this.intervalMillis;
    }
  }

  public static class LongIntervalPolicy extends ReportPolicy.BasePolicy
  {
    private SessionInfo sessionInfo;

    public LongIntervalPolicy(SessionInfo paramq)
    {
      this.sessionInfo = paramq;
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      long l1 = System.currentTimeMillis();
      long l2 = this.sessionInfo.lastReportTime;
      // 10800000 ms is 3 hours.
      return l1 - l2 >= 10800000L;
    }
  }

  public static class NetworkPolicy extends ReportPolicy.BasePolicy
  {
    private Context context = null;

    public NetworkPolicy(Context paramContext)
    {
      this.context = paramContext;
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      // Reports whenever NetworkUtils finds a connection, without checking the time since the last
      // report.
      return NetworkUtils.isNetworkConnected(this.context);
    }
  }

  public static class PassthroughPolicy extends ReportPolicy.BasePolicy
  {
    public boolean shouldReport(boolean paramBoolean)
    {
      return paramBoolean;
    }
  }

  public static class ShortIntervalPolicy extends ReportPolicy.BasePolicy
  {
    private SessionInfo sessionInfo;

    public ShortIntervalPolicy(SessionInfo paramq)
    {
      this.sessionInfo = paramq;
    }

    public boolean shouldReport(boolean paramBoolean)
    {
      long l1 = System.currentTimeMillis();
      long l2 = this.sessionInfo.lastReportTime;
      // 15000 ms is 15 seconds.
      return l1 - l2 >= 15000L;
    }
  }
}
