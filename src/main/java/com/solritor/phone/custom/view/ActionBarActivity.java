package com.solritor.phone.custom.view;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity;

/**
 * A screen with a toolbar (back arrow and the title from getAcivityTitle()) above the layout from
 * getContent().
 */
public abstract class ActionBarActivity extends PhoneBaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * Layout inflated into action_bar_content, below the toolbar.
     */
    protected abstract int getContent();

    /**
     * Read once, in onCreate, as the screen title.
     */
    protected abstract String getAcivityTitle();

    @Override
    protected int getLayout() {
        // This layout holds the toolbar and the action_bar_content container that getContent()
        // fills.
        return R.layout.activity_action_bar;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The content goes in before the views are bound, so subclasses bind into it too.
        View.inflate(this, getContent(), (ViewGroup) findViewById(R.id.action_bar_content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getAcivityTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and is treated like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
