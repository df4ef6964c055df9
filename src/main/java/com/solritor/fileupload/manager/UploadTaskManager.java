/*
 * Keeps a queue of upload tasks stored in a database, with an in-memory copy, and runs their
 * uploads through the shared Uploader. Each running network call is tracked by task id in
 * mTaskCalls. check and reTry start new calls only while fewer than two are tracked. Results come
 * back through onResponse, onFailure and onLoading, which set the task state, save it, post
 * EventBus events and call check(false) to start the next waiting task. When every task of a
 * sequence is Complete, the server is told the sequence has ended. When every stored task is
 * Complete, all tasks are wiped, and logging out cancels and deletes everything.
 */
package com.solritor.fileupload.manager;

import android.text.TextUtils;

import com.solritor.base.BaseApplication;
import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.network.Network;
import com.solritor.base.util.JsonUtil;
import com.solritor.base.util.Md5Util;
import com.solritor.fileupload.FileUploadRequest;
import com.solritor.fileupload.IUploadNet;
import com.solritor.fileupload.UploadTaskWorkingVo;
import com.solritor.fileupload.UploadTimerTask;
import com.solritor.fileupload.Uploader;
import com.solritor.fileupload.db.DBManager;
import com.solritor.fileupload.model.MediaFile;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.fileupload.net.EndUploadRequest;
import com.solritor.fileupload.util.FileUtil;
import com.solritor.fileupload.util.MillsUtil;
import com.solritor.module.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 上传task的管理者
 */

public class UploadTaskManager implements IUploadTaskManager, Uploader.UploadResultCallBack {

    private final String TAG = UploadTaskManager.class.getSimpleName();

    /**
     * Running calls keyed by task id. The callbacks accept a result only while its task id is
     * present here, and check and reTry read its size to cap concurrent uploads at two.
     */
    private Map<Long, Call<ResponseBody>> mTaskCalls = new ConcurrentHashMap<>();
    /**
     * In-memory mirror of the stored tasks, filled lazily by getUploadList whenever it is empty.
     * The summary counts and sequence progress are computed from this list.
     */
    private List<UploadTask> mTaskList = new ArrayList<>();

    private Uploader mUploader;

    /**
     * While false, upload, check, addTask, addTasks and the three result callbacks return without
     * doing anything.
     */
    private boolean isLogin = false;

    /**
     * mUploader is null on construction, so this block runs for each new instance. Timer(true)
     * runs on a daemon thread and fires timerTask after getDelay milliseconds, then again every
     * getPeriod milliseconds.
     */
    public UploadTaskManager() {
        if (mUploader == null) {
            mUploader = Cache.get(Uploader.class);
            mUploader.setCallBack(this);
            LogInfra.Log.d(TAG, "UploadTaskManager init ... ");
            UploadTimerTask timerTask = new UploadTimerTask();
            timerTask.onStartCommand(BaseApplication.getContext());
            new Timer(true).schedule(timerTask, timerTask.getDelay(), timerTask.getPeriod());
        }
    }


