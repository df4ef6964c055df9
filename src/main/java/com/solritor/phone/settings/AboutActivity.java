/*
 * Shows the about screen. On creation it sets the global RUNMODE from the application config and
 * shows the package version name, adding the mode name outside production. A click handler opens
 * the support page in an external viewer.
 */
package com.solritor.phone.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solritor.base.Config;
import com.solritor.base.RUNMODE;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.custom.view.ActionBarActivity;

public class AboutActivity extends ActionBarActivity {

    @BindView(R.id.version_code)
    TextView version_code;

    @Override
    protected int getContent() {
        return R.layout.activity_about;
    }

    @Override
    protected String getAcivityTitle() {
        return getString(R.string.settings_about);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            Config config = ((IHApplication) getApplication()).getConfig();
            // This sets the shared RUNMODE.current. An empty run_mode means "pr"; any other value
            // must match a RUNMODE constant name exactly, or valueOf throws
            // IllegalArgumentException, which this catch does not handle.
            RUNMODE.current = RUNMODE.valueOf(TextUtils.isEmpty(config.run_mode) == true ? "pr" : config.run_mode);

            //可以获取版本名和版本号
            if (RUNMODE.is_production()) {
                version_code.setText("v" + pi.versionName);

            } else {
                // For example, versionName 2.0 outside production shows v2.0, then the mode name
                // in full-width parentheses.
                version_code.setText("v" + pi.versionName + "（" + RUNMODE.current.name() + "）");
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onClickService(View view) {

        Uri uri = Uri.parse("https://www.vendor.example/support/padprivacy/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
}
