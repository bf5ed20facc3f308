package app.connection.dao;

/**
 * Declares no methods; tasks cast it to VdInfoDaoImpl to reach its adapters.
 */
public interface VdInfoDao {

}
