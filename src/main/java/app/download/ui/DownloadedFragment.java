/*
 * Lists finished downloads in a two-column grid and lets the user play a file, delete one row, or
 * switch to an edit mode to select and delete many. loadDownloads refills the shared downloads
 * list from DownloadRepository each time the fragment becomes visible, and DownloadAdapter draws
 * its rows straight from that same list. While edit mode is on, the adapter keeps a list of check
 * flags whose index i matches downloads index i. Every delete path calls DownloadManager2 first,
 * then trims the list, notifies the grid and refreshes the summary header.
 */
package app.download.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.update.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import lib.downloader.model.DownloadItem;
import lib.downloader.utils.DownloadRepository;

import com.sd.huolient.R;
import com.sd.messageui.activity.PlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the click listener for the select, delete and manage buttons, and BackHandler so that
 * a back press can leave edit mode.
 */
public class DownloadedFragment extends BaseFragment implements View.OnClickListener, BackHandler {

    /**
     * Reads the fragment's downloads and editMode directly instead of keeping its own copy;
     * selectedStates exists only between startSelection and releaseSelection.
     */
    public class DownloadAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {

        private SimpleDateFormat dateFormat = new SimpleDateFormat(DownloadedFragment.this.getResources().getString(R.string.download_date_format), Locale.CHINA);;
        private List<Boolean> selectedStates;

