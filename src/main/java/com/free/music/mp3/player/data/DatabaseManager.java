/*
 * Holds one lazily created instance that opens the local-music-db database through
 * DatabaseUpgradeHelper, starts a greenDAO session on it and wraps that session in the
 * GreenDAOHelper handed out by getDaoHelper. Because init calls release first, a repeated init
 * closes the old helper, session and database before building new ones; getDaoHelper returns null
 * before init and after release.
 */
package com.free.music.mp3.player.data;

import android.content.Context;

import com.free.music.mp3.player.data.local.dao.DatabaseUpgradeHelper;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.DaoMaster;
import com.free.music.mp3.player.data.models.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {
    private static DatabaseManager instance;
    private Database database;
    private DaoSession session;
    private GreenDAOHelper daoHelper;
    private DatabaseUpgradeHelper upgradeHelper;
    private Context context;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DatabaseManager getInstance() {
        if (null == instance) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public GreenDAOHelper getDaoHelper() {
        return daoHelper;
    }

    public void init(Context context) {
        // Without this, a second init would leave the previous helper and database open.
        release();

        this.context = context;
        upgradeHelper = new DatabaseUpgradeHelper(context.getApplicationContext(), "local-music-db");
        database = upgradeHelper.getWritableDb();
        session = new DaoMaster(database).newSession();
        daoHelper = new GreenDAOHelper(context.getApplicationContext(), session);
    }


    /**
     * Closes the helper, clears the session and closes the database, if initialised.
     */
    public void release() {
        // context serves as the initialised flag: only init sets it, so release before init, or
        // twice in a row, does nothing.
        if (context != null) {
            context = null;
            if (null != upgradeHelper) {
                upgradeHelper.close();
                upgradeHelper = null;
            }
            if (null != session) {
                session.clear();
                session = null;
            }
            if (null != database) {
                database.close();
                database = null;
            }
            daoHelper = null;
        }
    }
}
