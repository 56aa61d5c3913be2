package cl.zenmetec.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Clase factory para construir objetos a partir del resultado de una consulta SQL.
 * 
 * Este es el código que construye un objeto a partir de una fila del resultado de una consulta SQL
 * El código que construye cada objeto estará en el método read.
 * 
 *
 * @param <E> Clase de los objetos que devolverá el método read
 */
public interface SQLObjectFactory<E>  {
	
	/**
	 * Método que construye un objeto (de la clase E) a partir del resultado de una consulta SQL.
	 * El método completa en el objeto construído los atributos, usando para ello los valores de las columnas del resultset.
	 * 
	 * @param rs resultset de la consulta SQL
	 * @return el objeto contruído
	 * @throws SQLException
	 */
	public E read(ResultSet rs) throws SQLException;
	
}
