package cl.zenmetec.util.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Formatters for elapsed times, explaining
 * the more or less granularity depending on 
 * the large of the time.
 *
 */
public class DateElapsedUtil 
{
	public static final long SECOND_ms = 1000L;
	public static final long MINUTE_ms = 60L*DateElapsedUtil.SECOND_ms;
	public static final long HOUR_ms = 60L*DateElapsedUtil.MINUTE_ms;
	public static final long DAY_ms = 24L*DateElapsedUtil.HOUR_ms;

	public final static String DAYS_LONG_str = "dias";
	public final static String HOURS_LONG_str = "horas";
	public final static String MINUTES_LONG_str = "minutos";
	public final static String SECONDS_LONG_str = "segundos";

	public final static String DAYS_SHORT_str = "d";
	public final static String HOURS_SHORT_str = "h";
	public final static String MINUTES_SHORT_str = "m";
	public final static String SECONDS_SHORT_str = "s";

	public final static String FROM_str = "atras";											

	/**
	 * Implementation for a date elapsed over a month.<br/>
	 * The date itself is shown, as "MMM yy, HH:mm".<br/>
	 *
	 */
	static class MoreThan30Days implements DateElapsedTimer.ElapsedTimeFormatting
	{
		@Override
		public String format(Date timestamp) 
		{
			DateFormat df = new SimpleDateFormat( "MMM yy, HH:mm");
			return df.format(timestamp);
		}
	}
	/**
	 * Implementation for a date elapsed in more than 1 day.<br/>
	 * The elapsed time is shown as "%d %s, %d %s %s", following
	 * this example: "3 d, 5 h atras", "14 d, 2 h atras".<br/>
	 *
	 */
	static class MoreThan1Day implements DateElapsedTimer.ElapsedTimeFormatting
	{
		@Override
		public String format(Date timestamp) 
		{
			long elapsed_ms = System.currentTimeMillis()-timestamp.getTime();
			// Integer division keeps whole days; the remainder is the part of a day left for the
			// hour count.
			final long days = elapsed_ms/DAY_ms;
			elapsed_ms -= days * DAY_ms; 
			// Hours are rounded, not truncated: 3 days 5 h 40 min prints "3 d, 6 h atras", and 23
			// h 40 min can print 24 h.
			final long hours = Math.round(1.d*elapsed_ms/HOUR_ms);
			return String.format("%d %s, %d %s %s", days, DAYS_SHORT_str, hours, HOURS_SHORT_str, FROM_str);
		}
	}
	/**
	 * Implementation for a date elapsed in less than 1 day.<br/>
	 * The elapsed time is shown as "%d %s, %d %s %s", following
	 * this example: "4 h, 36 m atras", "16 h, 2 m atras".<br/>
	 *
	 */
	static class LessThan1Day implements DateElapsedTimer.ElapsedTimeFormatting
	{
		@Override
		public String format(Date timestamp) 
		{
			long elapsed_ms = System.currentTimeMillis()-timestamp.getTime();
			// Days are removed first so the hour field stays below 24 even if the elapsed time
			// exceeds a day.
			final long days = elapsed_ms/DAY_ms;
			elapsed_ms -= days * DAY_ms; 
			final long hours = elapsed_ms/HOUR_ms;
			elapsed_ms -= hours * HOUR_ms; 
			// Minutes are rounded: 4 h 35 min 40 s prints "4 h, 36 m atras", and 59 min 40 s
			// prints 60 m.
			final long minutes = Math.round(1.d*elapsed_ms/MINUTE_ms);
			return String.format("%d %s, %d %s %s", hours, HOURS_SHORT_str, minutes, MINUTES_SHORT_str, FROM_str);
		}
	}

}
