/*
 * Shows the download tasks stored in DownloadRepository that are not yet finished, and reloads
 * them each time setUserVisibleHint reports the fragment visible. loadTasks puts every such task
 * into downloadingList, and puts into videoList only those whose format id is not audioFormatId;
 * the adapter draws rows from videoList. Each "download_state" or "download_progress" RxBus event
 * triggers refreshUi on the UI thread. A task's live status and progress are looked up by id
 * through DownloadManager2.getDownloadInfo. Bus subscriptions are made in onCreateView and dropped
 * in onDestroyView, and onDestroy then empties and nulls downloadingList.
 */
package app.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.update.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import lib.downloader.DownloadProgress;
import lib.downloader.DownloadStatus;
import lib.downloader.Downloader;
import lib.downloader.utils.DownloadRepository;
import lib.downloader.model.DownloadItem;

import com.blankj.rxbus.RxBus;
import com.sd.huolient.R;
import com.sd.messageui.activity.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Lists download tasks under a header with a start-all/pause-all toggle and a clear-all button.
 * Rows are bound from videoList, while the header state and bulk actions use downloadingList.
 */
public class DownloadingFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private View headerView;
    private TextView operationText;
    private DownloadingAdapter adapter;

    private ImageView operationIcon;
    private RecyclerView recyclerView;


    /**
     * Format id tested in loadTasks; tasks carrying it are counted by the header and the bulk
     * actions but get no row.
     */
    private static String audioFormatId ="140";
    /**
     * Every listed task regardless of format. onDestroy sets it to null, so it must not be touched
     * after that.
     */
    private List<DownloadItem> downloadingList = new ArrayList<>();
    /**
     * Only the tasks that get a row; this same instance is handed to the adapter.
     */
    private List<DownloadItem> videoList = new ArrayList<>();

    /**
     * Checks only the file name suffix and is case-sensitive, so "clip.MP4" gives false.
     */
    private boolean isVideo(DownloadItem item){
       return item.getFileName().endsWith(".mp4");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so inflation and listener wiring
        // happen only once per fragment instance; the events, dropped in onDestroyView, are
        // subscribed again.
        if (rootView != null) subscribeEvents();
        if (rootView != null) return rootView;
        Context ctx = getContext();

        rootView = inflater.inflate(R.layout.fragment_downloading, container, false);
        headerView = rootView.findViewById(R.id.download_header);
        operationText = rootView.findViewById(R.id.download_operation_text);
        operationIcon = rootView.findViewById(R.id.download_operation_icon);
        recyclerView = rootView.findViewById(R.id.download_recycler_view);

        rootView.findViewById(R.id.download_operation).setOnClickListener(this);
        rootView.findViewById(R.id.download_clear).setOnClickListener(this);

        // The adapter is built only after the views exist, because its constructor reads
        // getContext to build the empty view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration decoration = new DividerItemDecoration(ctx, layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadingAdapter();
        recyclerView.setAdapter(adapter);
        // Both lists are still empty at this point unless loadTasks ran earlier, so the header
        // starts hidden until tasks are loaded.
        updateHeader();
        subscribeEvents();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView has already unregistered the bus by this point, so no event refresh can
        // reach the nulled list.
        downloadingList.clear();
        downloadingList = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEvents();
    }

    /**
     * The DownloadInfo payload is ignored, so any state or progress event causes a full refresh.
     * RxBus keys both subscriptions by this fragment, which lets unregisterEvents drop them in one
     * call.
     */
    public void subscribeEvents() {
        // 通过事件总拋出DownloadInfo信息

        RxBus.getDefault().subscribe(this, "download_state", new RxBus.Callback<DownloadInfo>() {
            @Override
            public void onEvent(DownloadInfo downloadInfo) {
                scheduleRefresh();
            }
        });

        RxBus.getDefault().subscribe(this, "download_progress", new RxBus.Callback<DownloadInfo>() {
            @Override
            public void onEvent(DownloadInfo downloadInfo) {
                scheduleRefresh();
            }
        });
    }
    /**
     * The refresh touches views, so it is posted to the UI thread of the hosting activity.
     */
    private void scheduleRefresh() {
        getActivity().runOnUiThread(() -> refreshUi());
    }

    /**
     * Every row is rebound rather than only the changed one, because the event payload is never
     * used to find that row.
     */
    private void refreshUi() {
        updateHeader();
        adapter.notifyDataSetChanged();
    }
    private void unregisterEvents() {
        RxBus.getDefault().unregister(this);
    }

    /**
     * Pausing goes straight to Downloader, while resumeTask goes through DownloadManager2.
     */
    private void pauseTask(int id) {
        Downloader.pause(id);
    }

    private void resumeTask(int id) {
        DownloadManager2.getInstance().resumeDownload(id);
    }

    private void loadTasks(){
        List<DownloadItem> list = DownloadRepository.findAll();
        // The lists are cleared in place rather than replaced, because the adapter holds the
        // videoList reference.
        downloadingList.clear();
        videoList.clear();

        // A task with totalBytes 500 and currentBytes 500 counts as finished and is skipped. A
        // task with totalBytes 0 has an unknown size and is kept whatever its currentBytes is.
        for (DownloadItem item: list){
            if(item.getTotalBytes() > 0 && item.getCurrentBytes() >= item.getTotalBytes()){
                continue;
            }
            // Tasks without a URL or video id are dropped, since prepareDownload in the click
            // handlers needs both.
            if (TextUtils.isEmpty(item.getUrl()) || TextUtils.isEmpty(item.getVideoId())){
                continue;
            }
            // Objects.equals tolerates a null format id; such a task goes to the else branch and
            // gets a row.
            if (Objects.equals(item.getFormatId(), audioFormatId)) {
                downloadingList.add(item);
            } else {
                downloadingList.add(item);
                videoList.add(item);
            }
        }
        // loadTasks can run from setUserVisibleHint before onCreateView, when adapter and
        // headerView are still null. updateHeader guards itself, and the adapter is guarded here.
        updateHeader();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tasks are loaded only from here; neither onResume nor onCreateView reads the repository.
        if (isVisibleToUser){
            loadTasks();
        }
    }

    private void updateHeader() {
        // This returns early before onCreateView has run. Visibility is set only when it actually
        // changes.
        if (headerView == null) return;
        boolean hasTask = downloadingList.size() > 0;

        if (hasTask) {
            if (headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
            }

            // The label names the action the next tap performs, and onClick runs the same
            // isAllActive test, so the action always matches the text shown.
            if (isAllActive()) {
                operationIcon.setImageResource(R.mipmap.list_icon_pause);
                operationText.setText(R.string.download_pause_all);
            } else {
                operationIcon.setImageResource(R.mipmap.list_icon_download);
                operationText.setText(R.string.download_start_all);
            }
        } else {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when every task is COMPLETED, RUNNING or QUEUED. For example, one RUNNING task
     * plus one PAUSED task gives false. An empty list gives true, but updateHeader hides the
     * header in that case.
     */
    private boolean isAllActive() {
        for (DownloadItem item: downloadingList) {
            DownloadInfo downloadInfo = DownloadManager2.getInstance().getDownloadInfo(item.getId());
            DownloadStatus status = downloadInfo.getStatus();

            if (status != DownloadStatus.COMPLETED && status != DownloadStatus.RUNNING && status != DownloadStatus.QUEUED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.download_operation == id) {
            if (isAllActive()) {
                for (DownloadItem item: downloadingList){
                    DownloadInfo downloadInfo = DownloadManager2.getInstance().getDownloadInfo(item.getId());
                    DownloadStatus status = downloadInfo.getStatus();

                    // Only running or queued tasks are paused; completed tasks are left as they
                    // are.
                    if (status == DownloadStatus.RUNNING || status == DownloadStatus.QUEUED){
                        Downloader.pause(item.getId());
                    }
                }
            } else {
                for (DownloadItem item: downloadingList){
                    DownloadInfo downloadInfo = DownloadManager2.getInstance().getDownloadInfo(item.getId());
                    DownloadStatus status = downloadInfo.getStatus();
                    // UNKNOWN tasks have no download state yet, so they are prepared from URL,
                    // video id and format id. Paused, failed and cancelled tasks are resumed by
                    // id, and PREPARING tasks are left untouched. Nothing is refreshed here; the
                    // view changes on the next bus event.
                    if (status == DownloadStatus.UNKNOWN) {
                        DownloadManager2.getInstance().prepareDownload(item.getUrl(), item.getVideoId(), item.getFormatId());
                    } else if (status == DownloadStatus.PAUSED
                            || status == DownloadStatus.FAILED
                            || status == DownloadStatus.CANCELLED){
                        DownloadManager2.getInstance().resumeDownload(item.getId());
                    }
                }
            }
        }
        else if (R.id.download_clear == id) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.download_clear_task_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every task in downloadingList, including those of
                            // audioFormatId that have no row.
                            for (DownloadItem item: downloadingList){
                                DownloadManager2.getInstance().deleteDownload(item.getId());
                            }
                            // The repository is not reloaded; both lists are emptied in place,
                            // which hides the header and lets the adapter show its empty view.
                            downloadingList.clear();
                            videoList.clear();
                            adapter.notifyDataSetChanged();
                            updateHeader();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }

    }

    public class DownloadingAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {
        public DownloadingAdapter() {
            // The adapter shares videoList itself, so every change to that list must be
            // followed by a notify call.
            super(R.layout.layout_downloading_list_item, videoList);
            setEmptyView(ImageLoader.createEmptyView(DownloadingFragment.this.getContext(), "当前无任务"));
        }

        @Override
        public void convert(BaseViewHolder helper, DownloadItem item) {
            // Binds one row: cover, name, size, a progress bar, and a status label that also works
            // as the row's action button.
            ImageView coverImage = helper.getView(R.id.pic);
            TextView nameText = helper.getView(R.id.download_name);
            TextView sizeText = helper.getView(R.id.download_size);
            TextView statusText = helper.getView(R.id.download_status);
            ProgressBar progressBar = helper.getView(R.id.progressBar);
            View closeButton = helper.getView(R.id.download_close);

            // The progress is reset first because a recycled view keeps the value from its
            // previous row.
            progressBar.setMax(100);
            progressBar.setProgress(0);

            ImageLoader.loadImage(DownloadingFragment.this.requireContext(), item.getCoverUrl(), ImageLoader.placeholderFor(DownloadingFragment.this.requireContext(), item.getVideoId()), coverImage);

            int position = helper.getAdapterPosition();
            closeButton.setOnClickListener((v) -> showRemoveDialog(item, position, v));

            statusText.setOnClickListener((v) -> onStatusClick(item, v));
            nameText.setText(item.getFileName());
            // Live progress from DownloadManager2 takes precedence over the byte counts stored on
            // the item.
            DownloadProgress info = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getProgress();

            if (info != null) {
                // For example, totalBytes 52428800 shows "50.0MB", and currentBytes 13107200 sets
                // progress to 25.
                sizeText.setText(String.format(Locale.US, "%.1fMB", info.totalBytes / 1048576.0f));
                progressBar.setProgress((int) (((float) info.currentBytes) / ((float) info.totalBytes) * 100.0f));
            } else {
                // With no stored size, the row shows the unknown label instead of dividing by
                // zero.
                if (item.getTotalBytes() == 0) {
                    sizeText.setText(R.string.download_unknown);
                    progressBar.setProgress(0);
                } else {
                    sizeText.setText(String.format(Locale.US, "%.1fMB", item.getTotalBytes() / 1048576.0f));
                    progressBar.setProgress((int) (((float) item.getCurrentBytes()) / ((float) item.getTotalBytes()) * 100.0f));
                }
            }


            // A file already present at the task's path overrides the status and shows the play
            // label, which matches onStatusClick opening the player in that case.
            String path = DownloadManager2.getFilePath(item);
            File file = new File(path);
            if(file.exists()){
                statusText.setText("播放");
            } else {
                DownloadStatus status = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getStatus();
                // The label names what a tap will do: RUNNING shows pause, PAUSED shows resume,
                // FAILED shows retry.
                switch (status) {
                    case UNKNOWN:
                    case CANCELLED:
                        statusText.setText(R.string.label_download);
                        break;

                    case PREPARING:
                        statusText.setText("准备中");
                        break;

                    case QUEUED:
                        statusText.setText(R.string.download_wait);
                        break;

                    case RUNNING:
                        statusText.setText(R.string.download_pause);
                        break;

                    case PAUSED:
                        statusText.setText(R.string.download_resume);
                        break;

                    case FAILED:
                        statusText.setText(R.string.download_retry);
                        break;

                    case COMPLETED:
                        statusText.setText("播放");
                        break;
                }
            }
        }


        private void showRemoveDialog(DownloadItem item, final int position, View view) {
            AlertDialog dialog = new AlertDialog.Builder(DownloadingFragment.this.getActivity())
                    .setMessage(R.string.download_remove_task_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The guard skips deletion when downloadingList no longer holds the
                            // item, for example after a clear-all while this dialog was open.
                            if (downloadingList.contains(item)) {
                                DownloadManager2.getInstance().deleteDownload(item.getId());
                                downloadingList.remove(item);
                                int current = videoList.indexOf(item); // rows shift after a removal, so not the bind-time position
                                videoList.remove(item);
                                adapter.notifyItemRemoved(current);
                                updateHeader();
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }

        /**
         * Follows the label set in convert. An existing file opens PlayerActivity with the path,
         * video id and download id. Otherwise UNKNOWN and CANCELLED are prepared afresh, PAUSED
         * and FAILED are resumed, and RUNNING is paused; QUEUED, PREPARING and COMPLETED do
         * nothing. The bulk action in onClick resumes CANCELLED tasks instead of preparing them.
         */
        private void onStatusClick(DownloadItem item, View view) {
            String path = DownloadManager2.getFilePath(item);
            File file = new File(path);
            if(file.exists()){
                Intent intent = new Intent(DownloadingFragment.this.getActivity(), PlayerActivity.class);
                intent.putExtra("url", path);
                intent.putExtra("videoId", item.getVideoId());
                intent.putExtra("downloadId", item.getId());
                DownloadingFragment.this.startActivity(intent);
                return;
            }
            DownloadStatus status = DownloadManager2.getInstance().getDownloadInfo(item.getId()).getStatus();

            switch (status) {
                case UNKNOWN:
                    DownloadManager2.getInstance().prepareDownload(item.getUrl(), item.getVideoId(), item.getFormatId());
                    break;
                case PAUSED:
                    resumeTask(item.getId());
                    break;

                case FAILED:
                    resumeTask(item.getId());
                    break;

                case CANCELLED:
                    DownloadManager2.getInstance().prepareDownload(item.getUrl(), item.getVideoId(), item.getFormatId());
                    break;

                case RUNNING:
                    pauseTask(item.getId());
                    break;
            }
        }
    }
}
