package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing: 2 x spacing between neighbouring columns, none at the outer edges, spacing below
 * every cell. With two columns this is LiveFragment.GridSpaceDecoration's layout (right on even,
 * left on odd positions).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spans = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int column = parent.getChildAdapterPosition(view) % spans;
        outRect.left = column * 2 * spacing / spans;
        outRect.right = 2 * spacing - (column + 1) * 2 * spacing / spans;
        outRect.bottom = spacing;
    }
}