    /**
     * Starts one tracked upload unless a call for the task id already exists. The state is reset
     * to Default and saved before the call starts. A null call or an exception leaves the task
     * untracked in Default, so a later check can pick it up again.
     */
    private void upload(UploadTask task){
        if(!isLogin || task == null){
            return;
        }
        Call<ResponseBody> responseBodyCall = null;
        synchronized (this){
            responseBodyCall = mTaskCalls.get(task.taskId);
        }
        if (responseBodyCall == null) {
            //setUploadFileMD5 if task is photo and uuid is empty
            if (task.sequence != null && task.kind.equals("photo") && TextUtils.isEmpty(task.uuid)) {
                File file = new File(task.filePath);
                task.uuid = Md5Util.getFileMD5(file);
                LogInfra.Log.d(TAG, file.getName() + " uuid = " + task.uuid);
            }
            task.state = UploadTask.State.Default.value;
            updateTask(task);
            try {
                responseBodyCall = mUploader.upload(task);
                if (responseBodyCall != null) {
                    synchronized (this){
                        // Storing the call is what lets the result callbacks accept its outcome.
                        mTaskCalls.put(task.taskId, responseBodyCall);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void upload(FileUploadRequest request) {
        mUploader.upload(request);
    }

    @Override
    public void cancel(UploadTask task) {
        // The call is removed from mTaskCalls as it is cancelled, so its failure is ignored.
        Call<ResponseBody> responseBodyCall = mTaskCalls.remove(task.taskId);
        if (responseBodyCall != null) {
            if (!responseBodyCall.isCanceled()) {
                responseBodyCall.cancel();
            }
        }
        // After the task is removed, the sequence is re-evaluated, so a sequence whose remaining
        // tasks are all Complete gets ended. check(false) can then fill the freed slot.
        removeTask(task);
        EventBus.getDefault().post(new UploadTaskEvent(task, UploadTaskEvent.EventType.delete));
        postMessage();
        checkCurrentTotalProgress(task.sequence);

        //check to resume upload task
        check(false);
    }

    @Override
    public void stopUpload() {
        if (!mTaskCalls.isEmpty()) {
            for (long taskId : mTaskCalls.keySet()) {
                Call<ResponseBody> responseBodyCall = mTaskCalls.remove(taskId);
                if (responseBodyCall != null) {
                    if (!responseBodyCall.isCanceled()) {
                        responseBodyCall.cancel();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void stopAndDeleteUpload() {
        // Calls are cancelled before the map is cleared. Results that arrive afterwards fail the
        // tracked-call checks in onResponse and onFailure.
        stopUpload();
        mTaskCalls.clear();
        clearAll();
        EventBus.getDefault().post(new UploadTaskEvent(null, UploadTaskEvent.EventType.stopAll));
        postMessage();
    }

    /**
     * Deletes every stored row. The media directory is deleted only when the device type is
     * Device. Emptying the list makes the next getUploadList reload from the database.
     */
    private void clearAll() {
        DBManager.getInstance().getSession().getUploadTaskDao().deleteAll();
        if (Device.read().type.equals(Device.DeviceType.Device.name())) {
            FileUtil.deleteDirectory(FileUtil.getMediaDir());
        }
        mTaskList.clear();
    }


    @Override
    public synchronized void reTry(UploadTask task) {
        if (task == null) {
            return;
        }
        if (task == null || (task.state != UploadTask.State.Failure.value && task.state!= UploadTask.State.NoFile.value)) {
            return;
        }
        File file = new File(task.filePath);
        if (!file.exists()) {
            task.state = UploadTask.State.NoFile.value;
            updateTask(task);
            return;
        }
        task.state = UploadTask.State.Default.value;
        updateTask(task);
        postMessage();
        if (mTaskCalls.size() >= 2) {
            return;
        }
        upload(task);
    }


    @Override
    public UploadTask createTask(MediaFile mediaFile, String url, String kind, String sign, String sequence, String source) {
        UploadTask task = new UploadTask();
        task.file =  JsonUtil.toJson(mediaFile);
        task.filePath = mediaFile.filePath;
        task.url = url;
        task.kind = kind;
        task.sign = sign;
        task.sequence = sequence;
        if (task.kind.equals("photo")) {
            task.sequence = sequence;
            task.mills = MillsUtil.getCurrentTime();
        }
        task.source = source;
        return task;
    }



    @Override
    public synchronized void check(boolean force) {
        LogInfra.Log.d(TAG , "checking upload ... ");
        if(!isLogin || mTaskCalls.size() >= 2){
            return;
        }
        List<UploadTask> needList = getNeedUploadTasks(force);
        if(needList.isEmpty()){
            // An empty forced check posts no summary.
            if(!force){
                postMessage();
            }
            return;
        }
        LogInfra.Log.d(TAG , needList.size() + " tasks need to be uploaded ... ");
        boolean needUpdate = false;
        if(force){
            for(UploadTask task: needList){
                //任务文件找不到了
                File file = new File(task.filePath);
                if(!file.exists()){
                    task.state = UploadTask.State.NoFile.value;
                    // The per-task event is suppressed here. One updateAll event is posted after
                    // both loops instead.
                    updateTask(task,false);
                    needUpdate = true;
                    Call<ResponseBody> call = mTaskCalls.remove(task.getTaskId());
                    if(call != null){
                        call.cancel();
                    }
                }else{
                    // Only untracked tasks are reset, so a running upload keeps its Run state.
                    if(mTaskCalls.get(task.getTaskId()) == null && task.state != UploadTask.State.Default.value){
                        LogInfra.Log.d(TAG , "UploadTask "+task.taskId + " reset state to Default ... ");
                        task.state = UploadTask.State.Default.value;
                        updateTask(task);
                    }
                }
            }
        }
        for(UploadTask task: needList){
            LogInfra.Log.d(TAG , "UploadTask "+task.taskId + " wait for runing ... ");
            //任务文件找不到了
            File file = new File(task.filePath);
            if(!file.exists()){
                LogInfra.Log.d(TAG , "UploadTask "+task.taskId + " no file ");
                task.state = UploadTask.State.NoFile.value;
                updateTask(task,false);
                needUpdate = true;
                Call<ResponseBody> call = mTaskCalls.remove(task.getTaskId());
                if(call != null){
                    call.cancel();
                }
                continue;
            }
            // Already-running tasks are skipped, so no task gets a second call.
            if(mTaskCalls.get(task.getTaskId()) != null){
                continue;
            }
            upload(task);
            // Stops once two calls are tracked. A null call from upload does not count, so the
            // loop goes on to the next task.
            if(mTaskCalls.size() >= 2){
                break;
            }
        }
        if(needUpdate){
            EventBus.getDefault().post(new UploadTaskEvent(null, UploadTaskEvent.EventType.updateAll));
        }
        if(!force || !needList.isEmpty()){
            postMessage();
        }
    }

    @Override
    public void setUnmounted() {
        List<UploadTask> needList = getNeedUploadTasks(false);
        boolean needUpdate = false;
        for(UploadTask task: needList){
            LogInfra.Log.d(TAG , "UploadTask "+task.taskId + " wait for runing ... ");
            //任务文件找不到了
            File file = new File(task.filePath);
            if(!file.exists()){
                LogInfra.Log.d(TAG , "UploadTask "+task.taskId + " no file ");
                task.state = UploadTask.State.NoFile.value;
                updateTask(task,false);
                needUpdate = true;
                Call<ResponseBody> call = mTaskCalls.remove(task.getTaskId());
                if(call != null){
                    call.cancel();
                }
            }
        }
        if(needUpdate){
            EventBus.getDefault().post(new UploadTaskEvent(null, UploadTaskEvent.EventType.updateAll));
            postMessage();
        }
    }

    @Override
    public synchronized List<UploadTask> getUploadList() {
        if (mTaskList == null || mTaskList.isEmpty()) {
            try {
                mTaskList = DBManager.getInstance().getSession().getUploadTaskDao().loadAll();
                if (mTaskList == null) {
                    mTaskList = new ArrayList<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return mTaskList;
            }
        }
        return mTaskList;
    }


    @Override
    public synchronized boolean addTask(UploadTask task) {
        if(!isLogin){
            return false;
        }

        // Insert returns the row id. Only a positive id adds the task to the in-memory list and
        // notifies listeners. The stored tasks are loaded into the list first.
        getUploadList();
        long id = DBManager.getInstance().getSession().getUploadTaskDao().insert(task);
        if (id > 0) {
            mTaskList.add(task);
            EventBus.getDefault().post(new UploadTaskEvent(task, UploadTaskEvent.EventType.add));
            postMessage();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean addTasks(List<UploadTask> tasks) {
        if(!isLogin){
            return false;
        }
        long id = -1;
        getUploadList();
        try {
            for (UploadTask task : tasks) {
                id = DBManager.getInstance().getSession().getUploadTaskDao().insert(task);
                if (id < 0) {
                    return false;
                }
                EventBus.getDefault().post(new UploadTaskEvent(task, UploadTaskEvent.EventType.add));
                mTaskList.add(task);
                postMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public synchronized List<UploadTask> getNeedUploadTasks(boolean force) {
        List<UploadTask> tasks = new ArrayList<>();
        List<UploadTask> uploadList = getUploadList();
        if (uploadList == null || uploadList.isEmpty()) {
            return tasks;
        }
        for (UploadTask task : uploadList) {
            if(force){
                if (task.getState() == UploadTask.State.Run.value || task.getState() == UploadTask.State.Default.value || task.getState() == UploadTask.State.Failure.value || task.getState() == UploadTask.State.NoFile.value) {
                    tasks.add(task);
                }
            }else{
                if (task.getState() == UploadTask.State.Run.value || task.getState() == UploadTask.State.Default.value ) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    @Override
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        if(!isLogin){
            stopAndDeleteUpload();
        }
    }


    @Override
    public synchronized void onResponse(Call<ResponseBody> call, Response<ResponseBody> response, UploadTask task) {
        if(!isLogin){
            return;
        }
        if(!mTaskCalls.containsKey(task.getTaskId())){
            return;
        }
        if (response.isSuccessful() || response.code() == 409) {
            LogInfra.Log.d(TAG, "onResponse TaskId " + task.taskId + ", Upload success, file = " + task.filePath + ", message = " + response.message());
            task.state = UploadTask.State.Complete.value;
        } else {
            LogInfra.Log.d(TAG, "onResponse TaskId " + task.taskId + ", Upload failed, file = " + task.filePath + ", message = " + response.message() + "  code" + response.code());
            File file = new File(task.filePath);
            if (file.exists()) {
                task.state = UploadTask.State.Failure.value;
            } else {
                task.state = UploadTask.State.NoFile.value;
            }
        }
        updateTask(task);
        refreshProgress(task);
        // Untracking happens before check so this call's slot counts as free.
        mTaskCalls.remove(task.taskId);

        check(false);
    }


    /**
     * Tasks without a sequence skip both the summary and the sequence check.
     */
    private void refreshProgress(UploadTask task) {
        if (task.sequence != null) {
            postMessage();
            checkCurrentTotalProgress(task.sequence);
        }
    }

    /**
     * A null or empty sequence groups the tasks that have no sequence. For example, sequence s
     * with 3 tasks, 2 Complete, and other stored tasks pending does nothing. When the third
     * completes, s is ended while the other tasks stay.
     */
    private void checkCurrentTotalProgress(String sequence) {
        List<UploadTask> uploadList = getUploadList();
        List<UploadTask> completedList = getTasksByState(UploadTask.State.Complete);
        int success = getTasksByStateWithSequence(UploadTask.State.Complete, sequence).size();
        int sum = getTasksBySequence(sequence).size();
        // Everything stored is Complete and the list is non-empty. Any sequence with successes is
        // closed first, then all tasks, the database rows and, on Device builds, the media
        // directory are wiped. Order matters because clearAll empties the list that the counts
        // come from.
        if (uploadList.size() != 0 && uploadList.size() == completedList.size()) {
            // 全部落盘无需等待直接结束该任务
            if (success > 0) {
                // Ends the sequence only when at least one of its tasks succeeded.
                endSequence(sequence);
            }
            clearAll();
        } else if (sum == success && success > 0) {
            // 该组已经上传完成,并且至少存在一个task
            endSequence(sequence);
        }
    }

    private void endSequence(String sequence) {
        // The request is enqueued asynchronously, and its result is handled by Network.IHCallBack.
        // Nothing here waits for the request or retries it.
        EndUploadRequest request = new EndUploadRequest(null, sequence);
        Cache.get(IUploadNet.class).endUpload(request).enqueue(new Network.IHCallBack<>(request));
        LogInfra.Log.d(TAG, "end the sequence = " + sequence + " ...");

    }


    @Override
    public synchronized void onFailure(Call<ResponseBody> call, UploadTask task, Throwable t) {
        if(!isLogin){
            return;
        }

        // A call no longer tracked for its task, dropped by cancel or stopUpload or replaced by a
        // later one, leaves the task as it is.
        if(mTaskCalls.get(task.getTaskId()) != call){
            return;
        }
        LogInfra.Log.d(TAG, "onFailure TaskId " + task.taskId + ", Upload Failure, file = " + task.filePath + ", message = " + t.getMessage());
        File file = new File(task.filePath);
        if (file.exists()) {
            task.state = UploadTask.State.Failure.value;
        } else {
            task.state = UploadTask.State.NoFile.value;
        }
        updateTask(task);
        mTaskCalls.remove(task.taskId);

        check(false);
    }

    @Override
    public void onLoading(UploadTask task, long current, long total) {
        if(!isLogin){
            return;
        }
        if(!mTaskCalls.containsKey(task.getTaskId())){
            return;
        }
        // Only the first progress report saves the Run state. Later reports change progress in
        // memory and post an update event without writing to the database.
        if (!task.state.equals(UploadTask.State.Run.value)) {
            task.state = UploadTask.State.Run.value;
            updateTask(task);
            LogInfra.Log.d(TAG, "onLoading task " + task.taskId + " update state to Run ...");
        }
        // The progress is scaled to 0..100. For example, total 2000 gives step 20, so current 500
        // gives progress 25, and total 50 gives step 0.5, so current 25 gives progress 50.
        float step = total / 100f;
        task.total = 100;
        // With total 0, step is 0. current above 0 gives Infinity, which casts to
        // Integer.MAX_VALUE and is clamped to 100. current 0 gives NaN, which casts to 0.
        task.progress = (int) ((float) current / step);
        // The clamp keeps progress within 0..100 even when current exceeds total.
        if (task.progress > 100) {
            task.progress = 100;
        }
        LogInfra.Log.d(TAG, "onLoading task " + task.taskId + ", progress " + task.progress);
        sendUpdateEvent(task);
    }


    private void sendUpdateEvent(UploadTask task) {
        EventBus.getDefault().post(new UploadTaskEvent(task, UploadTaskEvent.EventType.update));
    }

    /**
     * The default overload always posts an update event after saving.
     */
    private void updateTask(UploadTask task) {
        updateTask(task, true);
    }

    /**
     * Writes only the stored row. mTaskList is not touched here.
     */
    private synchronized void updateTask(UploadTask task, boolean postEvent) {
        DBManager.getInstance().getSession().getUploadTaskDao().update(task);
        if (postEvent) {
            sendUpdateEvent(task);
        }
    }


    /**
     * Tries every task even after a failure and returns false if any removal failed. A null or
     * empty list returns true.
     */
    private synchronized boolean removeTasks(List<UploadTask> tasks) {
        boolean result = true;
        if (tasks == null || tasks.isEmpty()) {
            return result;
        }
        for (UploadTask task : tasks) {
            if (!removeTask(task)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * If the database delete throws, the task stays in the list and false is returned. A
     * successful removal posts a delete event.
     */
    private synchronized boolean removeTask(UploadTask task) {
        try {
            DBManager.getInstance().getSession().getUploadTaskDao().deleteByKey(task.taskId);
            mTaskList.remove(task);
            EventBus.getDefault().post(new UploadTaskEvent(task, UploadTaskEvent.EventType.delete));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty sequence matches tasks whose sequence is null or empty. A non-empty sequence needs
     * an exact match.
     */
    private synchronized List<UploadTask> getTasksBySequence(String sequence) {
        List<UploadTask> tasks = new ArrayList<>();
        for (UploadTask task : mTaskList) {
            if (TextUtils.isEmpty(sequence) && (TextUtils.isEmpty(task.sequence))) {
                tasks.add(task);
                continue;
            }
            if (!TextUtils.isEmpty(sequence) && sequence.equals(task.sequence)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private synchronized List<UploadTask> getTasksByState(UploadTask.State state) {
        List<UploadTask> tasks = new ArrayList<>();
        for (UploadTask task : mTaskList) {
            if (task.getState() == state.value) {
                tasks.add(task);
            }
        }
        return tasks;
    }


    /**
     * Filters the sequence's tasks by state, so its size is the count used for completed tasks
     * within a sequence.
     */
    private synchronized List<UploadTask> getTasksByStateWithSequence(UploadTask.State state, String sequence) {
        List<UploadTask> tasks = getTasksBySequence(sequence);
        List<UploadTask> tasksWithState = new ArrayList<>();
        for (UploadTask task : tasks) {
            if (task.getState() == state.value) {
                tasksWithState.add(task);
            }
        }
        return tasksWithState;
    }

    /**
     * progressNum counts Complete tasks, and failureNum adds the Failure and NoFile counts. For
     * example, 5 tasks with 3 Complete, 1 Failure and 1 NoFile give totalNum 5, progressNum 3,
     * failureNum 2 and complete false. Exceptions are printed, so callers never see one.
     */
    private void postMessage() {
        try {
            UploadTaskWorkingVo vo = new UploadTaskWorkingVo();
            List<UploadTask> mList = getUploadList();
            if (mList == null || mList.isEmpty()) {
                vo.complete = true;
            } else {
                vo.totalNum = mList.size();
                List<UploadTask> list = getTasksByState(UploadTask.State.Complete);
                if (list == null || list.isEmpty()) {
                    vo.progressNum = 0;
                } else {
                    vo.progressNum = list.size();
                }
                list = getTasksByState(UploadTask.State.Failure);
                if (list == null || list.isEmpty()) {
                    vo.failureNum = 0;
                } else {
                    vo.failureNum = list.size();
                }
                list = getTasksByState(UploadTask.State.NoFile);
                if (list == null || list.isEmpty()) {
                    vo.failureNum += 0;
                } else {
                    vo.failureNum += list.size();
                }

                if(vo.totalNum == 0 || vo.totalNum == vo.progressNum){
                    vo.complete = true;
                }
            }
            EventBus.getDefault().post(vo);
            LogInfra.Log.d(TAG, "postMessage totalNum = " + vo.totalNum + ", progressNum = " + vo.progressNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
