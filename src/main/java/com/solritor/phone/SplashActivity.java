/*
 * Launch screen that chooses where to go next from the stored Session. With no session it opens
 * LoginActivity after 1000 ms. With a session it asks for the device list, and it jumps to
 * MainActivity when that response arrives, when an error arrives, and also from a 2000 ms timer.
 * The response handler saves the returned models to the stored Device first.
 */
package com.solritor.phone;

import android.os.Bundle;

import com.solritor.base.Cache;
import com.solritor.base.infra.StorageInfra;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JumpUtil;
import com.solritor.module.Device;
import com.solritor.module.Session;
import com.solritor.phone.account.CheckUseDeviceResponse;
import com.solritor.phone.account.ILoginNet;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.base.PhoneBaseActivity;
import com.solritor.phone.main.ui.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends PhoneBaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
    }

    private void checkLogin() {
        // A null result means no stored login, and the only route is then to the login screen.
        Session session = StorageInfra.get(Session.class);
        if (session == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JumpUtil.jump(SplashActivity.this, LoginActivity.class, true);
                }
            }, 1000);

        } else {
            //获取可用设备列表
            Cache.get(ILoginNet.class).checkUseDevice().enqueue(new Network.IHCallBack<>(new BaseRequest(transactions.createTransaction())));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JumpUtil.jump(SplashActivity.this, MainActivity.class, true);
                }
            }, 2000);
        }
    }

    @Override
    protected void baseError(ErrorResponse event) {
        // A failed device check still leads to the main screen, so login does not depend on this
        // request succeeding.
        JumpUtil.jump(this, MainActivity.class, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(CheckUseDeviceResponse response) {
        // Reads the stored Device, replaces only its models field and writes it back, so its other
        // fields are kept.
        Device device = Device.read();
        device.models = response.models;
        device.write();
        JumpUtil.jump(this, MainActivity.class, true);
    }
}
