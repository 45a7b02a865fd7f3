package app.anim;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sd.huolient.R;

/**
 * The lists' load-more footer (BaseQuickAdapter.setLoadMoreView): a spinner while the next page
 * loads, a retry line when it failed, "no more" at the end.
 */
public class AdapterAnimation extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.adapter_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
