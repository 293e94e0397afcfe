/*
 * FragmentActivity base that inflates through a SkinInflaterFactory and stays registered with
 * SkinManager from onCreate to onDestroy, so every skin change re-skins the views it recorded.
 */
package com.rallevel.calendar.base;

import android.os.Bundle;

public abstract class BaseSkinFragment extends androidx.fragment.app.FragmentActivity implements
        SkinManager.SkinChangeListener {
    private SkinInflaterFactory skinFactory;

    @Override
    public void onSkinChanged() {
        skinFactory.applySkin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        skinFactory = new SkinInflaterFactory();
        // Installed ahead of super.onCreate so the inflater already uses this factory when the
        // superclass sets up.
        getLayoutInflater().setFactory(skinFactory);
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeListener(this);
    }
}
