/*
 * Runs the prize wheel screen. onCreate loads the prize list, keeps it for the rule dialog and
 * passes its items to the PieView wheel. A tap on the lottery image, when no draw is running,
 * requests a prize id for the wheel, starts the wheel turning and sets the drawing flag. The
 * wheel's result listener clears that flag and shows a win or no-win dialog. The rule and my-prize
 * buttons open two dialogs that are built on first use and then reused. The anonymous callbacks
 * reach private state through static accessors, and onDestroy releases the wheel.
 */
package com.sd.huolient.homeui;

import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.base.PieView;
import com.sd.huolient.beans.MyPrizeItemBean;
import com.sd.huolient.beans.MyPrizeListBean;
import com.sd.huolient.beans.PrizeCreateBean;
import com.sd.huolient.beans.PrizeItemBean;
import com.sd.huolient.beans.PrizeListBean;
import com.sd.huolient.globalstatic.BaseActivity;

import java.util.List;

public class LotteryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView lotteryButton;
    private Dialog listDialog;
    private PrizeAdapter prizeAdapter;
    private ListView prizeListView;
    /**
     * Null until loadPrizeList succeeds; showRuleDialog allows for that.
     */
    private PrizeListBean prizeList;
    private Dialog ruleDialog;
    private TextView ruleContentView;
    private PieView pieView;
    /**
     * Set true when a draw starts and set false only by the wheel's result listener, so taps made
     * in between are ignored.
     */
    private boolean drawing = false;

    /**
     * Sent as the wheel starts turning; the id that arrives goes to PieView.setPrizeId. A failed
     * request passes "0", which is the id that showPrizeResult treats as no prize.
     */
    private void fetchPrizeId() {
        VideoApi.getPrizeId(getApplicationContext(), new ApiCallback<PrizeCreateBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                LotteryActivity.getPieView(LotteryActivity.this).setPrizeId("0");
            }

            @Override
            public void onSuccess(PrizeCreateBean prizeCreateBean) {
                LotteryActivity.getPieView(LotteryActivity.this).setPrizeId(prizeCreateBean.getPrize_id());
            }
        });
    }

    private void onRuleClick(View view) {
        showRuleDialog();
    }


    private void onMyPrizeClick(View view) {
        loadMyPrizes();
    }

    private void onListDialogClose(View view) {
        this.listDialog.dismiss();
    }

    private void onRuleDialogClose(View view) {
        this.ruleDialog.dismiss();
    }



    /**
     * Fetches the list again on every tap; the dialog opens only on success, and errors are only
     * logged.
     */
    private void loadMyPrizes() {
        VideoApi.getMyPrizeList(getApplicationContext(), new ApiCallback<MyPrizeListBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(MyPrizeListBean myPrizeListBean) {
                LotteryActivity.setMyPrizeList(LotteryActivity.this, myPrizeListBean.getList());
            }
        });
    }

    /**
     * On success the bean is kept for its note, the rule text, and its list goes to the wheel. On
     * error neither happens, so the rule dialog shows empty text.
     */
    private void loadPrizeList() {
        VideoApi.getPrizeList(getApplicationContext(), new ApiCallback<PrizeListBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(PrizeListBean prizeListBean) {
                LotteryActivity.setPrizeList(LotteryActivity.this, prizeListBean);
                LotteryActivity.getPieView(LotteryActivity.this).setData(prizeListBean.getList());
            }
        });
    }

    /**
     * Adapter for the my-prize dialog. prizeItems is null until setData2 runs, and getCount reads
     * it, so data has to be set before the adapter is attached.
     */
    public static class PrizeAdapter extends BaseAdapter {
        private Context context;
        private int layoutResId;
        public List<MyPrizeItemBean> prizeItems;

        public static class ViewHolder {
            public TextView prizeNameView;
            public TextView prizeTimeView;

            private ViewHolder() {
            }
        }

        public PrizeAdapter(Context context, int resourceId) {
            this.context = context;
            this.layoutResId = resourceId;
        }

        public MyPrizeItemBean getItem(int position) {
            return this.prizeItems.get(position);
        }

        public int getCount() {
            return this.prizeItems.size();
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Stores the given list reference itself and tells the ListView to redraw.
         */
        public void setData2(List<MyPrizeItemBean> list) {
            this.prizeItems = list;
            notifyDataSetChanged();
        }

        /**
         * Uses the view-holder pattern: a newly inflated row caches its two TextViews in its tag,
         * and a recycled row reuses them without calling findViewById again.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(this.layoutResId, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.prizeNameView = view.findViewById(R.id.prize_name);
                viewHolder.prizeTimeView = view.findViewById(R.id.prize_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            MyPrizeItemBean item = getItem(position);
            viewHolder.prizeNameView.setText(item.getName());
            viewHolder.prizeTimeView.setText(item.getCreate_at());
            return view;
        }
    }

    /**
     * An id of "0" selects the consolation text; any other id puts the prize name into the win
     * text, so a name X gives 恭喜您抽中X！ followed by the shipping note. The OK button's listener is
     * empty, so tapping it only closes the dialog.
     */
    private void showPrizeResult(PrizeItemBean prizeItemBean) {
        String message;
        if (prizeItemBean.getId().equals("0")) {
            message = "非常遗憾，您这次没有中奖，希望下次好运。";
        } else {
            message = new StringBuilder("恭喜您抽中").append(prizeItemBean.getName()).append("！奖品将会马上寄出。如果您还没有填写收件人相关信息，请到个人中心修改个人信息。").toString();
        }
        ImageLoader.showDialog(new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).create());
    }

    /**
     * The first call builds the dialog, the adapter and the close button; later calls only swap in
     * the new list. setData2 runs before setAdapter so the adapter already has data when it is
     * attached.
     */
    private void showListDialog(List<MyPrizeItemBean> list) {
        if (this.listDialog == null) {
            this.listDialog = ImageLoader.createDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_lottery, null);
            this.prizeAdapter = new PrizeAdapter(this, R.layout.popup_lottery_list_item);
            this.prizeListView = contentView.findViewById(R.id.list);
            contentView.findViewById(R.id.cancel).setOnClickListener(view -> onListDialogClose(view));
            this.listDialog.setContentView(contentView);
            this.listDialog.getWindow().setGravity(Gravity.CENTER);
        }
        this.prizeAdapter.setData2(list);
        this.prizeListView.setAdapter(this.prizeAdapter);
        this.listDialog.show();
    }

    /**
     * Built once, like the list dialog; the text is refreshed from prizeList on every opening, so
     * a list that loads later appears the next time the dialog opens.
     */
    private void showRuleDialog() {
        if (this.ruleDialog == null) {
            this.ruleDialog = ImageLoader.createDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_lottery_rule, null);
            contentView.findViewById(R.id.cancel).setOnClickListener(view -> onRuleDialogClose(view));
            this.ruleContentView = contentView.findViewById(R.id.content);
            this.ruleDialog.setContentView(contentView);
            this.ruleDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // 奖品列表可能尚未加载成功
        this.ruleContentView.setText(this.prizeList != null ? this.prizeList.getNote() : null);
        this.ruleDialog.show();
    }

    public static boolean isDrawing(LotteryActivity lotteryActivity) {
        return lotteryActivity.drawing;
    }

    public static void notifyPrizeWon(LotteryActivity lotteryActivity, PrizeItemBean prizeItemBean) {
        lotteryActivity.showPrizeResult(prizeItemBean);
    }

    public static void startDraw(LotteryActivity lotteryActivity) {
        lotteryActivity.fetchPrizeId();
    }

    public static PieView getPieView(LotteryActivity lotteryActivity) {
        return lotteryActivity.pieView;
    }

    /**
     * Returns its argument so the call can be used as an expression; setDrawing below does the
     * same.
     */
    public static PrizeListBean setPrizeList(LotteryActivity lotteryActivity, PrizeListBean prizeListBean) {
        lotteryActivity.prizeList = prizeListBean;
        return prizeListBean;
    }

    public static void setMyPrizeList(LotteryActivity lotteryActivity, List list) {
        lotteryActivity.showListDialog(list);
    }

    public static boolean setDrawing(LotteryActivity lotteryActivity, boolean drawing) {
        lotteryActivity.drawing = drawing;
        return drawing;
    }




    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_activity);
        initStatusBarDefault();
        setToolbarTitle("抽奖");
        setToolbarBackClick();
        lotteryButton = findViewById(R.id.image);
        pieView = findViewById(R.id.zpan);
        getIntent();

        // The wheel reports the final prize here; drawing is cleared before the result dialog
        // opens, which enables the lottery image again.
        pieView.setListener(new PieView.OnPrizeResultListener() {
            @Override
            public void onPrizeResult(PrizeItemBean prizeItemBean) {
                setDrawing(LotteryActivity.this, false);
                notifyPrizeWon(LotteryActivity.this, prizeItemBean);
            }
        });
        lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prize id request is sent, the wheel starts turning without waiting for the
                // reply, and only then is drawing set, which blocks further taps until
                // onPrizeResult.
                if (!isDrawing(LotteryActivity.this)) {
                    startDraw(LotteryActivity.this);
                    getPieView(LotteryActivity.this).startRotate();
                    setDrawing(LotteryActivity.this, true);
                }
            }
        });
        findViewById(R.id.rule).setOnClickListener(view -> onRuleClick(view));
        findViewById(R.id.my_prize).setOnClickListener(view -> onMyPrizeClick(view));
        // Runs after pieView is bound, because the success callback calls setData on it.
        loadPrizeList();
    }

    @Override
    public void onDestroy() {
        // The wheel is released before the activity's own teardown runs.
        pieView.release();
        super.onDestroy();
    }
}
