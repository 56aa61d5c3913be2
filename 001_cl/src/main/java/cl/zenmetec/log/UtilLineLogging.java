package cl.zenmetec.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * One line logging set-up: each record goes to the console
 * as time, level, logger and message.
 */
public class UtilLineLogging {

	/**
	 * Argument 1 is the record time in milliseconds, used three times for date, time and
	 * milliseconds. Argument 2 is the level padded to seven characters, 3 is the logger name and 4
	 * the message.
	 */
	static final String LINE_FORMAT = "%1$tF %1$tT.%1$tL %2$-7s %3$s: %4$s%n";

	static class LineFormatter extends Formatter {
		@Override
		public String format(LogRecord record) {
			String line = String.format(LINE_FORMAT, record.getMillis(), record.getLevel().getName(),
					record.getLoggerName(), formatMessage(record));
			if (record.getThrown() != null)
				line += record.getThrown() + System.lineSeparator();
			return line;
		}
	}

	/**
	 * Sets the root logger to print one line a record on the console.
	 *
	 * @param level the level to log at, INFO when null
	 */
	public static void initialize(Level level) {
		final Level actual = level != null ? level : Level.INFO;
		final Logger root = Logger.getLogger("");
		// Earlier handlers are dropped so that calling this again leaves a single console handler.
		// Otherwise each record would print once per handler.
		for (Handler handler : root.getHandlers())
			root.removeHandler(handler);
		final Handler handler = new ConsoleHandler();
		handler.setFormatter(new LineFormatter());
		handler.setLevel(actual);
		root.addHandler(handler);
		// The root level filters before any handler sees a record, so both levels are set.
		root.setLevel(actual);
	}

	private UtilLineLogging() {}
}
