/*
 * Grid adapter for picking photos and videos. Each cell is a square whose side is the screen width
 * divided by the column count. Each cell loads its image with Glide and shows a check icon based
 * on whether its bean is in a shared selection list. Tapping the check view toggles that bean, and
 * selectAll either adds every item or clears the list. Both paths report the new count to the
 * optional listener, then call notifyDataSetChanged so every bound cell redraws its icon. Clicks
 * on other views go to onClickItem with the stored position.
 */
package com.tk.mediapicker.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.adapter.BaseListAdapter;
import com.tk.mediapicker.R;
import com.tk.mediapicker.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotosAdapter extends BaseListAdapter<MediaBean> {
    /**
     * Selection kept in the order beans were chosen. Membership uses MediaBean.equals, so this
     * adapter's own methods never add the same bean twice.
     */
    private List<MediaBean> mChoosePhotos = new ArrayList<>();
    private int widthPixels;
    private OnPhotoChooselistener mOnPhotoChooselistener;

    public AlbumPhotosAdapter(Context context, int count) {
        // Cell side in pixels: a 1080 px wide screen with count 4 gives 270. A count of zero makes
        // this division throw.
        widthPixels = context.getResources().getDisplayMetrics().widthPixels / count;
    }

    public void setOnPhotoChooselistener(OnPhotoChooselistener onPhotoChooselistener) {
        mOnPhotoChooselistener = onPhotoChooselistener;
    }

    /**
     * Returns the live list rather than a copy, so callers who change it also change which cells
     * show as chosen.
     */
    public List<MediaBean> getmChoosePhotos() {
        return mChoosePhotos;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_album_photo;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends ListItemViewHolder<MediaBean> {
        ImageView item_photo, item_choose, video_flag;
        /**
         * Position from the most recent bind, which onClick uses to look up the bean.
         */
        private int pos;

        public ViewHolder(View itemView) {
            super(itemView);
            item_photo = itemView.findViewById(R.id.item_photo);
            video_flag = itemView.findViewById(R.id.video_flag);
            item_choose = itemView.findViewById(R.id.item_choose);
            item_choose.setOnClickListener(this);
        }

        @Override
        public void bind(MediaBean mediaBean, int pos) {
            this.pos = pos;
            ViewGroup.LayoutParams layoutParams = item_photo.getLayoutParams();
            layoutParams.width = widthPixels;
            layoutParams.height = widthPixels;
            // Disk caching is off, so each bind decodes the image again from its file path.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate();
            Glide.with(item_photo.getContext()).asBitmap().load(mediaBean.getPath()).apply(options).into(item_photo);
            item_choose.setImageDrawable(AppCompatResources.getDrawable(item_choose.getContext(), mChoosePhotos.contains(mediaBean) ? R.mipmap.update_btn_documents_choose : R.mipmap.update_btn_documents_unchoose));
            video_flag.setVisibility(mediaBean.isVideo() ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onClick(@NonNull View v) {
            if (v.getId() == item_choose.getId()) {
                MediaBean item = getItem(pos);
                // Toggle: a chosen bean is removed, otherwise it is appended.
                if (mChoosePhotos.contains(item)) {
                    mChoosePhotos.remove(item);
                } else {
                    mChoosePhotos.add(item);
                }
                if (mOnPhotoChooselistener != null) {
                    mOnPhotoChooselistener.onChoose(mChoosePhotos.size());
                }
                // Rebinds every visible cell so the tapped cell's icon flips.
                notifyDataSetChanged();
            } else {
                onClickItem(pos, getItem(pos), v);
            }
        }
    }

    /**
     * With allCancel false, appends each current item not already chosen and keeps earlier choices
     * first; with true, it empties the selection.
     */
    public void selectAll(boolean allCancel) {
        if (!allCancel) {
            for (MediaBean mediaBean : getItems()) {
                if (!mChoosePhotos.contains(mediaBean)) {
                    mChoosePhotos.add(mediaBean);
                }
            }
        } else {
            mChoosePhotos.clear();
        }
        if (mOnPhotoChooselistener != null) {
            mOnPhotoChooselistener.onChoose(mChoosePhotos.size());
        }
        notifyDataSetChanged();
    }

    public interface OnPhotoChooselistener {
        void onChoose(int chooseCount);
    }
}
