/*
 * Shows a bottom sheet listing album groups, where the user selects groups to move items into or
 * asks to create a new one. Rows are built in a fixed order: a placeholder "add" row, then
 * allGroup when currentGroupID is "group", then the given groups. The move button closes the sheet
 * and hands the listener the selected ids joined with commas. addNewGroup puts a freshly created
 * group just below the add row.
 */
package com.solritor.phone.custom;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.solritor.base.util.StrUtil;
import com.solritor.phone.R;
import com.solritor.phone.photo.CloudAlbumListAdapter;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupBottomSheetDialog {
	private BottomSheetDialog dialog;
	private CloudAlbumListAdapter adapter;

	/**
	 * Receives the add-row click and the move result; either callback is skipped when the listener
	 * is null.
	 */
	public interface OnClickListener {
		void onClickAdd();
		void onClickMove(String selectedIds);
	}

	/**
	 * currentGroupID must not be null. Only the value "group" adds allGroup as the second row.
	 */
	public GroupBottomSheetDialog(Context context, String currentGroupID, PhotoIndexItemResponse.Item allGroup, List<PhotoIndexItemResponse.Item> groups, OnClickListener listener) {
		dialog = new BottomSheetDialog(context);
		dialog.setCancelable(true);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_move_group,null);
		adapter = new CloudAlbumListAdapter();
		List<PhotoIndexItemResponse.Item> adapterData = new ArrayList<>();
		//add new group
		PhotoIndexItemResponse.Item newGroup = new PhotoIndexItemResponse.Item();
		// Only the id is set; it marks this row as the add-new entry, and its other fields keep
		// their defaults.
		newGroup.id = adapter.addNewId;
		adapterData.add(newGroup);
		//all group
		if (currentGroupID.equals("group")) {
			adapterData.add(allGroup);
		}
		//other group
		adapterData.addAll(groups);

		adapter.setItems(adapterData);

		adapter.setAddOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClickAdd();
			}
		});

		view.findViewById(R.id.move_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is cancelled first, so it is already closing when the listener acts on
				// the ids.
				dialog.cancel();
				if (listener != null) {
					// StrUtil.jointStr receives the adapter's selected ids with a comma as the
					// separator.
					String ids = StrUtil.jointStr(adapter.getSelectedIds(),",");
					listener.onClickMove(ids);
				}
			}
		});
		RecyclerView recyclerView = view.findViewById(R.id.group_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);

		dialog.setContentView(view);
	}

	/**
	 * Index 1 is right after the add row and ahead of allGroup if present: [add, all, g1] becomes
	 * [add, new, all, g1].
	 */
	public void addNewGroup(PhotoIndexItemResponse.Item newItem) {
		//添加到第1位，剩余的不动
		adapter.getItems().add(1, newItem);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Unlike cancel, hide keeps the sheet so a later show() reuses it with the same rows and
	 * selection.
	 */
	public void hide() {
		if (dialog != null) {
			dialog.hide();
		}
	}

}
