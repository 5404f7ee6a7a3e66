/*
 * Presenter base that keeps one view reference: attachView sets it, and detachView and detach both
 * clear it. Subclasses read it through getView and must check for null.
 */
package com.free.music.mp3.player.ui.base;

/**
 * Holds the attached view. After detach, getView returns null, so late results are dropped.
 */
public abstract class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        detach();
    }

    public void detach() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
