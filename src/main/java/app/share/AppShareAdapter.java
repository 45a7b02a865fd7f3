/*
 * Feeds an AdapterView with one row per AppInfo in the list, showing its icon and name from the
 * share_item layout. getCount reads the list's size on each call. getView reuses row views by
 * keeping a ViewHolder in each view's tag, so the child views are looked up only when a row is
 * first inflated.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;

import java.util.List;

public class AppShareAdapter extends BaseAdapter {
    private AdapterView.OnItemClickListener itemClickListener;
    // 应用的集合
    private List<AppInfo> appInfos;
    // 上下文
    private Context context;

    public AppShareAdapter(Context context, List<AppInfo> appInfos) {
        this.appInfos = appInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取到当前应用程序的名称和相应的图标
        AppInfo info = appInfos.get(position);
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and name are set on every call, because a reused view still shows the previous
        // row's icon and name.
        holder.icon.setImageDrawable(info.getAppIcon());

        String appName = info.getAppName();
        holder.name.setText(appName);

        return convertView;
    }

    /**
     * Finds the icon and name views once in its constructor and keeps them for later binds.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView name;

        public ViewHolder(View v) {
            icon = v.findViewById(R.id.appinfo_item_icon);
            name = v.findViewById(R.id.appinfo_item_name);
        }
    }
}
