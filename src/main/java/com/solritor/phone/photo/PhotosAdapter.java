/*
 * Adapts a list of photos for a grid: each LinePhoto becomes a "no more" row and every other item
 * becomes a square thumbnail with an optional selection icon. setEnable switches selection mode,
 * and turning it off resets every chosen photo. Tapping the selection icon toggles the photo's
 * choose flag and its place in mChoosePhotos, reports the new count to the listener and passes the
 * item on to onClickItem. selectAll and removeAllChoosePhoto act on the whole selection.
 * Thumbnails that are not GIFs load through a rotation transform into a custom target, which
 * checks the view's url tag before showing the result.
 */
package com.solritor.phone.photo;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.module.Photo;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.photo.model.LinePhoto;

import java.util.ArrayList;
import java.util.List;

class PhotosAdapter extends BaseListAdapter<Photo> {

    /**
     * Holds the same objects as the item list, and every photo in it has choose set to true.
     */
    private List<CloudPhoto> mChoosePhotos = new ArrayList<>();
    private boolean isEnable;
    private int widthPixels;

    public PhotosAdapter(int column) {
        DisplayMetrics dm = IHApplication.getContext().getResources().getDisplayMetrics();
        // Each thumbnail side is the screen width divided by the column count. For example, 1080
        // px over 4 columns gives 270 px; integer division drops any remainder, and a column count
        // of 0 throws ArithmeticException.
        widthPixels = dm.widthPixels / column;
    }

    private OnPhotoChooselistener mOnPhotoChooselistener;

    public void setOnPhotoChooselistener(OnPhotoChooselistener onPhotoChooselistener) {
        mOnPhotoChooselistener = onPhotoChooselistener;
    }

    public void setEnable(boolean enable) {
        // The selection is reset only when turning selection mode off; turning it on keeps any
        // existing choices.
        if (!mChoosePhotos.isEmpty() && !enable) {
            for (CloudPhoto photo : mChoosePhotos) {
                photo.choose = false;
            }
            mChoosePhotos.clear();
        }
        isEnable = enable;
        // Rebinding every row shows or hides the selection icons to match the new mode.
        notifyDataSetChanged();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public List<CloudPhoto> getmChoosePhotos() {
        // Returns the live list, so callers see later changes and their own changes alter the
        // adapter's state.
        return mChoosePhotos;
    }

    @Override
    public int getItemViewType(int position) {
        // LinePhoto maps to type 1 and anything else to type 2; getLayout and createViewHolder
        // rely on the same two numbers.
        Photo photo = getItems().get(position);
        if (photo instanceof LinePhoto) {
            return 1;
        }
        return 2;
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == 1) {
            return R.layout.item_nomore;
        }
        return R.layout.item_photos;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        if (viewType == 1) {
            return new NoMoreLinHolder(view);
        }
        return new PhotoHolder(view);
    }

