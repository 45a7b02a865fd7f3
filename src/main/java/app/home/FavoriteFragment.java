/*
 * Favorites list built on HotListFragment: source type 2, request path "/fav/getList", and an
 * empty-state message view set after super.onViewCreated has made the adapter.
 */
package app.home;

import android.os.Bundle;
import android.view.View;

import app.update.ImageLoader;

public class FavoriteFragment extends HotListFragment{
	@Override
	public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter.setEmptyView(ImageLoader.createEmptyView(getActivity(),"您还没有任何收藏哦"));
	}

	@Override
	public int getSourceType() {
		return 2;
	}

	@Override
	public String getCategory() {
		return "/fav/getList";
	}
}
