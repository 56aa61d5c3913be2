package cl.zenmetec.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clase que implementa un iterador a partir de un ResultSet por medio de una clase factory (interface SQLObjectFactory).
 * 
 * Esta clase carga todo el resultset en memoria.
 *
 * @param <E> Clase de los objetos del iterable.  El contenido del Iterable estarán instancias de esta clase.
 */
public class SQLIterator<E> implements Iterator<E>  {

	final List<E>			items = new ArrayList<E>();
	int						index = 0;

	
	/**
	 * Constructor.
	 * 
	 * @param rs resultset de la consulta SQL.
	 * @param factory clase factory asociada a la clase de los objetos a entregar por el iterator.  En la factory se encuentra el código que lee uno a uno del resultset.
	 * @throws SQLException
	 */
	public SQLIterator(final ResultSet rs, final SQLObjectFactory<E> factory) throws SQLException {
		
		// Reads every row eagerly, so the ResultSet is exhausted and may be closed once
		// construction finishes.
		while (rs.next())
			items.add(factory.read(rs));
		
	}
	
	/**
	 * 
	 * Implementación de interface Iterator.hasNext().
	 * 
	 * @return true si hay próximo objeto en el resultset
	 */
	@Override
	public boolean hasNext() {
		if (index < items.size())
			return true;
		else
			return false;
	}

	/**
	 * Implementación de Iterator.next().
	 * 
	 * @return el objeto siguiente en el resultset.
	 */
	@Override
	public E next() {
		// Calling past the end throws IndexOutOfBoundsException rather than
		// NoSuchElementException.
		return items.get(index++);
	}

	// No hace nada.
	@Override
	public void remove() {
	}

	
}
