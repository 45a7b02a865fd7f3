/*
 * Runs the membership purchase screen: it builds a price grid from the cached app config and a
 * payment-method grid, both drawn by OptionAdapter, which highlights one selected cell. Tapping
 * the pay button takes the price of the selected membership cell and asks the server for a WeChat
 * or Alipay order. When the order carries a URL, a PaymentCallback is registered with
 * PaymentManager and the URL is opened in TermsActivity. On a successful payment the activity sets
 * RESULT_OK and, a second later, fetches the user info again, stores it in AppState and redraws
 * the expiry date. If no config is cached, the screen closes at once.
 */
package com.sd.huolient.homeui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.pay.PaymentListener;
import app.pay.PaymentManager;

import com.sd.huolient.R;
import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.ConfigMemberInfoBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.WxPayResultBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.TermsActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding a member type. onCreate subtracts one from it to choose the preselected
     * cell, so MEMBER_TYPE_MONTH (1) selects position 0, the "1个月" price, and MEMBER_TYPE_YEAR (2)
     * selects position 1, the "1年" price.
     */
    public final static String EXTRA_MEMBER_TYPE = "EXTRA_MEMBER_TYPE";
    public final static int MEMBER_TYPE_MONTH = 1;
    public final static int MEMBER_TYPE_YEAR = 2;


    /**
     * One grid cell. The price grid fills price and title, and the payment grid fills iconRes and
     * title; fields that are not set stay null or 0.
     */
    public static class PayOption {
        public int iconRes;
        public String title;
        public String description;
        public String price;

        private PayOption() {
        }
    }

    public static class OptionAdapter extends ArrayAdapter<PayOption> {
        /**
         * Static, so it holds the layout passed to the most recently constructed adapter, and
         * every instance inflates that one; both adapters here pass R.layout.single_text.
         */
        private static int itemLayoutId;
        /**
         * selectedPosition starts at -1, which matches no row, so nothing is highlighted until
         * setSelectedPosition is called.
         */
        private int selectedPosition = -1, lastPosition = -1;
        /**
         * When false, a cell shows its price and title as text; when true, it shows its icon and
         * title only.
         */
        private boolean showImage;

        public OptionAdapter(Context context, int resourceId, List<PayOption> objects, boolean withImage) {
            super(context, resourceId, objects);
            itemLayoutId = resourceId;
            showImage = withImage;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Stores the index as given and calls notifyDataSetChanged, so every visible cell is
         * rebound and the highlight moves in one pass.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;

            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a view is inflated only when the grid has none to recycle, and
            // its TextView is cached in the tag so later binds skip findViewById.
            OptionViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutId, parent, false);
                viewHolder = new OptionViewHolder();
                viewHolder.descriptionView = convertView.findViewById(R.id.description);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (OptionViewHolder) convertView.getTag();

            }

            PayOption option = getItem(position);

            if (!showImage) {
                // Price-grid text: for example, price "30" with title "1个月" gives "30元（1个月）". A
                // null price prints as "null" through string concatenation.
                viewHolder.descriptionView.setText(option.price + "元（" + option.title + "）");
            } else {
                // An iconRes of 0 means no icon was set, so no drawable is attached.
                if (option.iconRes != 0) {
                    Drawable drawable = getContext().getResources().getDrawable(option.iconRes);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    viewHolder.descriptionView.setCompoundDrawables(drawable, null, null, null);
                }

                viewHolder.descriptionView.setText(option.title);
            }

            // The background is set in both branches because a recycled view may still carry the
            // highlight from the row it showed before.
            if (position == selectedPosition) {
                convertView.setBackgroundResource(R.drawable.member_selected);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        public static class OptionViewHolder {
            public TextView descriptionView;

            private OptionViewHolder() {
            }
        }
    }

    private PaymentListener paymentListener;
    private GridView memberTypeGrid, payGrid;
    private View payButton;

    /**
     * Member type read from the launching intent; it defaults to MEMBER_TYPE_MONTH.
     */
    private int selectedMemberType;
    private TextView expireDateView;


    /**
     * Forwards to fetchUserInfo. PaymentCallback.onSuccess calls it after a delay.
     */
    public static void reloadUserInfo(MemberActivity activity) {
        activity.fetchUserInfo();
    }

    /**
     * Forwards to updateExpireDate. fetchUserInfo calls it once the new user info is stored.
     */
    public static void refreshExpireDate(MemberActivity activity) {
        activity.updateExpireDate();
    }


    // Reports the payment outcome to the user and unregisters itself afterwards
    public class PaymentCallback implements PaymentListener {
        public String price;
        public boolean isWx;

        public PaymentCallback(String price, boolean isWx) {
            this.price = price;
            this.isWx = isWx;
        }

        @Override
        public void onCancel() {
            showLongToast("取消支付");
            // Each outcome unregisters the callback, so a finished payment does not leave this
            // listener, and through it the enclosing activity, registered with the singleton.
            PaymentManager.getInstance(getApplicationContext()).unregister(this);
        }

        @Override
        public void onSuccess() {
            showLongToast("支付成功");
            // RESULT_OK tells a caller that started this screen for a result that a payment went
            // through.
            setResult(RESULT_OK);
            // The reload runs 1000 ms later through a Handler created on the Looper of the thread
            // that runs onSuccess.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadUserInfo(MemberActivity.this);
                }
            }, 1000);
            PaymentManager.getInstance(getApplicationContext()).unregister(this);
        }

        @Override
        public void onFailure() {
            showLongToast("支付失败");
            PaymentManager.getInstance(getApplicationContext()).unregister(this);
        }
    }


    /**
     * Registers a fresh PaymentCallback for the given price and channel. The pay paths call it
     * just before the payment page opens, and the callback removes itself once an outcome is
     * reported.
     */
    private void startPay(String price, boolean wx) {
        PaymentManager.getInstance(this.getApplicationContext()).register(new PaymentCallback(price, wx));
    }

    /**
     * The list order fixes the mapping that onPayClicked relies on: WeChat first, Alipay second.
     * Price is left null because these cells show only icon and title.
     */
    private List<PayOption> buildPayOptions() {
        List<PayOption> payOptions = new ArrayList<>();
        PayOption payOption = new PayOption();
        payOption.iconRes = R.mipmap.wechat;
        payOption.title = "微信";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.iconRes = R.mipmap.alipay;
        payOption.title = "支付宝";

        payOptions.add(payOption);


        return payOptions;
    }


    /**
     * Builds eight price cells from the config's price info, interleaving months and years: 1个月,
     * 1年, 2个月, 2年, 3个月, 3年, 6个月, 永久. Position 0 is one month and position 1 is one year, which is
     * what EXTRA_MEMBER_TYPE minus one selects.
     */
    private List<PayOption> buildMemberPrices(ConfigBean configBean) {
        ConfigMemberInfoBean priceInfo = configBean.getPrice();
        List<PayOption> payOptions = new ArrayList<>();

        PayOption payOption = new PayOption();
        payOption.price = priceInfo.getMonth1();
        payOption.title = "1个月";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.price = priceInfo.getYear1();
        payOption.title = "1年";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.price = priceInfo.getMonth2();
        payOption.title = "2个月";

        payOptions.add(payOption);


        payOption = new PayOption();
        payOption.price = priceInfo.getYear2();
        payOption.title = "2年";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.price = priceInfo.getMonth3();
        payOption.title = "3个月";

        payOptions.add(payOption);


        payOption = new PayOption();
        payOption.price = priceInfo.getYear3();
        payOption.title = "3年";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.price = priceInfo.getMonth6();
        payOption.title = "6个月";

        payOptions.add(payOption);

        payOption = new PayOption();
        payOption.price = priceInfo.getForever();
        payOption.title = "永久";

        payOptions.add(payOption);


        return payOptions;
    }

    private void onPayClicked(OptionAdapter memberTypeAdapter, OptionAdapter payOptionAdapter, View v) {

        // The selection set in onCreate from the intent extra, or the cell the user last tapped,
        // decides which price is charged.
        PayOption option = memberTypeAdapter.getItem(memberTypeAdapter.getSelectedPosition());

        String price = option.price;

        // Position 0 of the pay grid is WeChat, the other one Alipay
        if (payOptionAdapter.getSelectedPosition() == 0) {
            payByWechat(price);
        } else {
            payByAlipay(price);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity);

        initStatusBarDefault();

        setToolbarTitle("会员中心");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.mipmap.personal_back);

        setToolbarBackClick();

        memberTypeGrid = findViewById(R.id.member_type_grid);

        payGrid = findViewById(R.id.pay_grid);

        TextView payNowView = findViewById(R.id.pay_now);

        expireDateView = findViewById(R.id.member_expire_date);

        // Shows the expiry from whatever user info AppState already holds. fetchUserInfo at the
        // end of onCreate later refreshes it from the server.
        updateExpireDate();


        // Prices come only from the cached config. Without it the activity shows a toast and
        // finishes, and the return skips all grid setup.
        ConfigBean configBean = AppState.getConfig(getApplicationContext());

        if (configBean == null) {
            showToast("目前充值遇到一点小问题，我们会尽快解决");
            finish();
            return;
        }

        final List<PayOption> memberPrices = buildMemberPrices(configBean);

        final OptionAdapter memberPricesAdapter = new OptionAdapter(this, R.layout.single_text, memberPrices, false);
        memberTypeGrid.setAdapter(memberPricesAdapter);

        memberTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a price cell moves the highlight and rewrites the button label; for
                // example, a price of 30 gives "立即支付30元".
                memberPricesAdapter.setSelectedPosition(position);

                payNowView.setText("立即支付" + memberPricesAdapter.getItem(position).price + "元");


            }
        });

        selectedMemberType = getIntent().getIntExtra(EXTRA_MEMBER_TYPE, MemberActivity.MEMBER_TYPE_MONTH);

        // Member type 1 maps to position 0. onPayClicked uses this selection if the user taps no
        // price cell.
        memberPricesAdapter.setSelectedPosition(selectedMemberType - 1);

        // Only the label uses a clamped index: a position outside 0..count-1, such as 8 from an
        // extra of 9, falls back to 0, so getItem here stays within the eight cells.
        int shownPosition = memberPricesAdapter.getSelectedPosition();
        if (shownPosition < 0 || shownPosition >= memberPricesAdapter.getCount()) {
            shownPosition = 0;
        }

        payNowView.setText("立即支付" + memberPricesAdapter.getItem(shownPosition).price + "元");

        final OptionAdapter payOptionAdapter = new OptionAdapter(this, R.layout.single_text, buildPayOptions(), true);

        payGrid.setAdapter(payOptionAdapter);

        payGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payOptionAdapter.setSelectedPosition(position);
            }
        });


        // WeChat is preselected, so paying without touching the method grid goes through
        // payByWechat.
        payOptionAdapter.setSelectedPosition(0);


        // pay_now is the same view as payNowView: its label shows the price, and a click on it
        // runs onPayClicked.
        payButton = findViewById(R.id.pay_now);
        payButton.setOnClickListener(v -> onPayClicked(memberPricesAdapter, payOptionAdapter, v));

        fetchUserInfo();
    }

    private void payByAlipay(String price) {
        // Requests an Alipay order for the price with a fixed "0" argument. Failures are only
        // logged, and the screen stays as it is.
        VideoApi.createAlipayOrder(getApplicationContext(), price, "0", new ApiCallback<AlipayResultBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(AlipayResultBean result) {
                // Only an order with a non-empty URL proceeds. The listener is registered first so
                // it is in place before TermsActivity opens the URL under the title "账户充值"; an
                // empty URL does nothing visible.
                if (!TextUtils.isEmpty(result.getUrl())) {
                    startPay(price, false);
                    TermsActivity.start(MemberActivity.this, result.getUrl(), "账户充值");
                }
            }


        });
    }

    private void fetchUserInfo() {
        VideoApi.getUserInfo(this, new ApiCallback<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");

            }


            @Override
            public void onSuccess(UserInfoBean result) {

                // Stores the fresh info in AppState first, because updateExpireDate reads the VIP
                // level and end date back from AppState rather than from result.
                AppState.setUserInfo(getApplicationContext(), result);
                refreshExpireDate(MemberActivity.this);
            }
        });
    }

    private void payByWechat(String price) {
        VideoApi.createWxPayOrder(this.getApplicationContext(), price, "0", new ApiCallback<WxPayResultBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }


            @Override
            public void onSuccess(WxPayResultBean result) {
                // Same flow as the Alipay path, except the callback is registered with the WeChat
                // flag set.
                if (!TextUtils.isEmpty(result.getUrl())) {
                    startPay(price, true);
                    TermsActivity.start(MemberActivity.this, result.getUrl(), "账户充值");
                }
            }

        });
    }


    @Override
    public void onClick(View v) {
    }

    private void updateExpireDate() {
        // The VIP level is compared as a string, lexicographically. "1" and "2" are at or above
        // "1" and show the end date, "0" is below and shows "未开通", and "10" also counts as at
        // least "1".
        if (AppState.getVipLevel(getApplicationContext()).compareTo("1") >= 0) {
            expireDateView.setText(AppState.getUserInfo(getApplicationContext()).getVip_end());
        } else {
            expireDateView.setText("未开通");
        }
    }
}
