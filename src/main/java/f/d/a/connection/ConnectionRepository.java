/*
 * Gives callers the connection and VdInfo DAOs from one LinkerDatabase shared across the process.
 * The constructor builds that database on first use, and later instances reuse it. The static
 * executor is likewise shared by every instance.
 */
package f.d.a.connection;

import android.content.Context;

import app.connection.dao.VdInfoDao;
import app.connection.dao.ConnectionDao;

import com.ralbenia.elcloud.data.LinkerDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionRepository {
	public static ConnectionRepository instance;

	public ConnectionDao connectionDao;
	public VdInfoDao vdInfoDao;

	/**
	 * This pool of ten threads is shared by all instances, so at most ten submitted tasks run at
	 * once.
	 */
	public static final ExecutorService executor = Executors.newFixedThreadPool(10);


	public ConnectionRepository(Context context) {
		// build the shared database once
		if (LinkerDatabase.instance == null) {
			// The second check under the lock means two threads that both saw null still build
			// only one database.
			synchronized (LinkerDatabase.class) {
				if (LinkerDatabase.instance == null) {
					// The application context is used so the database does not keep the passed
					// context, such as an activity, alive.
					Context applicationContext = context.getApplicationContext();
					RoomDatabase.Builder<LinkerDatabase> builder = Room.databaseBuilder(applicationContext, LinkerDatabase.class, "clouder.db");
					// A file at version 26 is upgraded through both migrations in turn to reach
					// 28; one at 27 needs only the second.
					builder.addMigrations(LinkerDatabase.MIGRATION_26_27);
					builder.addMigrations(LinkerDatabase.MIGRATION_27_28);
					LinkerDatabase.instance = builder.build();
				}
			}
		}
		LinkerDatabase db = LinkerDatabase.instance;
		connectionDao = db.connectionBeanDao();
		vdInfoDao = db.vdInfoDao();
	}

}
