/*
 * Declares no methods; delete and other tasks cast it to ConnectionDaoImpl.
 */
package app.connection.dao;

public interface ConnectionDao {

}
