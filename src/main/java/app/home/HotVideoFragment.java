package app.home;

/**
 * Hot-video tab: the shared list fragment with source type 1 and its own request path.
 */
public class HotVideoFragment extends HotListFragment{
	@Override
	public int getSourceType() {
		return 1;
	}

	@Override
	public String getCategory() {
		return "/hot_video/getList";
	}
}
