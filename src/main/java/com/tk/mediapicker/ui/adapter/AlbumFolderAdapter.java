/*
 * Row adapter for AlbumActivity's folder list. The base adapter gets one layout and one ViewHolder
 * for every view type, and bind fills a row from one FolderBean.
 */
package com.tk.mediapicker.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.tk.mediapicker.R;
import com.tk.mediapicker.bean.FolderBean;

/**
 * The folder list: cover (the newest item), name and count; a tap goes to the callback.
 */
public class AlbumFolderAdapter extends BaseListAdapter<FolderBean> {

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_album_folder;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    class ViewHolder extends ListItemViewHolder<FolderBean> {
        ImageView folder_cover;
        TextView folder_name, folder_count;

        ViewHolder(View itemView) {
            super(itemView);
            folder_cover = itemView.findViewById(R.id.folder_cover);
            folder_name = itemView.findViewById(R.id.folder_name);
            folder_count = itemView.findViewById(R.id.folder_count);
        }

        @Override
        public void bind(FolderBean folder, int pos) {
            folder_name.setText(folder.name);
            folder_count.setText(String.valueOf(folder.medias.size()));
            // An empty folder skips the image load, so get(0) is never called on an empty list.
            if (!folder.medias.isEmpty()) {
                // asBitmap decodes one still image, so a GIF cover does not play; centerCrop fills
                // the view and dontAnimate drops the fade-in.
                Glide.with(folder_cover.getContext()).asBitmap().load(folder.medias.get(0).getPath())
                        .apply(new RequestOptions().centerCrop().dontAnimate()).into(folder_cover);
            }
        }
    }
}
