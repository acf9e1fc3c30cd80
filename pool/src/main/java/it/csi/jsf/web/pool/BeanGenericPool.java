/*
 * Opens database connections without pooling: the constructor loads the JDBC driver class named by
 * pool.driverClass, and each getConnection call asks DriverManager for a new connection to
 * pool.jdbcURL.
 */
package it.csi.jsf.web.pool;

import java.sql.Connection;
import java.sql.DriverManager;

public class BeanGenericPool extends PoolProperties implements GenericPool{
	public BeanGenericPool(){
		//solo per il caricamento
		startService();
	}
	public void startService() {
		try {
			Class.forName(getProperty("pool.driverClass")).newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Connection getConnection() {
		Connection connection = null;
		try {
			connection = DriverManager.getConnection(getProperty("pool.jdbcURL"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Null when the connection could not be opened, because the exception is only printed.
		return connection;
	}
}
