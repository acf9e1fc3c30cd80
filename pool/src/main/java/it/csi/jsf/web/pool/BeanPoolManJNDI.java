package it.csi.jsf.web.pool;

import com.codestudio.sql.PoolMan;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Classe che definisce il datasource
 *
 * <pre>
 * La classe legge il JNDI del datasource da un file esterno:
 * 	Es: jdbc/iutenti
 * </pre>
 */
public class BeanPoolManJNDI extends PoolProperties implements GenericPool {	
	
	DataSource dataSource=null;
	
	public BeanPoolManJNDI(){
		//solo per il caricamento
		startService();
	}
	
	public void startService() {
		try {
			PoolMan.start();
			Context ctx = new InitialContext();
			// Resolves pool.jndiName through the JNDI context instead of PoolMan's own lookup; any
			// failure is only printed.
			dataSource = (DataSource) ctx.lookup(getProperty("pool.jndiName"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Connection getConnection() {
		Connection con = null;
		try {
			// If the lookup failed, dataSource is null and this throws NullPointerException; SQL
			// errors return null.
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
		new BeanPoolManJNDI();

	}

}
