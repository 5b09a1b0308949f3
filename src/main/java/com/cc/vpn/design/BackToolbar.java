/*
 * Toolbar that sets the back-arrow drawable as its navigation icon in each constructor, so the
 * icon is present whether the toolbar is built in code or inflated from XML.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cc.vpn.R;

public class BackToolbar extends Toolbar {
    public BackToolbar(Context context) {
        super(context);
        setNavigationIcon(R.drawable.ic_tool_back);
    }

    public BackToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(R.drawable.ic_tool_back);
    }

    public BackToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNavigationIcon(R.drawable.ic_tool_back);
    }
}
