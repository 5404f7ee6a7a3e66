/*
 * Declares the one callback MainPresenter makes to its screen beyond BaseView.
 */
package com.free.music.mp3.player.ui.main;

import com.free.music.mp3.player.ui.base.BaseView;

/**
 * The main screen as MainPresenter sees it.
 */
public interface MainView extends BaseView {

    void onPermissionDenied();
}
