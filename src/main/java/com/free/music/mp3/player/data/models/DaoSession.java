/*
 * Builds one session from the master's shared config map. Each DAO gets its own clone of its
 * config with an identity scope of the requested type, then a DAO instance bound to this session,
 * and is registered under its entity class. Cloning keeps this session's cached entities apart
 * from other sessions built from the same map. clear() empties all six identity scopes, so later
 * loads read rows from the database instead of cached objects. The getters return the same DAO
 * instance on every call.
 */
package com.free.music.mp3.player.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig songDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig playedPositionDaoConfig;

    private final SongDao songDao;
    private final PlaylistDao playlistDao;
    private final FolderDao folderDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final HistoryDao historyDao;
    private final PlayedPositionDao playedPositionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Needs SongDao to be registered in the map, as DaoMaster's constructor does. The clone
        // keeps the scope set on the next line off the shared config.
        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is scoped. Each one gets this session, so
        // entities it loads can be attached to it.
        songDao = new SongDao(songDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);

        // Registration lets the session's generic entity methods find the right DAO from an
        // entity's class.
        registerDao(Song.class, songDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Folder.class, folderDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(History.class, historyDao);
        registerDao(PlayedPosition.class, playedPositionDao);
    }

    public void clear() {
        // Drops cached objects only; nothing in the database changes.
        songDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        folderDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

}
