package com.solritor.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Transactions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A screen: its layout from getLayout(), bound views, EventBus events, and its own replies in
 * baseResponse and baseError.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    protected final Handler handler = new Handler();
    protected final Transactions transactions = new Transactions();
    private Unbinder unbinder;

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseResponse(BaseResponse response) {
        transactions.deliver(response, this::baseResponse, this::baseError);
    }

    protected void baseResponse(BaseResponse response) {
    }

    protected void baseError(ErrorResponse errorResponse) {
    }
}
