/*
 * Shows a profile form. The Alipay field comes from the user info stored in AppState, and the rest
 * comes from a getHomeInfo request for the current uid. Sex and place are chosen from list dialogs
 * instead of typed, and the choices are held in the sex, province and city fields. province.json
 * is parsed from the assets once and then kept. Save sends every non-empty field, trimmed, through
 * updateUserHome; on success it shows a toast, fetches the user info again, stores it in AppState
 * and closes the screen.
 */
package com.sd.huolient.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.personal.AssetReader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.huolient.R;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.JsonBean;

import java.util.HashMap;
import java.util.List;

/**
 * Edits one's own profile: name, intro, sex, age, province and city (picked from the assets'
 * province.json), QQ, WeChat and the Alipay account that withdrawals go to. Save sends the filled
 * fields through updateUserHome, then reloads the user info into AppState and closes.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Text inputs; their contents are read only when save runs.
     */
    private EditText usernameInput, introInput, ageInput, qqInput, vxInput, zfbInput;
    private TextView sexText, cityText;
    /**
     * The values save sends, not the displayed labels: sex holds the code "1" or "2", and province
     * and city hold the names.
     */
    private String sex, province, city;
    /**
     * Parsed on the first pickProvince call and reused afterwards, so the asset is read at most
     * once per screen.
     */
    private List<JsonBean> provinces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setToolbarBackClick();
        setToolbarTitle("编辑资料");

        usernameInput = findViewById(R.id.info_username);
        introInput = findViewById(R.id.info_intro);
        ageInput = findViewById(R.id.info_age);
        qqInput = findViewById(R.id.info_qq);
        vxInput = findViewById(R.id.info_vx);
        zfbInput = findViewById(R.id.info_zfb);
        sexText = findViewById(R.id.info_sex);
        cityText = findViewById(R.id.info_city);
        sexText.setOnClickListener(v -> pickSex());
        cityText.setOnClickListener(v -> pickProvince());
        findViewById(R.id.info_save).setOnClickListener(v -> save());

        UserInfoBean userInfo = AppState.getUserInfo(this);
        if (userInfo != null) {
            // Only the Alipay field comes from the stored info; the other fields wait for
            // getHomeInfo.
            zfbInput.setText(userInfo.getZfb());
        }
        // The response fills the form asynchronously, so anything typed before it arrives is
        // overwritten.
        VideoApi.getHomeInfo(getApplicationContext(), AppState.getUid(this), new ApiCallback<HomeInfoBean>(getApplicationContext()) {
            @Override
            public void onSuccess(HomeInfoBean info) {
                usernameInput.setText(info.getUsername());
                introInput.setText(info.getIntro());
                ageInput.setText(info.getAge());
                qqInput.setText(info.getQq());
                vxInput.setText(info.getVx());
                setSex(info.getSex());
                setCity(info.getProvince(), info.getCity());
            }
        });
    }

    private void setSex(String value) {
        sex = value;
        // "1" shows 男 and "2" shows 女. Any other value, null included, shows nothing but is still
        // kept in sex.
        sexText.setText("1".equals(value) ? "男" : "2".equals(value) ? "女" : "");
    }

    private void setCity(String province, String city) {
        this.province = province;
        this.city = city;
        // Example: province "广东" with a null city shows "广东 ". An empty or null province shows
        // nothing, whatever the city is.
        cityText.setText(TextUtils.isEmpty(province) ? "" : province + " " + (city == null ? "" : city));
    }

    private void pickSex() {
        // Item 0 stores "1" and item 1 stores "2", the codes setSex maps back to labels.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"男", "女"}, (dialog, which) -> setSex(which == 0 ? "1" : "2"))
                .show();
    }

    private void pickProvince() {
        if (provinces == null) {
            // Gson turns the asset's JSON text into the list of JsonBean entries.
            provinces = new Gson().fromJson(new AssetReader().readAsset(this, "province.json"),
                    new TypeToken<List<JsonBean>>() {}.getType());
        }
        // Labels are built in list order, so the tapped index maps straight back to the same
        // JsonBean.
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getPickerViewText();
        }
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> pickCity(provinces.get(which))).show();
    }

    private void pickCity(JsonBean province) {
        List<JsonBean.CityBean> cities = province.getCityList();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        // Only picking a city commits the place. Dismissing this dialog after choosing a province
        // leaves the previous province and city unchanged.
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> setCity(province.getName(), names[which])).show();
    }

    /**
     * Null and empty values are skipped, so an unset field is left out of the request. A value of
     * only spaces passes this test and is sent as an empty string after trim.
     */
    private static void put(HashMap<String, String> params, String key, CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value.toString().trim());
        }
    }

    /**
     * Sex, province and city come from the fields set by the pickers or the first load; the other
     * values come from the inputs as they stand.
     */
    private void save() {
        HashMap<String, String> params = new HashMap<>();
        put(params, "username", usernameInput.getText());
        put(params, "intro", introInput.getText());
        put(params, "sex", sex);
        put(params, "age", ageInput.getText());
        put(params, "province", province);
        put(params, "city", city);
        put(params, "qq", qqInput.getText());
        put(params, "vx", vxInput.getText());
        put(params, "zfb", zfbInput.getText());
        VideoApi.updateUserHome(getApplicationContext(), params, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onSuccess(Object o) {
                showToast("保存成功");
                // The screen stays open until the refreshed info is stored in AppState; finish is
                // reached only from this inner success path.
                VideoApi.getUserInfo(getApplicationContext(), new ApiCallback<UserInfoBean>(getApplicationContext()) {
                    @Override
                    public void onSuccess(UserInfoBean info) {
                        AppState.setUserInfo(getApplicationContext(), info);
                        finish();
                    }
                });
            }
        });
    }
}
