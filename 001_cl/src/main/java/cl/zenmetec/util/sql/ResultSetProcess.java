/*
 * Callback that turns a whole JDBC ResultSet into one value of type T.
 */
package cl.zenmetec.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetProcess<T> {

	T process(ResultSet rs) throws SQLException;
}
