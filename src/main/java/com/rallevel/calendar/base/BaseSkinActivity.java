/*
 * Activity base that sends its layout inflation through a SkinInflaterFactory and listens to the
 * SkinManager singleton between onCreate and onDestroy, so each skin change re-applies skinned
 * colors and backgrounds.
 */
package com.rallevel.calendar.base;

import android.os.Bundle;

public abstract class BaseSkinActivity extends androidx.appcompat.app.AppCompatActivity implements
        SkinManager.SkinChangeListener {
    private SkinInflaterFactory skinFactory;

    @Override
    public void onSkinChanged() {
        skinFactory.applySkin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        skinFactory = new SkinInflaterFactory();
        // Set before super.onCreate, so this factory is in place before the superclass inflates
        // anything or installs its own factory.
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
