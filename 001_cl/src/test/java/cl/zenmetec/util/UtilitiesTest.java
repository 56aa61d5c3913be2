/*
 * Checks a set of general helpers one by one: hex display and dump, unsigned checksums, and an
 * object pool. It also covers a broadcaster that keeps only the newest value, chained iterables,
 * inheritance checks, numeric rounding and parsing, XML calendar conversion, a bounded cache and a
 * reflective field copy.
 */
package cl.zenmetec.util;

import static org.junit.jupiter.api.Assertions.*;

import cl.zenmetec.util.checksum.Checksum16;
import cl.zenmetec.util.checksum.Checksum32;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	@Test
	void hexDisplayAndDump() {
		byte[] data = new byte[40];
		for (int n = 0; n < data.length; n++)
			data[n] = (byte) (0x41 + n);
		data[1] = 0x05;
		assertEquals("410543", UtilHex.display(data, 0, 3));
		// A length past the end is cut short: from index 38 only two bytes exist.
		assertEquals("6768", UtilHex.display(data, 38, 10));
		// The buffer form reads the given count of bytes from the buffer's position, here zero.
		assertEquals("4105", UtilHex.display(ByteBuffer.wrap(data), 2));

		List<String> lines = new ArrayList<String>();
		UtilHex.dumpASCII(data, lines::add);
		// Forty bytes give two lines: 32 on the first and 8 on the second.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("41054344 45464748 "));
		// The ASCII column prints the 0x05 byte as a dot and groups characters in fours, like the
		// hex column.
		assertTrue(lines.get(0).endsWith("A.CD EFGH IJKL MNOP QRST UVWX YZ[\\ ]^_`"));
		// The hex part is padded to 72 columns before two spaces and the ASCII part, so a short
		// last line keeps the text aligned.
		assertEquals(String.format("%-72s  %s", "61626364 65666768", "abcd efgh"), lines.get(1));
	}

	@Test
	void checksumsAreUnsignedSums() {
		byte[] data = new byte[0x80];
		java.util.Arrays.fill(data, (byte) 0xFF);
		Checksum16 sum16 = new Checksum16();
		// 0x80 bytes of 0xFF, read unsigned, sum to 0x7F80; adding 0x80 gives 0x8000, where a
		// signed sum would go negative.
		sum16.update(data, 0, data.length);
		sum16.update(0x80);
		assertEquals(0x8000, sum16.getValue());
		sum16.update(data, 0, data.length);
		sum16.update(data, 0, data.length);
		// Two more blocks of 0x7F80 make 0x17F00, which wraps to 0x7F00 in 16 bits.
		assertEquals(0x7F00, sum16.getValue(), "wraps modulo 65536");

		Checksum32 sum32 = new Checksum32();
		sum32.update(data, 0, data.length);
		sum32.update(1);
		// 0x7F80 plus 1 gives 0x7F81; reset brings the sum back to zero.
		assertEquals(0x7F81, sum32.getValue());
		sum32.reset();
		assertEquals(0, sum32.getValue());
	}

	@Test
	void poolReusesAndGrows() throws Exception {
		AtomicInteger created = new AtomicInteger();
		// The supplier numbers objects 1, 2, 3 in order of creation, so each result shows which
		// object a get handed out.
		Pool<Integer> pool = new Pool<Integer>(created::incrementAndGet, 1, 2);
		assertEquals(1, pool.get());
		assertEquals(2, pool.get());
		// Two gets have already caused three objects to be created.
		assertEquals(3, created.get());
		pool.release(1);
		// After 1 is released, the next get still returns 3, and only the one after that returns
		// 1.
		assertEquals(3, pool.get());
		assertEquals(1, pool.get());
		// With both numbers zero, get returns null.
		assertNull(new Pool<Integer>(created::incrementAndGet, 0, 0).get());

		Pool<Integer> shared = new Pool<Integer>(created::incrementAndGet, 0, 1);
		AtomicInteger empty = new AtomicInteger();
		// Two threads each make 20000 gets on a pool built with 0 and 1 and never release; a null
		// result counts as a miss, and none is allowed.
		Runnable taker = () -> {
			for (int n = 0; n < 20000; n++)
				if (shared.get() == null)
					empty.incrementAndGet();
		};
		Thread other = new Thread(taker);
		other.start();
		taker.run();
		other.join();
		assertEquals(0, empty.get(), "concurrent gets each get an object");
	}

	@Test
	void castorDeliversTheNewestValue() throws Exception {
		Castor<String> castor = new Castor<String>();
		try {
			BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			CountDownLatch release = new CountDownLatch(1);
			// The observer records each value and then blocks until release, so values fed
			// meanwhile wait behind it.
			castor.addObserver((sender, data) -> {
				received.add(data);
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			});
			castor.feed("first");
			assertEquals("first", received.poll(5, TimeUnit.SECONDS));
			castor.feed("second");
			// While the observer is busy, third replaces second, so after release only third
			// arrives and second never does.
			castor.feed("third");
			// available is true while a fed value is waiting to be delivered.
			assertTrue(castor.available());
			release.countDown();
			assertEquals("third", received.poll(5, TimeUnit.SECONDS));
			assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			castor.terminate();
		}
	}

	@Test
	void castorDropsAThrowingObserver() throws Exception {
		Castor<String> castor = new Castor<String>();
		try {
			AtomicInteger calls = new AtomicInteger();
			// This observer throws on its first call; the second feed must not reach it, so calls
			// stays at 1.
			castor.addObserver((sender, data) -> {
				calls.incrementAndGet();
				throw new IllegalStateException();
			});
			castor.feed("a");
			// The pauses let each value be handled before the count is checked.
			Thread.sleep(300);
			castor.feed("b");
			Thread.sleep(300);
			assertEquals(1, calls.get());
		} finally {
			castor.terminate();
		}
	}

	@Test
	void metaIterableConcatenatesSkippingEmptyOnes() {
		MetaIterable<String> meta = new MetaIterable<String>();
		// Empty lists at the start, middle and end are skipped, so iteration gives a, b, c in
		// order.
		meta.addIterable(List.of());
		meta.addIterable(List.of("a", "b"));
		meta.addIterable(List.of());
		meta.addIterable(List.of());
		meta.addIterable(List.of("c"));
		List<String> all = new ArrayList<String>();
		for (String s : meta)
			all.add(s);
		assertEquals(List.of("a", "b", "c"), all);
		// With no iterables, next returns null rather than throwing NoSuchElementException.
		assertNull(new MetaIterable<String>().iterator().next());
	}

	@Test
	void inheritanceThroughInterfacesAndSuperclasses() {
		// Covers an interface the object implements and a superclass two levels up the chain.
		assertTrue(UtilClass.inheritObjectFromClass(new ArrayList<String>(), Iterable.class));
		assertTrue(UtilClass.inheritFromClass(LinkedBlockingQueue.class, java.util.AbstractCollection.class));
		assertTrue(UtilClass.inheritObjectFromClass("s", Serializable.class));
		assertFalse(UtilClass.inheritObjectFromClass("s", Number.class));
	}

	@Test
	void numericRoundingAndSafeConversions() {
		// 1.235 gives 1.24 and 2.5 gives 3.0, so halves round up; the second case holds only if
		// the default number of decimals is zero.
		assertEquals(1.24, NumericUtils.roundDoubleToNDecimals(1.235, 2));
		assertEquals(3.0, NumericUtils.roundDoubleToNDecimals(2.5, NumericUtils.DEFAULT_DECIMALS));
		assertEquals(2.5, NumericUtils.secureConvertStringToDouble("2.5"));
		// Parsing returns null for null input or for text that is not of the asked type, rather
		// than throwing.
		assertNull(NumericUtils.secureConvertStringToDouble(null));
		assertEquals(42, NumericUtils.secureConvertStringToInteger("42"));
		assertNull(NumericUtils.secureConvertStringToInteger("4.2"));
		assertTrue(NumericUtils.isInteger("-3"));
		assertFalse(NumericUtils.isInteger(null));
	}

	@Test
	void xmlCalendarKeepsTheInstant() {
		// The conversion keeps the millisecond instant and sets the zone offset to zero minutes.
		Date date = new Date(1700000000123L);
		XMLGregorianCalendar calendar = UtilDate.toXMLGregorianCalendar(date);
		assertEquals(date, calendar.toGregorianCalendar().getTime());
		assertEquals(0, calendar.getTimezone());
		// A null date still gives a calendar rather than null.
		assertNotNull(UtilDate.toXMLGregorianCalendar(null));
	}

	@Test
	void cacheEvictsTheLeastPromotedKey() {
		// With capacity two, storing c evicts a, the oldest key not promoted.
		Cache<String, Integer> cache = new Cache<String, Integer>(2);
		cache.store("a", 1);
		cache.store("b", 2);
		cache.store("c", 3);
		assertFalse(cache.contains("a"));
		// Getting b promotes it, so storing d evicts c instead of b.
		assertEquals(2, cache.get("b"));
		cache.store("d", 4);
		assertTrue(cache.contains("b"));
		assertFalse(cache.contains("c"));
		// After b is removed, only d is left, so e fits without evicting it.
		cache.remove("b");
		assertNull(cache.get("b"));
		cache.store("e", 5);
		assertTrue(cache.contains("d") && cache.contains("e"));
	}

	static class Base {
		String name = "base";
		int count;
	}

	static class Derived extends Base {
		String name;
		long other;
	}

	@Test
	void reflectiveCopyPrefersTheSubclassField() {
		// Derived hides Base.name; the copy must take the subclass field's value and still copy
		// the fields that only Base or only Derived declares.
		Derived source = new Derived();
		source.name = "derived";
		((Base) source).name = "hidden";
		source.count = 7;
		source.other = 9;
		Derived target = new Derived();
		ReflectiveCopy.copy(source, target);
		assertEquals("derived", target.name);
		assertEquals(7, target.count);
		assertEquals(9, target.other);
	}
}
