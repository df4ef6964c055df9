/*
 * Fills the three image fields of a PhotosAdapter.PhotoHolder from the holder's item view and
 * clears them again in unbind. Each view is required and is cast to ImageView when it is found.
 */
package com.solritor.phone.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class PhotosAdapter$PhotoHolder_ViewBinding implements Unbinder {
    private PhotosAdapter.PhotoHolder target;

    @UiThread
    public PhotosAdapter$PhotoHolder_ViewBinding(PhotosAdapter.PhotoHolder target, View source) {
        this.target = target;

        target.item_photo = Utils.findRequiredViewAsType(source, R.id.item_photo, "field 'item_photo'", ImageView.class);
        target.video_flag = Utils.findRequiredViewAsType(source, R.id.video_flag, "field 'video_flag'", ImageView.class);
        target.item_choose = Utils.findRequiredViewAsType(source, R.id.item_choose, "field 'item_choose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotosAdapter.PhotoHolder target = this.target;
        // Calling unbind a second time throws, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.item_photo = null;
        target.video_flag = null;
        target.item_choose = null;
    }
}
