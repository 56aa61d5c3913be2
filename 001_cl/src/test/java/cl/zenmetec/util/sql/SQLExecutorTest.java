/*
 * Exercises the SQL executor on a fresh in-memory H2 database in each test. It covers inserts that
 * return generated keys, updates and queries through prepared statements, result mapping through a
 * callback and SQLIterable, literal quoting, transactions, and a table dump to standard output.
 */
package cl.zenmetec.util.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLExecutorTest {

	SQLExecutor sql;

	@BeforeEach
	void open() throws Exception {
		// An unnamed in-memory H2 database belongs to this one connection and disappears when it
		// closes, so each test starts with an empty person table.
		sql = new SQLExecutor(DriverManager.getConnection("jdbc:h2:mem:"));
		sql.executeUpdate("CREATE TABLE person (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40))");
	}

	@AfterEach
	void close() throws Exception {
		sql.closeConnection();
	}

	int insert(String name) throws Exception {
		// RETURN_GENERATED_KEYS lets executeInsert return the new id: the first row gets 1 and the
		// second gets 2.
		PreparedStatement stmt = sql.prepareStatement("INSERT INTO person (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
		stmt.setString(1, name);
		return sql.executeInsert(stmt);
	}

	int count() throws Exception {
		// executeQuery hands the open result set to the callback and returns the callback's value;
		// -1 would mean no row came back.
		return sql.executeQuery("SELECT COUNT(*) FROM person", rs -> rs.next() ? rs.getInt(1) : -1);
	}

	@Test
	void insertsReturnKeysAndQueriesReadThem() throws Exception {
		assertEquals(1, insert("Ana"));
		assertEquals(2, sql.executeInsert("INSERT INTO person (name) VALUES ('Luis')"));
		PreparedStatement update = sql.prepareStatement("UPDATE person SET name = ? WHERE id = ?");
		update.setString(1, "O'Hara");
		update.setInt(2, 2);
		assertEquals(1, sql.executeUpdate(update));

		PreparedStatement query = sql.prepareStatement("SELECT name FROM person WHERE id = ?");
		query.setInt(1, 2);
		assertEquals("O'Hara", sql.executeQuery(query, rs -> rs.next() ? rs.getString(1) : null));
		// stringValue builds a SQL literal by doubling each single quote and wrapping the text in
		// quotes, so it's becomes 'it''s'; null becomes the bare keyword NULL.
		assertEquals("'O''Hara'", sql.stringValue("O'Hara"));
		assertEquals("NULL", sql.stringValue(null));

		List<String> names = new ArrayList<String>();
		sql.executeQuery("SELECT name FROM person ORDER BY id", rs -> {
			// The rows are iterated inside the callback, while the result set is still open.
			for (String name : new SQLIterable<String>(rs, r -> r.getString(1)))
				names.add(name);
			return null;
		});
		assertEquals(List.of("Ana", "O'Hara"), names);
	}

	@Test
	void transactionsRollBackAndCommit() throws Exception {
		// The insert between BEGIN and ROLLBACK is undone, so the count is 0; after COMMIT the
		// inserted row stays and the count is 1.
		sql.transactionOp(SQLExecute.TransactionOp.BEGIN);
		insert("Ana");
		sql.transactionOp(SQLExecute.TransactionOp.ROLLBACK);
		assertEquals(0, count());

		sql.transactionOp(SQLExecute.TransactionOp.BEGIN);
		insert("Ana");
		sql.transactionOp(SQLExecute.TransactionOp.COMMIT);
		assertEquals(1, count());
	}

	@Test
	void dumpTablePrintsEachRow() throws Exception {
		insert("Ana");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and put back in finally, so a failing dump
		// cannot leave later tests writing into the buffer.
		System.setOut(new PrintStream(captured, true));
		try {
			// H2 stores unquoted identifiers in upper case, so the table is looked up as PERSON.
			sql.dumpTable("PERSON");
		} finally {
			System.setOut(out);
		}
		// Each column prints as NAME[java class]:value, and columns are joined by ' | '. The
		// captured text doubles as the failure message.
		assertTrue(captured.toString().contains("ID[java.lang.Integer]:1 | NAME[java.lang.String]:Ana"), captured.toString());
	}
}
