/*
 * Checks that the line logging set-up leaves the root logger with one console handler. That
 * handler must format a record as a single line, and calling the set-up again must replace the
 * handler rather than add a second.
 */
package cl.zenmetec.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class UtilLineLoggingTest {

	@Test
	void everyRecordIsOneConsoleLine() {
		// A null level falls back to INFO, which the root logger must then report as its own
		// level.
		UtilLineLogging.initialize(null);
		Logger root = Logger.getLogger("");
		assertEquals(Level.INFO, root.getLevel());
		assertEquals(1, root.getHandlers().length);
		Handler handler = root.getHandlers()[0];

		LogRecord record = new LogRecord(Level.WARNING, "disk {0} full");
		record.setParameters(new Object[] { "C" });
		record.setLoggerName("cl.zenmetec.Test");
		// Formatting through the handler's formatter avoids printing to the console; {0} is filled
		// from the parameters, so the message part reads disk C full, ending in a line break.
		String line = handler.getFormatter().format(record);
		assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING cl\\.zenmetec\\.Test: disk C full\\R"), line);

		// The earlier handler is removed before the new one is added, so the count stays at one
		// and the new handler carries FINE.
		UtilLineLogging.initialize(Level.FINE);
		assertEquals(1, root.getHandlers().length);
		assertEquals(Level.FINE, root.getHandlers()[0].getLevel());
		// Puts the default INFO set-up back so later tests log as usual.
		UtilLineLogging.initialize(null);
	}
}
