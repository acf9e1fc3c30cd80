package it.csi.jsf.examples;

import it.csi.jsf.web.pool.BeanDAO;
import it.csi.jsf.web.pool.GenericPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A DAO on one of the pools: stores the values given to it and reads them back.
 * Arguments: the pool class (BeanGenericPool, BeanPoolMan or BeanPoolManJNDI), then the values.
 */
public class PoolExample extends BeanDAO {

	public PoolExample(GenericPool genericPool) {
		super(genericPool);
	}

	public List<String> store(String[] values) throws SQLException {
		Connection connection = getGenericPool().getConnection();
		try {
			// The table is created only if missing. Rows from earlier runs stay and are printed
			// again with the new ones, in insertion order.
			connection.createStatement().execute(
					"CREATE TABLE IF NOT EXISTS example_item (id INT AUTO_INCREMENT PRIMARY KEY, item VARCHAR(255))");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO example_item (item) VALUES (?)");
			for (String value : values) {
				insert.setString(1, value);
				insert.executeUpdate();
			}
			List<String> stored = new ArrayList<String>();
			ResultSet rs = connection.createStatement().executeQuery("SELECT item FROM example_item ORDER BY id");
			while (rs.next()) {
				stored.add(rs.getString(1));
			}
			return stored;
		} finally {
			connection.close();
		}
	}

	public static void main(String[] args) throws Exception {
		// args[0] is a class name in the GenericPool package and needs a public no-argument
		// constructor. With no arguments at all this throws ArrayIndexOutOfBoundsException.
		GenericPool pool = (GenericPool) Class.forName(GenericPool.class.getPackage().getName() + "." + args[0])
				.newInstance();
		// With only the class name, values is empty, so nothing is inserted and the existing rows
		// are still listed.
		String[] values = new String[args.length - 1];
		System.arraycopy(args, 1, values, 0, values.length);
		for (String value : new PoolExample(pool).store(values)) {
			System.out.println(value);
		}
		// PoolMan's RMI registry would keep the process up.
		System.exit(0);
	}
}
