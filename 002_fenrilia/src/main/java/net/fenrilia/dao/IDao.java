/*
 * Declares the level constants for reads, an SQL query method and an object delete shared by the
 * DAOs.
 */
package net.fenrilia.dao;

import java.util.List;

import net.fenrilia.model.QueryParameters;

public interface IDao {

	public static final String LEVEL_ALL = "all";
	public static final String LEVEL_FLAT = "flat";

	public List<?> executeSqlQuery(String sql, QueryParameters parameters, Class<?> resultClass) throws Exception;

	public <T> T delete(T obj) throws Exception;
}
