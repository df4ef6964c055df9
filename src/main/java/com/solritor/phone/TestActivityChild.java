/*
 * Test screen whose jump button goes back to TestActivity and finishes, so the two screens
 * alternate.
 */
package com.solritor.phone;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

public class TestActivityChild extends TestActivity {

    @Override
    @OnClick(R.id.btn_jump)
    public void onClickViewWindow(View view) {
        startActivity(new Intent(this, TestActivity.class));
        finish();
    }
}
