/*
 * RecyclerView asks for each item's offsets, and this returns the same space on all four sides, so
 * two neighbours end up twice the space apart while the outer edges get one space.
 */
package cn.zenrevik.ui.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same space, in pixels, on every side of each item. */
public class MineSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public MineSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
