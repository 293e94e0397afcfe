/*
 * Arranges adapter items in a paged grid of rows by columns, with pages placed side by side so
 * that horizontal scrolling moves across them. onLayoutChildren sizes the cells, briefly adds and
 * measures every item to record its rectangle in itemRects, recycles those views, then calls
 * fillVisibleItems. fillVisibleItems and scrollHorizontallyBy share scrollOffset and itemRects:
 * only items whose recorded rectangle overlaps the window shifted by scrollOffset are attached.
 * itemRects must be filled by a layout pass before any scroll can read it.
 */
package com.rallevel.calendar.income;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    // total horizontal scroll
    int maxScrollOffset = 0;
    int scrollOffset = 0;
    /**
     * Rectangles keyed by adapter position, in content coordinates where x already includes the
     * page offset but not the scroll; Rect objects are reused across layouts.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();
    //行数
    int rows = 0;
    //列数
    int columns = 0;
    //页数
    int pageCount = 0;
    //每个格子的宽度
    int cellWidth = 0;
    int cellHeight = 0;
    int spaceX;
    int spaceY;
    //每页的数量
    int itemsPerPage = 0;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        // rows and columns must both be positive, since later code divides by this product and by
        // each of them.
        itemsPerPage = rows * columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    //计算总页数
    private void updatePageCount(RecyclerView.State state) {
        // Ceiling division: 10 items at 2 by 4 per page gives 1 full page plus 1 partial, so 2
        // pages.
        pageCount = (state.getItemCount() / itemsPerPage) + ((state.getItemCount() % itemsPerPage == 0) ? 0 : 1);
    }

    //可用区域高度
    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    //可用区域宽度
    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }


    //布局子View
    private void fillVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state){
        if (state.isPreLayout()) {
            return;
        }

        // Visible window in content coordinates, so it can be compared directly with itemRects
        // entries.
        Rect displayRect = new Rect(
                //可以显示区域左侧坐标
                getPaddingLeft() + scrollOffset,
                getPaddingTop(),
                //可以显示区域右侧坐标
                getWidth() - getPaddingLeft() - getPaddingRight() + scrollOffset,
                getHeight() - getPaddingTop() - getPaddingBottom()
        );

        Rect childRect = new Rect();
        //remove child views outside the visible area
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);

            //不在合理范围才进行回收
            if (!Rect.intersects(displayRect, childRect)) {
                removeAndRecycleView(child, recycler);
            }
        }

        for (int i = 0; i < getItemCount(); i++) {
            // Relies on onLayoutChildren having stored a rect for every position below
            // getItemCount().
            if (Rect.intersects(displayRect, itemRects.get(i))) {
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                /**
                 * 确定child的宽高
                 */
                measureChildWithMargins(scrap,spaceX,spaceY);
                // Subtracting scrollOffset turns content x into on-screen x.
                layoutDecorated(scrap, itemRects.get(i).left - scrollOffset, itemRects.get(i).top,
                        itemRects.get(i).right - scrollOffset, itemRects.get(i).bottom);
            }
        }
    }



    /**
     * 从窗口分离时将滑动偏移重置为初始位置
     */
    @Override
    public void onDetachedFromWindow(RecyclerView parent, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(parent, recycler);
        // The next layout then starts again on the first page.
        scrollOffset = 0;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, all views are dropped and the division and rect work below is skipped.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        //预布局阶段不处理
        if (state.isPreLayout()) {
            return;
        }
        /**
         * 先计算格子的宽度和高度,通过padding去掉边距
         *
         */
        cellWidth = getContentWidth() / columns;
        cellHeight = getContentHeight() / rows;
        //计算格子内部显示的item的宽高
        spaceX = cellWidth * (columns - 1);
        spaceY = cellHeight * (rows - 1);
        updatePageCount(state);
        // Scrolling stops at the start of the last page: 2 pages on a 1000 px view allow an offset
        // of at most 1000.
        maxScrollOffset = (pageCount - 1) * getWidth();
        // Clamps an old offset after the item count has shrunk.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
        //清空当前的子View
        detachAndScrapAttachedViews(recycler);

        //总的item数量
        int totalCount = getItemCount();

        for (int i = 0; i < pageCount; i++) {
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < columns; k++) {
                    int index;
                    index = i * itemsPerPage + j * columns + k;

                    // Ends the last, partial page: all loop counters jump past their limits so no
                    // position beyond the last item is requested.
                    if (index == totalCount) {
                        //item已全部布局，结束所有循环
                        i = pageCount;
                        j = rows;
                        k = columns;
                        continue;
                    }
                    // 通过getViewForPosition获取ItemView
                    View view = recycler.getViewForPosition(index);
                    addView(view);
                    //测量子View，否则生成的View没有大小
                    measureChildWithMargins(view,spaceX,spaceY);
                    /**
                     * 得到view的宽高
                     */
                    int w = getDecoratedMeasuredWidth(view);
                    int h = getDecoratedMeasuredHeight(view);

                    // Reuses a stored Rect when one exists for this position.
                    Rect rect = itemRects.get(index);
                    if (null == rect) {
                        rect = new Rect();
                    }
                    // Page 1, column 2, with view width 1000 and cellWidth 250, gives left
                    // 1500.
                    final int left = i * getWidth() + k * cellWidth;
                    final int top = j * cellHeight;
                    rect.set(left, top, left + w, top + h);
                    itemRects.put(index, rect);
                }
            }
            //内容耗尽，需要回收之前拿到所有View资源
            removeAndRecycleAllViews(recycler);
        }


        fillVisibleItems(recycler, state);
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // Scrollbar thumb spans one view width, against a range of one width per page.
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        updatePageCount(state);
        return pageCount * getWidth();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //先把当前的Item都回收，重新摆放位置，添加所有Item，再全部回收，一共是两遍回收操作
        detachAndScrapAttachedViews(recycler);
        int travel = dx;
        // Clamps the move to the range 0 to maxScrollOffset: at offset 900 with a maximum of 1000,
        // dx 300 becomes 100.
        if (scrollOffset + dx > maxScrollOffset) {
            travel = maxScrollOffset - scrollOffset;
        } else if (scrollOffset + dx < 0) {
            travel = 0 - scrollOffset;
        }
        //累加滑动偏移量
        scrollOffset += travel;
        //水平移动所有子View
        offsetChildrenHorizontal(-travel);
        //旧布局作为缓存，刷新界面类似swap的效果
        fillVisibleItems(recycler, state);
        // Returning less than dx tells RecyclerView the edge was reached.
        return travel;
    }
}