        public DownloadAdapter () {
            // Hands the fragment's own list object to the base adapter, so later clears, refills
            // and removals show up once a notify call runs.
            super(R.layout.layout_downloaded_list_item_old, downloads);
            setEmptyView(ImageLoader.createEmptyView(DownloadedFragment.this.getContext(), "当前无资源"));
            // In edit mode a tap flips that row's check; otherwise the row's file path is resolved
            // and PlayerActivity opens with the path, video id and download id, but only if the
            // file exists on disk.
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (editMode) {
                        toggleSelectionAt(position);
                    } else {
                        DownloadItem item = downloads.get(position);
                        String filePath = DownloadManager2.getFilePath(item);
                        if (new File(filePath).exists()) {
                            Intent intent = new Intent(DownloadedFragment.this.getActivity(), PlayerActivity.class);
                            intent.putExtra("url", filePath);
                            intent.putExtra("videoId", item.getVideoId());
                            intent.putExtra("downloadId", item.getId());
                            DownloadedFragment.this.startActivity(intent);
                        } else {
                            showToast("本地视频不存在");
                        }
                    }
                }
            });
        }

        // Starts a selection with every item unselected.
        private void startSelection() {
            // The size comes from getItemCount, which reads downloads, so the list must already
            // hold the rows that the flags have to cover.
            int size = getItemCount();
            selectedStates = new ArrayList<>(size);
            for (int i = 0; i < size; i++) selectedStates.add(Boolean.FALSE);
            selectView.setText(R.string.label_select_all);
            notifyDataSetChanged();
        }

        /**
         * After this selectedStates is null, so code that reads it must first check editMode; the
         * notify redraws rows without their checkboxes.
         */
        private void releaseSelection() {
            selectedStates.clear();
            selectedStates = null;
            notifyDataSetChanged();
        }

        /**
         * Splits a count of seconds into hours, minutes and seconds and drops leading zero units.
         * For 3725: second 5, minute 62, hour 1, minute 2, giving "1:02:05". 125 gives "2:05" and
         * 45 gives "45".
         */
        private String formatDuration(long duration) {
            StringBuilder sb = new StringBuilder();
            long second = duration % 60L;
            long minute = duration / 60L;
            long hour = minute / 60L;
            minute = minute % 60L;
            if (hour > 0L) {
                sb.append(hour).append(':')
                        .append(String.format("%02d", minute))
                        .append(':')
                        .append(String.format("%02d", second));
            } else if (minute > 0L) {
                sb.append(minute).append(':')
                        .append(String.format("%02d", second));
            } else {
                sb.append(second);
            }
            return sb.toString();
        }

        /**
         * Outside edit mode this returns an empty list; inside, it walks positions up to
         * getItemCount, so the flag list and downloads must be the same length.
         */
        private List<DownloadItem> collectSelectedItems() {
            if (!editMode) return new ArrayList<>();
            ArrayList<DownloadItem> selected = new ArrayList<>();
            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                if (selectedStates.get(i)) selected.add(downloads.get(i));
            }
            return selected;
        }

        /**
         * An empty flag list counts as all selected, because the loop never finds a false entry.
         */
        private boolean isAllSelected() {
            for (Boolean bool : selectedStates) {
                if (!bool) return false;
            }
            return true;
        }

        /**
         * The position is taken when the close view is clicked. On confirm, the item at that index
         * is deleted through DownloadManager2, removed from the list, and only that row is
         * notified as removed.
         */
        private void showDeleteDialog(int position, View view) {
            new AlertDialog.Builder(DownloadedFragment.this.getActivity())
                    .setMessage(R.string.download_delete_waring)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadItem item = downloads.get(position);
                            DownloadManager2.getInstance().deleteDownload(item.getId());
                            downloads.remove(item);
                            if (editMode) selectedStates.remove(position); // the later rows' checks move up with them
                            notifyItemRemoved(position);
                            updateSummary();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

        /**
         * If every row is checked, all are cleared; otherwise all are checked. Example: three rows
         * with one checked become three checked, and the label switches to "select none".
         */
        private void toggleAllSelection() {
            boolean select = !isAllSelected();
            Collections.fill(selectedStates, select);
            if (select) selectView.setText(R.string.label_select_none);
            else selectView.setText(R.string.label_select_all);
            notifyDataSetChanged();
        }

        private void toggleSelectionAt(int position) {
            // Ignores out-of-range positions, such as RecyclerView.NO_POSITION (-1).
            if (position >= 0 && position < getItemCount()) {
                selectedStates.set(position, !selectedStates.get(position));
                notifyItemChanged(position);
                refreshSelectAllLabel();
            }
        }

        /**
         * Keeps the select button's label in step after a single toggle; it shows "select none"
         * only when every flag is true.
         */
        private void refreshSelectAllLabel() {
            if (isAllSelected()) selectView.setText(R.string.label_select_none);
            else selectView.setText(R.string.label_select_all);
        }

        @Override
        public void convert(BaseViewHolder helper, DownloadItem item) {
            CheckBox checkBox = helper.getView(R.id.download_checkbox);
            ImageView imageView = helper.getView(R.id.pic);
            TextView nameView = helper.getView(R.id.download_name);
            TextView timestampView = helper.getView(R.id.download_timestamp);
            TextView sizeView = helper.getView(R.id.download_size);
            View closeView = helper.getView(R.id.download_close);
            closeView.setVisibility(View.VISIBLE); // the shared row layout hides it elsewhere
            int position = helper.getAdapterPosition();
            ImageLoader.loadImage(getContext(), item.getCoverUrl(), ImageLoader.placeholderFor(getContext(), item.getVideoId()), imageView);
            closeView.setOnClickListener(v -> {
                // rows shift after a removal, so take the position at click time
                int current = helper.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) showDeleteDialog(current, v);
            });
            if (editMode) {
                // Visibility changes only when it differs, because rows are recycled and may
                // arrive in either state.
                if (checkBox.getVisibility() != View.VISIBLE) checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(selectedStates.get(position));
            } else {
                if (checkBox.getVisibility() == View.VISIBLE) checkBox.setVisibility(View.GONE);
            }
            // The title, duration and size all come from this list entry.
            DownloadItem downloadItem = downloads.get(position);
            nameView.setText(downloadItem.getTitle());
            timestampView.setText(formatDuration(downloadItem.getDuration()));
            // Converts bytes to megabytes with one decimal; 5,242,880 bytes gives "5.0MB".
            sizeView.setText(String.format(Locale.US, "%.1fMB", 1.0f * downloadItem.getTotalBytes() / (1024 * 1024)));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the grid and the selection helpers see no rows.
            return downloads == null ? 0 : downloads.size();
        }
    }

    /**
     * A holder that wires its own clicks and repeats the adapter's play and delete behaviour,
     * reaching the selection through the fragment's adapter field.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder
                                    implements View.OnClickListener {

        public CheckBox checkBox;
        public ImageView picView;
        public TextView nameView;
        public TextView timestampView;
        public TextView sizeView;
        public View closeView;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.download_checkbox);
            picView = itemView.findViewById(R.id.pic);
            nameView = itemView.findViewById(R.id.download_name);
            timestampView = itemView.findViewById(R.id.download_timestamp);
            sizeView = itemView.findViewById(R.id.download_size);
            closeView = itemView.findViewById(R.id.download_close);
            closeView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read once per click; the confirm callback below reuses this captured index.
            int position = getAdapterPosition();
            if (view == itemView) {
                if (editMode) {
                    adapter.toggleSelectionAt(position);
                } else {
                    DownloadItem item = downloads.get(position);
                    String filePath = DownloadManager2.getFilePath(item);
                    if (new File(filePath).exists()) {
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("url", filePath);
                        intent.putExtra("videoId", item.getVideoId());
                        intent.putExtra("downloadId", item.getId());
                        startActivity(intent);
                    }
                }
            } else {
                if (R.id.download_close == view.getId()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.download_delete_waring)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadItem item = downloads.get(position);
                                    DownloadManager2.getInstance().deleteDownload(item.getId());
                                    downloads.remove(item);
                                    if (editMode) adapter.selectedStates.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    updateSummary();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }

    private View rootView;
    private View emptyView;
    private View headerView;
    private View footerView;
    private TextView summaryView;
    private TextView selectView;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    /**
     * Never reassigned, only cleared and refilled, so the adapter's reference to it stays valid.
     */
    private List<DownloadItem> downloads = new ArrayList<>();
    /**
     * Controls whether rows show checkboxes, whether taps select or play, and whether
     * selectedStates is in use.
     */
    private boolean editMode;

    /**
     * Compared with each item's format id in loadDownloads; matching items are not listed.
     */
    private static String audioFormatId = "140";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the view is created again, the first inflated view is returned, so the widget lookups
        // and the adapter setup run only once.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);
        headerView = rootView.findViewById(R.id.download_header);
        footerView = rootView.findViewById(R.id.download_footer);
        summaryView = rootView.findViewById(R.id.download_summary);
        selectView = rootView.findViewById(R.id.download_select);
        recyclerView = rootView.findViewById(R.id.download_recycler_view);
        selectView.setOnClickListener(this);
        rootView.findViewById(R.id.download_delete).setOnClickListener(this);
        rootView.findViewById(R.id.download_manager).setOnClickListener(this);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
        // updateSummary returns early while summaryView is null, so the first call that does
        // anything is this one, after the views are found.
        updateSummary();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the list when the view is torn down; it is filled again the next time the
        // fragment becomes visible.
        downloads.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds downloads from the repository, replacing the old contents rather than merging with
     * them.
     */
    private void loadDownloads() {
        List<DownloadItem> list = DownloadRepository.findAll();
        downloads.clear();
        // keep only fully downloaded items that have a url and a video id
        for (DownloadItem item : list) {
            if (!TextUtils.isEmpty(item.getUrl())) {
                // An item whose size is unknown (total 0) is skipped. So is a partial one: total
                // 100 with current 60 fails the check, while current 100 passes.
                if (item.getTotalBytes() > 0 && item.getCurrentBytes() >= item.getTotalBytes() && !TextUtils.isEmpty(item.getVideoId())) {
                    // Audio items (format id audioFormatId) are left out even when complete.
                    if (!Objects.equals(item.getFormatId(), audioFormatId)) downloads.add(item);
                }
            }
        }
        // Refreshes the count and header visibility from the newly filtered list.
        updateSummary();
        // In edit mode the selection starts again, one unchecked entry per reloaded row.
        if (editMode) adapter.startSelection();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading runs only when the fragment becomes visible, so the list is read again each time
        // it comes into view.
        if (isVisibleToUser) {
            loadDownloads();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    /**
     * Shows the row count; the header is hidden when there are no rows and shown again when there
     * are some.
     */
    private void updateSummary() {
        if (summaryView == null) return;
        Resources resources = getResources();
        summaryView.setText(resources.getString(R.string.download_summary, downloads.size()));
        boolean visible = downloads.size() > 0;
        if (!visible) {
            if (headerView.getVisibility() == View.VISIBLE) headerView.setVisibility(View.GONE);
        } else {
            if (headerView.getVisibility() != View.VISIBLE) headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The early return keeps a second tap from resetting the current checks. The header gives way
     * to the footer with the select and delete controls.
     */
    private void enterEditMode() {
        if (editMode) return;
        editMode = true;
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        adapter.startSelection();
    }

    /**
     * The reverse of enterEditMode; the flags are dropped and the rows are redrawn without
     * checkboxes.
     */
    private void exitEditMode() {
        if (!editMode) return;
        editMode = false;
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        adapter.releaseSelection();
    }

    private void showDeleteConfirm() {
        // The selection is captured before the dialog opens, so the confirm step deletes exactly
        // the rows that were checked when the delete button was pressed.
        final List<DownloadItem> selected = adapter.collectSelectedItems();
        // With nothing checked, a short warning toast appears and no dialog opens.
        if (selected.size() == 0) {
            Toast.makeText(getContext(), R.string.download_select_waring, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.download_delete_waring)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (DownloadItem item: selected) {
                            DownloadManager2.getInstance().deleteDownload(item.getId());
                        }
                        // The list is trimmed before exitEditMode, whose notifyDataSetChanged then
                        // redraws the grid without the deleted rows.
                        downloads.removeAll(selected);
                        exitEditMode();
                        updateSummary();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.download_manager == id) {
            enterEditMode();
        } else if (R.id.download_delete == id) {
            showDeleteConfirm();
        } else if (R.id.download_select == id) {
            adapter.toggleAllSelection();
        }
    }
}
