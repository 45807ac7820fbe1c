/*
 * Builds a match-parent popup from pop_hegui with the anim_popupWindow animation. The click
 * listener sits on the root view, so any tap that no clickable child consumes dismisses it.
 */
package com.pelvenia.color.paint.cn.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvenia.color.paint.cn.R;

/**
 * Full-screen compliance (合规) notice; a tap anywhere dismisses it.
 */
public class HeguiPop extends PopupWindow {

    public HeguiPop(Context context) {
        View rootView = View.inflate(context, R.layout.pop_hegui, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        rootView.setOnClickListener(v -> dismiss());
    }
}
