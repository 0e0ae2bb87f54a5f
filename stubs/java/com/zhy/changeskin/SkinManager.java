package com.zhy.changeskin;

import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the ChangeSkin library, which no registry here serves: a skin name is the name of
 * one of the app's drawables, and changing a view's skin shows that drawable on it.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void changeViewSkin(View view, String resName) {
        int id = view.getResources().getIdentifier(resName, "drawable", view.getContext().getPackageName());
        if (id == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        } else {
            view.setBackgroundResource(id);
        }
    }
}
