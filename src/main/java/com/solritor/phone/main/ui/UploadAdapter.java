/*
 * Shows upload tasks in a RecyclerView with one row layout per task state, and lets the user
 * cancel or retry them. The task state doubles as the view type, which picks both the layout and
 * the holder class; each holder's view fields are filled by the matching binding when it is built.
 * Holders keep the task from their last bind, and their click handlers pass cancel and retry calls
 * to the upload task manager on a thread pool. Changes come in through onItemChanged, which
 * redraws one row or drops finished tasks from the list.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.Cache;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.ThreadPoolUtil;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.phone.R;

import java.util.ArrayList;
import java.util.List;

class UploadAdapter extends BaseListAdapter<UploadTask> {
    // 视图类型即任务状态
    @Override
    public int getItemViewType(int position) {
        // Because the state is the view type, a row whose task changes state gets a new holder and
        // layout when it is redrawn.
        return getItem(position).state;
    }

    @Override
    protected int getLayout(int viewType) {
        // Run and Complete share one layout; Failure, NoFile and any other state fall through to
        // the failure layout. createViewHolder must keep the same mapping, because each holder's
        // binding requires the views of its layout.
        if(viewType == UploadTask.State.Default.value) {
            return R.layout.item_upload_default;
        } else if(viewType == UploadTask.State.Run.value || viewType == UploadTask.State.Complete.value) {
            return R.layout.item_upload_run;
        }

        return R.layout.item_upload_failure;
    }

    // 重试失败任务
    public void reTryAll() {
        try {
            if (getItems() == null || getItems().isEmpty()) {
                return;
            }
            // Iterates a copy, so changes made to the adapter's list while retrying do not affect
            // this loop.
            List<UploadTask> list = new ArrayList<>(getItems());
            for (int i = 0, len = list.size(); i < len; i++) {
                UploadTask task =  list.get(i);
                // Only Failure and NoFile tasks are handed back to the manager; an exception from
                // any retry ends the loop.
                if(task.state.intValue() == UploadTask.State.Failure.value || task.state.intValue() == UploadTask.State.NoFile.value){
                    Cache.get(IUploadTaskManager.class).reTry(task);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        // Mirrors getLayout: for example, a viewType equal to Failure.value gets a FailureHolder
        // over item_upload_failure.
        if(viewType == UploadTask.State.Default.value) {
            return new DefaultHolder(view);
        } else if(viewType == UploadTask.State.Run.value || viewType == UploadTask.State.Complete.value) {
            return new RunHolder(view);
        }

        return new FailureHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when earlier rows are removed.
        return position;
    }

    // 刷新视图
    public synchronized void onItemChanged(UploadTask task) {

        try{
            List<UploadTask> items = getItems();
            // For any state but Complete, the first row with the same taskId is redrawn and the
            // search stops; if none matches, nothing happens.
            if(task.getState().intValue() != UploadTask.State.Complete.value) {
                for (int i = 0, len = items.size(); i < len; i++) {
                    if (items.get(i).taskId == task.taskId) {
                        notifyItemChanged(i);
                        return;
                    }
                }
            }else {
                // A finished task leaves the list, matched by equals, and the whole list is
                // redrawn because the positions after it shift.
                items.remove(task);
                notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // 视图绑定
    class BaseHolder extends ListItemViewHolder<UploadTask> {
        UploadTask item;
        @BindView(R.id.iv_photo) ImageView iv_photo;

        public BaseHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(UploadTask item, int pos) {
            // Kept so the click handlers know which task the row shows.
            this.item = item;
            // Glide decodes the file at filePath as a bitmap and center-crops it into the photo.
            Glide.with(iv_photo.getContext()).asBitmap().load(item.filePath).apply(new RequestOptions().centerCrop()).into(iv_photo);
        }
    }

    // 默认视图
    class DefaultHolder extends BaseHolder {
        @BindView(R.id.iv_delete) ImageView iv_delete;
        int pos;

        public DefaultHolder(View itemView) {
            super(itemView);

            // Clears any click listener on the whole row, so only the delete icon reaches onClick.
            itemView.setOnClickListener(null);

            iv_delete.setOnClickListener(this);
        }

        @Override
        public void bind(UploadTask item, int pos) {
            super.bind(item, pos);
            this.pos = pos;
        }

        @Override
        public void onClick(@NonNull View view) {
            try{
                // Cancel runs on the thread pool, off the UI thread.
                ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogInfra.Log.i(TAG, "取消任务");
                        Cache.get(IUploadTaskManager.class).cancel(item);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    // 上传中视图
    class RunHolder extends BaseHolder {
        @BindView(R.id.pb_progress) ProgressBar pb_progress;
        @BindView(R.id.tv_progress) TextView tv_progress;
        @BindView(R.id.iv_delete) ImageView iv_delete;
        int pos;

        public RunHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(null);

            iv_delete.setOnClickListener(this);
        }

        @Override
        public void bind(UploadTask item, int pos) {
            super.bind(item, pos);
            this.pos = pos;

            // For progress 42, this shows the text 42% and sets the bar to 42.
            tv_progress.setText(item.progress + "%");
            pb_progress.setProgress(item.progress);
        }

        @Override
        public void onClick(@NonNull View view) {
            try{
                ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogInfra.Log.i(TAG, "取消任务");
                        Cache.get(IUploadTaskManager.class).cancel(item);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    // 失败视图
    class FailureHolder extends BaseHolder {
        @BindView(R.id.iv_delete) ImageView iv_delete;
        @BindView(R.id.iv_retry) ImageView iv_retry;
        @BindView(R.id.upload_failed) TextView upload_failed;
        @BindView(R.id.file_not_exist) TextView file_not_exist;

        int pos;

        public FailureHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(null);

            iv_delete.setOnClickListener(this);
            iv_retry.setOnClickListener(this);
        }

        @Override
        public void bind(UploadTask item, int pos) {
            super.bind(item, pos);
            this.pos = pos;

            // NoFile hides the failure text and retry icon and shows the missing-file text; every
            // other state routed here shows retry.
            if (item.state.intValue() == UploadTask.State.NoFile.value){
                upload_failed.setVisibility(View.GONE);
                iv_retry.setVisibility(View.GONE);
                file_not_exist.setVisibility(View.VISIBLE);
            }else {
                upload_failed.setVisibility(View.VISIBLE);
                iv_retry.setVisibility(View.VISIBLE);
                file_not_exist.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(@NonNull View view) {
            try{
                // Both icons share this handler, so the clicked view's id picks the action; any
                // view other than delete is treated as retry.
                if(view.getId() == iv_delete.getId()) {
                    ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            LogInfra.Log.i(TAG, "取消任务");
                            Cache.get(IUploadTaskManager.class).cancel(item);
                        }
                    });
                } else {
                    // The row's task is taken now, as the list may change before the job runs.
                    final UploadTask task = item;
                    ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Cache.get(IUploadTaskManager.class).reTry(task);
                        }
                    });
                    // Redraws the row at the position from its last bind, on the UI thread right
                    // away, before the retry job may have run.
                    notifyItemChanged(pos);
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    // 是否有失败
    public boolean hasFailure() {
        try{
            List<UploadTask> list = getItems();
            for(UploadTask task : list) {
                // Stops at the first Failure or NoFile task; an exception while scanning, such as
                // from a null list, gives false.
                if(task.state.intValue() == UploadTask.State.Failure.value || task.state.intValue() == UploadTask.State.NoFile.value) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return false;
    }
}
