/*
 * Checks the three pool classes against the in-memory H2 database named jsfpool in the test
 * configuration, by running one query through a connection each one hands out. query closes the
 * connection in finally, so it is released even when the query fails.
 */
package it.csi.jsf.web.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codestudio.sql.PoolMan;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;

import org.junit.Test;

public class PoolTest {

	static int query(Connection connection) throws Exception {
		try {
			ResultSet rs = connection.createStatement().executeQuery("SELECT 6 * 7");
			rs.next();
			return rs.getInt(1);
		} finally {
			connection.close();
		}
	}

	@Test
	public void genericPoolConnectsToTheConfiguredDatabase() throws Exception {
		Connection connection = new BeanGenericPool().getConnection();
		assertTrue(connection.getMetaData().getURL().startsWith("jdbc:h2:mem:jsfpool"));
		assertEquals(42, query(connection));
	}

	@Test
	public void poolManGivesItsDataSource() throws Exception {
		BeanPoolMan pool = new BeanPoolMan();
		assertEquals(PoolMan.findDataSource("jdbc/jsfpool"), pool.getDataSource());
		assertEquals(42, query(pool.getConnection()));
	}

	@Test
	public void jndiPoolLooksTheDataSourceUp() throws Exception {
		BeanPoolManJNDI pool = new BeanPoolManJNDI();
		// The JNDI pool's data source must have the type of the object bound under jdbc/jsfpool.
		assertEquals(new InitialContext().lookup("jdbc/jsfpool").getClass(), pool.getDataSource().getClass());
		assertEquals(42, query(pool.getConnection()));
	}
}
