package com.free.music.mp3.player.data.local.dao;

import android.content.Context;

import com.free.music.mp3.player.data.models.DaoMaster;
import com.free.music.mp3.player.data.models.HistoryDao;
import com.free.music.mp3.player.data.models.PlayedPositionDao;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs the schema migrations newer than the old database version on upgrade.
 */
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Applies every migration newer than oldVersion, in ascending version order. For example,
        // oldVersion 1 runs MigrationV2 and oldVersion 2 runs none. newVersion is not consulted.
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion()) {
                migration.runMigration(db);
            }
        }
    }

    /**
     * get database migrations
     *
     * @return migrations
     */
    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        // Register each new migration here. The sort below makes the order of adding irrelevant.
        migrations.add(new MigrationV2());

        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration migration1, Migration migration2) {
                return migration1.getVersion().compareTo(migration2.getVersion());
            }
        });
        return migrations;
    }

    /**
     * database migration interface
     */
    private interface Migration {
        /**
         * the database version where this migration ran on
         *
         * @return version number
         */
        Integer getVersion();

        /**
         * run this migration
         *
         * @param database database where this migration runs on
         */
        void runMigration(Database database);
    }

    private static class MigrationV2 implements Migration {

        @Override
        public Integer getVersion() {
            // Runs for any database created before version 2.
            return 2;
        }

        @Override
        public void runMigration(Database database) {
            // false omits IF NOT EXISTS, so this step fails if either table already exists.
            HistoryDao.createTable(database, false);
            PlayedPositionDao.createTable(database, false);
        }
    }


}
