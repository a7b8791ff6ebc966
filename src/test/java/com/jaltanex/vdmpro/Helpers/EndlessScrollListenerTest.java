/*
 * Checks that EndlessScrollListener asks for each next page once as a single-column list nears its
 * end, and that the page number starts again at 1 when the list shrinks. The adapter reports its
 * size from the count field, so the test changes that field and notifies the adapter to stand for
 * a page arriving or the list being replaced. Rows are 100 pixels tall in a 500-pixel view, so
 * five fit on screen at a time.
 */
package com.jaltanex.vdmpro.Helpers;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltanex.vdmpro.AppHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class EndlessScrollListenerTest extends AppHarness {

    /**
     * Item count the adapter reports; set to 40 and then 10 partway through the test.
     */
    private int count = 20;

    @Test
    public void eachPageIsAskedForOnceWhenTheListNearsItsEnd() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // One column makes the grid a plain list, so every 100 pixels scrolled moves one row.
        GridLayoutManager layout = new GridLayoutManager(list.getContext(), 1);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        final List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        // An exact 100 × 500 measure and layout create the first rows before any scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);

        // 500 pixels brings rows 5 to 9 of 20 into view, and no page is asked for yet.
        list.scrollBy(0, 500);
        assertEquals("[]", pages.toString());
        // After 1200 pixels in total, rows 12 to 16 of 20 are shown and page 1 has been asked for
        // exactly once across these two scrolls.
        list.scrollBy(0, 600);
        list.scrollBy(0, 100);
        assertEquals("[1]", pages.toString());

        // Growing to 40 rows stands for page 1 arriving; scrolling 2000 more reaches rows 32 to 36
        // and asks for page 2.
        count = 40;
        list.getAdapter().notifyDataSetChanged();
        list.layout(0, 0, 100, 500);
        list.scrollBy(0, 2000);
        assertEquals("[1, 2]", pages.toString());

        // Dropping to 10 rows, fewer than before, and scrolling back to the top and down again
        // asks for page 1 once more.
        count = 10;
        list.getAdapter().notifyDataSetChanged();
        list.layout(0, 0, 100, 500);
        list.scrollBy(0, -5000);
        list.scrollBy(0, 100);
        assertEquals("[1, 2, 1]", pages.toString());
    }
}