    public void removeAllChoosePhoto(boolean delete) {
        if (delete) {
            // Removal matches items by equals against the chosen photos.
            getItems().removeAll(mChoosePhotos);
        }
        setEnable(false);
        // setEnable(false) has just emptied the chosen list, so the listener always receives 0
        // here.
        if (mOnPhotoChooselistener != null) {
            mOnPhotoChooselistener.onChoose(mChoosePhotos.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Adds only CloudPhotos that are not already chosen, and refreshes the list only when at least
     * one was added; the listener is not called.
     */
    public void selectAll() {
        int originSize = mChoosePhotos.size();
        for (Photo p : getItems()) {
            if (p instanceof CloudPhoto && !mChoosePhotos.contains(p)) {
                CloudPhoto photo = (CloudPhoto) p;
                photo.choose = true;
                mChoosePhotos.add(photo);
            }
        }
        if (mChoosePhotos.size() > originSize) {
            notifyDataSetChanged();
        }
    }

    public class PhotoHolder extends ListItemViewHolder<CloudPhoto> implements View.OnLongClickListener {
        @BindView(R.id.item_photo)
        ImageView item_photo;
        @BindView(R.id.video_flag)
        ImageView video_flag;
        @BindView(R.id.item_choose)
        ImageView item_choose;
        /**
         * The position from the last bind; the click handlers use it to find this row's item.
         */
        int pos;

        public PhotoHolder(View itemView) {
            super(itemView);
            // Only the selection icon is given this holder as its click listener here.
            item_choose.setOnClickListener(this);
        }

        @Override
        public void bind(CloudPhoto photo, int pos) {
            this.pos = pos;
            video_flag.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = item_photo.getLayoutParams();
            params.width = widthPixels;
            params.height = widthPixels;
            // Clears the previous image so that a recycled row does not show an old thumbnail
            // while the new one loads.
            item_photo.setImageResource(R.color.transparent);
            String imgUrl = photo.getThumbnail();
            if (photo.isGif()) {
                // GIFs go straight into the view and never set a rotated drawable, so the cached
                // photo_flag drawable is cleared, and the expected url is set so that a still
                // image that is loading for this view is ignored.
                item_photo.setTag(R.string.photo_flag,null);
                item_photo.setTag(R.string.app_name,imgUrl);
                Glide.with(item_photo.getContext()).load(new GlideUrl(imgUrl)).apply(new RequestOptions().dontAnimate()).into(item_photo);
            } else {
                // Stays false until the drawable for this url has actually been shown.
                photo.resourceReady = false;
                // Records the url this row now expects, so that a result from an earlier bind can
                // be told apart.
                item_photo.setTag(R.string.app_name,imgUrl);
                // The result goes to a custom target instead of the view so the callback can check
                // the tag first; the photo is rotated by photo.angle and the memory cache is
                // skipped, so each bind loads it again.
                Glide.with(item_photo.getContext()).load(new GlideUrl(imgUrl)).apply(new RequestOptions().dontAnimate().transform(new RotateTransformation(photo.angle)).skipMemoryCache(true)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // ignore results for a url this view no longer shows
                        String tag =  (String) item_photo.getTag(R.string.app_name);
                        // An empty or missing tag also lets the result through.
                        if(TextUtils.isEmpty(tag) || tag.equals(imgUrl)) {
                            photo.resourceReady = true;
                            // Keeps the shown drawable on the view under the photo_flag tag.
                            item_photo.setTag(R.string.photo_flag, resource);
                            item_photo.setImageDrawable(resource);
                        }
                    }
                });
            }
            item_choose.setVisibility(isEnable ? View.VISIBLE : View.GONE);
            // The icon follows the photo's choose flag, so notifyItemChanged after a toggle
            // redraws it.
            item_choose.setImageDrawable(AppCompatResources.getDrawable(item_choose.getContext(), photo.choose ? R.mipmap.update_btn_documents_choose : R.mipmap.update_btn_documents_unchoose));
        }

        @Override
        public void onClick(@NonNull View v) {
            if (v.getId() == item_choose.getId()) {
                // The cast holds because only type-2 rows use this holder, and those are never
                // LinePhoto.
                CloudPhoto photo = (CloudPhoto) getItem(pos);
                photo.choose = !photo.choose;
                if (photo.choose) {
                    mChoosePhotos.add(photo);
                } else {
                    mChoosePhotos.remove(photo);
                }
                if (mOnPhotoChooselistener != null) {
                    mOnPhotoChooselistener.onChoose(mChoosePhotos.size());
                }
                // Only this row is rebound, which refreshes its icon.
                notifyItemChanged(pos);
                // A null view tells onClickItem that the tap came from the selection icon; other
                // taps pass the view that was clicked.
                onClickItem(pos, getItem(pos), null);
            } else {
                onClickItem(pos, getItem(pos), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            onLongClickItem(pos, getItem(pos), v);
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Binds nothing, because its layout shows fixed content.
     */
    public class NoMoreLinHolder extends ListItemViewHolder<Photo> {

        public NoMoreLinHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Photo photo, int pos) {
        }
    }

    interface OnPhotoChooselistener {
        /**
         * Receives the number of photos in the chosen list after each change.
         */
        void onChoose(int chooseCount);
    }
}
