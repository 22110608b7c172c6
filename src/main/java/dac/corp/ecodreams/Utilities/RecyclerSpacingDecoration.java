/*
 * Adds fixed-size gaps around RecyclerView items, in either a horizontal or a vertical list. Every
 * item gets spacing on its trailing and cross sides. Only the first item also gets it on the
 * leading side, so items are one gap apart rather than two.
 */
package dac.corp.ecodreams.Utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerSpacingDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;
    private boolean horizontal;
    public RecyclerSpacingDecoration(int spacing, boolean horizontal)
    {
        this.spacing=spacing;
        this.horizontal=horizontal;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // RecyclerView clears outRect before this call. Example: with spacing 16 in a vertical
        // list, item 0 gets 16 on all four sides, while later items get top 0, so each gap between
        // items is 16, coming only from the previous item's bottom.
        if ( parent.getChildAdapterPosition( view ) == 0)
            if (horizontal)
                outRect.left = spacing;
            else
                outRect.top = spacing;

        if(horizontal)
            outRect.top = spacing;
        else
            outRect.left = spacing;

        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
