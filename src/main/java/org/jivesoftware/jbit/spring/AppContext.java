package org.jivesoftware.jbit.spring;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.jivesoftware.spark.SparkManager;

/**
 * Gives the mappers of the local chat history, kept in the SQLite file message.db in the user
 * directory. The tables are created on first use. Each mapper call runs in its own session and is
 * committed when it returns.
 */
public class AppContext {

	private static SqlSessionManager sessionManager;

	private static synchronized SqlSessionManager getSessionManager() {
		if (sessionManager == null) {
			File db = new File(SparkManager.getUserDirectory(), "message.db");
			PooledDataSource dataSource = new PooledDataSource("org.sqlite.JDBC", "jdbc:sqlite:" + db.getPath(), null, null);
			Configuration configuration = new Configuration(new Environment("local", new JdbcTransactionFactory(), dataSource));
			configuration.addMapper(MessageMapper.class);
			configuration.addMapper(NotReadMessageMapper.class);
			SqlSessionManager manager = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(configuration));
			// 建表语句在两个 mapper XML 中 (createTable)
			manager.update(MessageMapper.class.getName() + ".createTable");
			manager.update(NotReadMessageMapper.class.getName() + ".createTable");
			sessionManager = manager;
		}
		return sessionManager;
	}

	public static MessageMapper getMessageMapper() {
		return getSessionManager().getMapper(MessageMapper.class);
	}

	public static NotReadMessageMapper getNotReadMessageMapper() {
		return getSessionManager().getMapper(NotReadMessageMapper.class);
	}

	/**
	 * Runs each statement as it is given, all in one transaction: when one fails, none of them is
	 * kept and the failure is thrown on.
	 */
	static void executeStatements(List<String> ltSql) {
		try (SqlSession session = getSessionManager().openSession(false)) {
			Connection connection = session.getConnection();
			try (Statement statement = connection.createStatement()) {
				for (String sql : ltSql) {
					statement.execute(sql);
				}
				connection.commit();
			} catch (SQLException e) {
				connection.rollback();
				throw e;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
