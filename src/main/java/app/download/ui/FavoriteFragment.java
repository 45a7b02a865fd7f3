/*
 * Shows the user's collected videos, reusing the hot-video list, adapter and refresh header from
 * its parent class. It sets an empty-state message and reloads page 1 each time the tab becomes
 * visible. Pages of 30 are requested: a full page keeps load-more open, and a shorter page ends
 * it.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouListItemBean;

public class FavoriteFragment extends HotVideoFragment {
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter.setEmptyView(ImageLoader.createEmptyView(getActivity(), "您还没有任何收藏哦"));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Each time the tab is shown, the list is fetched again from page 1 and replaced
			// rather than appended.
			loadList(true);
		}
	}

	@Override
	public int getTypeId() {
		return AppState.SOURCE_TYPE_10;
	}

	@Override
	public String getTypeName(){
		return null;
	}

	@Override
	public void loadList(boolean refresh) {
		if (adapter == null)
			return;
		if (refresh) {
			adapter.loadMoreComplete();
		}
		// The next page number comes from the count AppState keeps for this type id; a stored
		// count of 2 requests page "3".
		String pn = refresh ? "1" : "" + (AppState.getPageCount(getTypeId()) + 1);
		VideoApi.getCollectList(getAppContext(), AppState.getUid(getAppContext()), pn, "30", new ApiCallback<BaseListBean<YouListItemBean>>(getAppContext()) {
			@Override
			public void onError(Throwable e, String ms) {
				Log.e("applog", "onError: e:" + e + " msg:" + ms);
				shootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						shootView.reset();
					}
				}, 500);
				adapter.loadMoreFail();
			}

			@Override
			public void onSuccess(BaseListBean<YouListItemBean> collectBean) {
				if (refresh) {
					adapter.getData().clear();
					adapter.notifyDataSetChanged();
					adapter.getData().addAll(collectBean.getList());
					adapter.notifyDataSetChanged();
					shootView.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
							shootView.reset();
						}
					}, 500);
				} else {
					adapter.addData(collectBean.getList());
				}
				// A full page of 30 means more may follow. When the total is an exact multiple of
				// 30, the next request returns an empty page, and that ends loading.
				if (collectBean.getList().size() == 30) {
					adapter.loadMoreComplete();
				} else {
					adapter.loadMoreEnd(false);
				}
			}
		});
	}
}
