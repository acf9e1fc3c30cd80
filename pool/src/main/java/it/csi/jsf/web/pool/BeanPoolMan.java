package it.csi.jsf.web.pool;

import com.codestudio.sql.PoolMan;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Classe che ottiene il datasource configurato in poolman.xml
 *
 * <pre>
 * La classe legge il JNDI del datasource da poolman.xml:
 * 	Es: jdbc/iutenti
 * </pre>
 */


public class BeanPoolMan extends PoolProperties implements GenericPool {

	private DataSource dataSource;

	public BeanPoolMan() {
		//solo per il caricamento
		startService();
	}

	public void startService() {
		try {
			PoolMan.start();
			// Looks up the name from pool.jndiName in poolman.xml, so PoolMan must be started
			// first.
			dataSource = PoolMan.findDataSource(getProperty("pool.jndiName"));
			//Linea di verifica che il JNDI specificato in poolman.xml sia valido
			if(dataSource == null){
				// Thrown only to reach the catch below; the constructor still completes and
				// dataSource stays null.
				throw new NamingException("JNDI name non valido o mancante in poolman.xml");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Connection getConnection() {
		Connection con = null;
		try {
			// Throws NullPointerException, not SQLException, if startService failed to set
			// dataSource.
			con = dataSource.getConnection();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return con;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public static void main(String[] args) {
		new BeanPoolMan();
	}

}
