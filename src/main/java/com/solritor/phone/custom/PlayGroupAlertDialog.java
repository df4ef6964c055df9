/*
 * Asks the user which devices should play an album. On show it binds the list views, creates a
 * fresh adapter, registers on EventBus and starts a device request. The matching response event
 * fills a selectable list. The positive button passes the selected devices' client values to the
 * listener as one comma-separated string, or null when nothing is selected. Registration and
 * bindings follow the dialog's visible life: show registers and binds, and dismissal unregisters
 * and unbinds.
 */
package com.solritor.phone.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solritor.base.Cache;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.Network;
import com.solritor.module.Device.DeviceModel;
import com.solritor.phone.R;
import com.solritor.phone.account.CheckUseDeviceResponse;
import com.solritor.phone.account.ILoginNet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayGroupAlertDialog {
	private AlertDialog dialog;

	public interface OnClickPalyListener {
		void onClick(String client);
	}

	public PlayGroupAlertDialog(Context context, OnClickPalyListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.photos_album_play_title));
		builder.setNegativeButton(context.getString(R.string.negative_hint), null);
		builder.setPositiveButton(context.getString(R.string.photos_album_play), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// sb stays null until a selected device is found, so an empty selection yields
					// null rather than an empty string; selected clients "a" and "b" give "a,b".
					StringBuilder sb = null;
					for (Device item : adapter.getItems()) {
						if (item.isSelected) {
							if (sb == null) {
								sb = new StringBuilder(item.client);
							} else {
								sb.append("," + item.client);
							}
						}
					}
					listener.onClick(sb != null ? sb.toString() : null);
				}
			}
		});
		dialog = builder.create();
		View contentView = View.inflate(context, R.layout.dialog_play_group, null);
		dialog.setView(contentView);
		dialog.setCanceledOnTouchOutside(false);

		// Dismissal, by any button or back, leaves EventBus and releases the view bindings; show()
		// binds the views again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (EventBus.getDefault().isRegistered(PlayGroupAlertDialog.this)) EventBus.getDefault().unregister(PlayGroupAlertDialog.this);
				if (unbinder != null) unbinder.unbind();
			}
		});

		// The constructor binds once and show() binds again, so device_list and device_loading are
		// set before the first show and after each re-show.
		unbinder = ButterKnife.bind(this, contentView);
	}

	/**
	 * Hidden by onResponse once the device list arrives.
	 */
	@BindView(R.id.device_loading)
	ProgressBar device_loading;

	@BindView(R.id.device_list)
	RecyclerView device_list;

	/**
	 * Replaced on every show, so selections from an earlier showing are not kept.
	 */
	private DeviceAdapter adapter;


	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			// Rebinding restores the fields an earlier dismissal cleared; the decor view contains
			// the content view passed to setView.
			unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

			// The title and its parent exist only after show. A reflection failure is printed, and
			// the list keeps its own padding.
			try {
				//show之后通过反射取title父布局的左右padding，使列表与title对齐
				Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
				mAlert.setAccessible(true);
				Object alertController = mAlert.get(dialog);
				Field mTitleView = alertController.getClass().getDeclaredField("mTitleView");
				mTitleView.setAccessible(true);
				TextView title = (TextView) mTitleView.get(alertController);
				View titleParent = (View) title.getParent();
				// Example: a title parent padded 24 left and 24 right gives the list padding 24,
				// 0, 24, 0.
				device_list.setPadding(titleParent.getPaddingLeft(), 0, titleParent.getPaddingRight(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			device_list.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
			adapter = new DeviceAdapter();
			device_list.setAdapter(adapter);

			// Registering before the request starts means a response posted to EventBus finds this
			// subscriber.
			EventBus.getDefault().register(this);
			Cache.get(ILoginNet.class).checkUseDevice().enqueue(new Network.IHCallBack<CheckUseDeviceResponse>(new BaseRequest(null)));

		}
	}


	/**
	 * MAIN mode delivers on the UI thread, so views and the adapter can be touched here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResponse(CheckUseDeviceResponse response) {
		//hide loading
		device_loading.setVisibility(View.GONE);
		List<Device> list = new ArrayList<>();
		for (DeviceModel item : response.models) {
			Device d = new Device();
			d.name = item.name;
			d.model = item.model;
			d.client = item.client;
			list.add(d);
		}
		// A lone device is preselected, so the user can press play without tapping a row first.
		if (list.size() == 1) {
			list.get(0).isSelected = true;
		}
		adapter.setItems(list);
	}


	/**
	 * The dismiss listener checks isRegistered, so unregistering here does not make it unregister
	 * a second time.
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
			EventBus.getDefault().unregister(this);
		}
	}


	/**
	 * Adds a selection flag to DeviceModel; the flag starts false for every device built in
	 * onResponse.
	 */
	class Device extends DeviceModel {
		boolean isSelected;
	}

	class DeviceAdapter extends BaseListAdapter<Device> {
		@Override
		protected RecyclerView.ViewHolder createViewHolder(View rootView, int type) {
			return new ViewHolder(rootView);
		}

		@Override
		protected void onClickItem(int pos, Device item, View view) {
			// Toggles the flag and redraws only that row, so bind shows the matching chosen or
			// unchosen icon.
			item.isSelected = !item.isSelected;
			adapter.notifyItemChanged(pos);
		}

		@Override
		protected int getLayout(int type) {
			return R.layout.item_device;
		}

		/**
		 * Its views are filled through ButterKnife bindings on the row view.
		 */
		public class ViewHolder extends ListItemViewHolder<Device> {

			@BindView(R.id.item_name)
			TextView item_name;

			@BindView(R.id.item_state)
			ImageView item_state;

			public ViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void bind(Device item, int position) {
				item_name.setText(item.name);
				item_state.setImageResource(item.isSelected ? R.mipmap.cloud_popup_btn_choose : R.mipmap.cloud_popup_btn_unchoose);
			}
		}
	}

	/**
	 * Holds the most recent binding; show() replaces it and the dismiss listener unbinds it.
	 */
	private Unbinder unbinder;

}
