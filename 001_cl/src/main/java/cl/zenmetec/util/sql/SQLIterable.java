package cl.zenmetec.util.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Clase que implementa un Iterable a partir de un ResultSet y una Factory;
 * 
 * Esta clase permite recorrer el resultado de una consulta SQL entregando objetos (de la clase E).
 * 
 *
 * @param <E> Clase de los objetos del iterable.  El contenido del Iterable estarán instancias de esta clase. 
 */
public class SQLIterable<E> implements Iterable<E>{
	/**
	 * Used only to report SQL errors raised while building an iterator.
	 */
	static final Logger log = Logger.getLogger(SQLIterable.class.getName());
	
	final ResultSet	rs;
	final SQLObjectFactory<E> factory;
	
	/**
	 * Constructor.
	 * 
	 * @param rs resultset correspondiente a la consulta.
	 * @param factory clase factory asociada a la clase de los objetos del iterable.  En la factory se encuentra el código que extrae del resultset uno a uno.
	 */
	public SQLIterable(ResultSet rs, SQLObjectFactory<E> factory) {
		this.rs = rs;
		this.factory = factory;
	}
	

	/**
	 * Implementación de la interface Iterable.iterator().
	 * 
	 * @return iterador sobre el resultset; un error SQL se lanza como IllegalStateException.
	 */
	@Override
	public Iterator<E> iterator() {
		Iterator<E> result = null;
		
		try { result = new SQLIterator<E>(rs, factory); }
		catch (SQLException e) { log.warning(e.getMessage()); throw new IllegalStateException(e); }
		
		return result;
	}
}
