package it.csi.jsf.web.pool;

import java.sql.Connection;

/**
 * Interfaccia dei servizi di pool delle connessioni 
 *
 */
public interface GenericPool {
	/**
	 * Avvio del servizio di pool delle connessioni 
	 */
	public void startService();
	/**
	 * Ritorna una connessione al database
	 * @return
	 */
	public Connection getConnection();
}
