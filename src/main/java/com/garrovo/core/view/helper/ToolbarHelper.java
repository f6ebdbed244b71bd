/*
 * Fluent wrapper that installs a layout Toolbar as an activity's support action bar, then sets its
 * title or up button. The constructor runs setUp at once, so the activity's content view must
 * already hold the toolbar id, and the chained methods rely on getSupportActionBar being non-null
 * afterwards.
 */
package com.garrovo.core.view.helper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ToolbarHelper {

    protected AppCompatActivity mActivity;
    protected int mResId;
    
    public ToolbarHelper(AppCompatActivity activity, int resId){
        mActivity = activity;
        mResId = resId;
        setUp();
    }

    public ToolbarHelper setTitle(int resId){
        mActivity.getSupportActionBar().setTitle(resId);
        return this;
    }

    public ToolbarHelper withTitle(String title){
        mActivity.getSupportActionBar().setTitle(title);
        return this;
    }

    public ToolbarHelper withBackButton(){
        mActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return this;
    }

    /**
     * Overridable, but it runs from the constructor, before any subclass fields are initialised.
     */
    protected void setUp(){
        Toolbar toolbar = mActivity.findViewById(mResId);
        mActivity.setSupportActionBar(toolbar);
    }

}
