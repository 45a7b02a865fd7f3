/*
 * HotListFragment set to the hot source type and the "/hot_video/getList" request path.
 */
package app.home;

import app.base.AppState;

public class HotVideoFragment extends HotListFragment{
	@Override
	public int getSourceType() {
		return AppState.SOURCE_HOT;
	}

	@Override
	public String getCategory() {
		return "/hot_video/getList";
	}
}
