/*
 * Binds the views of a PhotosActivity layout onto the activity's fields, sends clicks on the play,
 * move and delete buttons to its handlers, and undoes all of this in unbind. The two-argument
 * constructor runs the parent binding first, then looks up each required view under the source
 * view and casts it to the field's type. The one-argument constructor uses the window's decor view
 * as the source. The three clickable views are kept in fields so that unbind can detach their
 * listeners. Each binding can be cleared once only.
 */
package com.solritor.phone.photo;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.custom.view.ActionBarActivity_ViewBinding;
import com.solritor.phone.custom.view.PullToRefreshLayout;

public class PhotosActivity_ViewBinding extends ActionBarActivity_ViewBinding {
    /**
     * Set to null by unbind, so a null value means the bindings are already cleared.
     */
    private PhotosActivity target;

    private View view2131230930;
    private View view2131230929;
    private View view2131230925;

    @UiThread
    public PhotosActivity_ViewBinding(PhotosActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotosActivity_ViewBinding(final PhotosActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshLayout.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RecyclerView.class);
        // A required view must exist under source, or the lookup fails with an error that quotes
        // the field and method described here.
        view = Utils.findRequiredView(source, R.id.iv_paly, "field 'iv_paly' and method 'onClickPlay'");
        target.iv_paly = Utils.castView(view, R.id.iv_paly, "field 'iv_paly'", ImageButton.class);
        view2131230930 = view;
        // The debouncing listener ignores a rapid repeat click before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlay(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_move, "field 'iv_move' and method 'onClickMove'");
        target.iv_move = Utils.castView(view, R.id.iv_move, "field 'iv_move'", ImageView.class);
        view2131230929 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMove(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete, "field 'iv_delete' and method 'onClickDelete'");
        target.iv_delete = Utils.castView(view, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
        view2131230925 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDelete(v);
            }
        });
        target.bottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    }

    @Override
    public void unbind() {
        PhotosActivity target = this.target;
        // A second call to unbind fails here instead of clearing an activity that is already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.mContainer = null;
        target.iv_paly = null;
        target.iv_move = null;
        target.iv_delete = null;
        target.bottomSheet = null;

        // The anonymous listeners capture target, so removing them stops the views from keeping
        // the activity reachable.
        view2131230930.setOnClickListener(null);
        view2131230930 = null;
        view2131230929.setOnClickListener(null);
        view2131230929 = null;
        view2131230925.setOnClickListener(null);
        view2131230925 = null;

        // The parent's bindings are released only after this class has cleared its own fields.
        super.unbind();
    }
}
