/*
 * Wraps each subclass screen in a shared frame that adds a loading spinner and an error panel
 * around the content area. setContentView always inflates the shared frame, looks up its views,
 * and then inflates getLayout() into the content area. Subclasses then toggle the spinner and
 * error panel with the show/hide methods. A click on the error panel reaches the overridable
 * onClickRetry() through the generated binding class.
 */
package com.solritor.phone.base;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.solritor.base.network.ErrorResponse;
import com.solritor.base.ui.BaseActivity;
import com.solritor.phone.R;
import com.solritor.phone.util.ToastUtil;

public abstract class PhoneBaseActivity extends BaseActivity {

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// The views looked up below must exist in activity_base_layout; a missing id leaves its
		// field null and the matching show/hide call throws NullPointerException.
		super.setContentView(R.layout.activity_base_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.activity_base_loading);
		mBaseError = (RelativeLayout) findViewById(R.id.activity_base_error);
		mErrorIocn = (ImageView) findViewById(R.id.error_iocn);
		mErrorMsg = (TextView) findViewById(R.id.error_msg);
		mErrorTips = (TextView) findViewById(R.id.error_tips);
		mBaseContentArea = (FrameLayout) findViewById(R.id.activity_base_content);
		// The content frame is passed as the parent, so the inflated layout is attached to it, not
		// returned loose.
		View.inflate(this,getLayout(),mBaseContentArea);
	}

	@Override
	protected void baseError(ErrorResponse errorResponse) {
		// Broken-network failures get a fixed localized text; any other failure shows the message
		// carried by the response.
		if(errorResponse.isNetworkBroken()) {
			ToastUtil.show(getString(R.string.network_error));
		} else {
			ToastUtil.show(errorResponse.message);
		}
	}

	public void showLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void showError(int resId,String msg,String tips) {
		mBaseError.setVisibility(View.VISIBLE);
		// A zero resId means no icon, so the image view is hidden rather than left showing an icon
		// from an earlier call.
		if(resId != 0) {
			mErrorIocn.setVisibility(View.VISIBLE);
			mErrorIocn.setImageResource(resId);
		} else {
			mErrorIocn.setVisibility(View.GONE);
		}
		mErrorMsg.setText(msg);
		mErrorTips.setText(tips);
	}

	public void hideError() {
		mBaseError.setVisibility(View.GONE);
	}

	/**
	 * Every view field below stays null until setContentView runs, so calling the show/hide
	 * methods before it throws NullPointerException.
	 */
	private FrameLayout mBaseContentArea;

	private ProgressBar mProgressBar;
	private RelativeLayout mBaseError;
	private ImageView mErrorIocn;
	private TextView mErrorMsg;
	private TextView mErrorTips;

	/**
	 * The whole error panel is the click target; this forwards to the no-argument hook so
	 * subclasses need not take a View.
	 */
	@OnClick(R.id.activity_base_error)
	public void onClickRetry(View view) {
		onClickRetry();
	}

	/**
	 * Does nothing by default; subclasses override it to reload after an error.
	 */
	protected void onClickRetry() {
	}
}
