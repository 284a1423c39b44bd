/*
 * Lays out one week's courses as a horizontal zigzag. setCourseList builds the children as course
 * views alternating with line images and records each child's kind in viewTypes at the same index.
 * onMeasure sizes the row from unlockCount and lockCount, which setCourseList must set first.
 * onLayout then walks the children left to right, placing alternate courses high and low with each
 * line at a fixed height between them. Negative offsets make neighbours overlap slightly.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.tvmaodou.R
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "WeekGroupView"
    }

    /**
     * Set by setCourseList as the count of courses with status 1 and the count of the rest;
     * onMeasure reads only these to size the row.
     */
    var unlockCount: Int = 0
    var lockCount: Int = 0

    var courseInfoList: List<CourseInfo> = emptyList()
    /**
     * Kind of the child at the same index: 1 for a course, 2/3 for an unlocked line, 4/5 for a
     * locked line; onMeasure and onLayout look it up by child index.
     */
    var viewTypes: MutableList<Int> = ArrayList()

    var viewWidth: Int = 0
    var viewHeight: Int = 0
    /**
     * Equals viewHeight plus bottomTop (161 + 46.5 = 207.5 dp), so a lowered course ends exactly
     * at the bottom edge.
     */
    var viewTotalHeight: Int = 0

    var dividerUnlockWidth: Int = 0
    var dividerUnlockHeight: Int = 0
    var dividerLockWidth: Int = 0
    var dividerLockHeight: Int = 0

    /**
     * Negative, so each line overlaps the course on each side by 5.5 dp; onMeasure counts it twice
     * per line.
     */
    var dividerUnlockOffest: Int = 0
    var dividerLockOffset: Int = 0

    /**
     * Top edge of locked and unlocked lines, measured from the top of this view.
     */
    var dividerLockTopOffset: Int = 0
    var dividerUnLockTopOffset: Int = 0


    var bottomTop: Int = 0


    var weekItemViewList: MutableList<WeekCourseItemView> = ArrayList()
    var dividerViewList: MutableList<ImageView> = ArrayList()

    /**
     * Loaded once in init; the same Drawable instance is set on every line image of that kind.
     */
    var drawableLockLineUp: Drawable?
    var drawableLockLineDown: Drawable?


    var drawableUnLockLineUp: Drawable?
    var drawableUnLockLineDown: Drawable?


    init {
        // All sizes are fixed dp values converted once to pixels with AutoSizeUtils; nothing is
        // read from attrs.
        viewWidth = AutoSizeUtils.dp2px(context, 105F)
        viewHeight = AutoSizeUtils.dp2px(context, 161F)
        viewTotalHeight = AutoSizeUtils.dp2px(context, 207.5F)
        dividerUnlockWidth = AutoSizeUtils.dp2px(context, 42F)
        dividerUnlockHeight = AutoSizeUtils.dp2px(context, 32F)
        dividerLockWidth = AutoSizeUtils.dp2px(context, 42F)
        dividerLockHeight = AutoSizeUtils.dp2px(context, 32F)
        dividerUnlockOffest = AutoSizeUtils.dp2px(context, -5.5F)
        dividerLockOffset = AutoSizeUtils.dp2px(context, -5.5F)
        dividerLockTopOffset = AutoSizeUtils.dp2px(context, 97F)
        dividerUnLockTopOffset = AutoSizeUtils.dp2px(context, 102F)
        bottomTop = AutoSizeUtils.dp2px(context, 46.5f)
        drawableLockLineDown = null
        drawableLockLineUp = context.getDrawable(R.drawable.line_lock_up)
        drawableLockLineDown = context.getDrawable(R.drawable.line_lock_down)

        drawableUnLockLineUp = context.getDrawable(R.drawable.line_unlock_up)
        drawableUnLockLineDown = context.getDrawable(R.drawable.line_unlock_down)
    }

    /**
     * Shows [list], one week's courses in order (the unlocked ones first): a course view for each
     * (view type 1), with a line between two courses that runs down from a top one and up from a
     * bottom one (2/3 up/down unlocked, 4/5 up/down locked, locked when the next course is).
     */
    fun setCourseList(list: List<CourseInfo>) {
        // Clearing everything keeps child indices and viewTypes aligned: course i sits at child 2i
        // and the line after it at 2i + 1.
        removeAllViews()
        weekItemViewList.clear()
        dividerViewList.clear()
        viewTypes.clear()
        courseInfoList = list
        unlockCount = list.count { it.status == 1 }
        lockCount = list.size - unlockCount
        list.forEachIndexed { i, course ->
            val item = WeekCourseItemView(context)
            item.setCourseInfo(course)
            weekItemViewList.add(item)
            addView(item)
            viewTypes.add(1)
            if (i < list.size - 1) {
                // A line takes the locked style when the course to its right is not status 1, so
                // courses U U L give one unlocked and one locked line.
                val locked = list[i + 1].status != 1
                // Courses alternate high and low, so the line after an even-numbered course runs
                // down and after an odd one runs up.
                val down = i % 2 == 0
                val divider = ImageView(context)
                divider.setImageDrawable(when {
                    locked && down -> drawableLockLineDown
                    locked -> drawableLockLineUp
                    down -> drawableUnLockLineDown
                    else -> drawableUnLockLineUp
                })
                dividerViewList.add(divider)
                addView(divider)
                viewTypes.add((if (locked) 4 else 2) + (if (down) 1 else 0))
            }
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var totalWidth = 0
        var totalDividerLockWidth = 0
        var totalDividerUnLockWidth = 0
        var totalDividerUnLockOffset = 0
        var totalDividerLockOffset = 0
        // With unlocked courses first, mixed lists have unlockCount - 1 unlocked lines and
        // lockCount locked ones, while single-kind lists have count - 1 lines; each line adds its
        // width plus two offsets.
        if (unlockCount == 0 && lockCount == 0) {
            // No courses, so no dividers and a width of zero.
        } else if (unlockCount == 0) {
            // 如果首个节点被锁，不展示unlock的线
            totalDividerLockWidth = (lockCount - 1) * dividerLockWidth
            totalDividerLockOffset = 2 * dividerLockOffset * (lockCount - 1)
            totalWidth = totalDividerLockWidth + totalDividerLockOffset
        } else if (lockCount == 0) {
            // 如果尾部节点解锁，不展示lock的线
            totalDividerUnLockWidth = (unlockCount - 1) * dividerUnlockWidth
            totalDividerUnLockOffset = 2 * dividerUnlockOffest * (unlockCount - 1)
            totalWidth = totalDividerUnLockWidth + totalDividerUnLockOffset
        } else {
            // 如果解锁和锁定同时存在
            totalDividerUnLockWidth = (unlockCount - 1) * dividerUnlockWidth
            totalDividerUnLockOffset = (unlockCount - 1) * 2 * dividerLockOffset
            totalDividerLockWidth = (lockCount) * dividerLockWidth
            totalDividerLockOffset = 2 * dividerLockOffset * lockCount
            totalWidth = totalDividerUnLockWidth + totalDividerUnLockOffset + totalDividerLockWidth + totalDividerLockOffset
        }
        // For n courses childCount is 2n - 1, so (childCount + 1) / 2 is n. Example: 3 unlocked
        // and 2 locked give 4 lines of 42 - 11 = 31 dp (124 dp) plus 5 × 105 dp, 649 dp in all.
        // The parent's mode is kept but its size is ignored.
        val width = MeasureSpec.makeMeasureSpec(totalWidth + (childCount + 1) / 2 * viewWidth, MeasureSpec.getMode(widthMeasureSpec))
        val height = MeasureSpec.makeMeasureSpec(viewTotalHeight, MeasureSpec.getMode(heightMeasureSpec))
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            // Even child indices are courses sized exactly; odd ones are lines sized by their
            // type.
            if (index % 2 == 0) {
                childView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
            } else {
                // 2/3: unlocked divider, 4/5: locked divider
                when (viewTypes[index]) {
                    2, 3 ->
                        childView.measure(MeasureSpec.makeMeasureSpec(dividerUnlockWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(dividerUnlockHeight, MeasureSpec.EXACTLY))
                    4, 5 ->
                        childView.measure(MeasureSpec.makeMeasureSpec(dividerLockWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(dividerLockHeight, MeasureSpec.EXACTLY))
                }
            }
        }
        FileLogger.debug(TAG, "onMeasure: width : ${MeasureSpec.getSize(width)}  height : ${MeasureSpec.getSize(height)}")
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childLeft = 0
        var childTop = 0
        var offset = 0
        var nextOffset = 0
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            if (index % 2 == 0) {
                // index / 2 is the course number, so courses 0, 2, 4 sit at the top and 1, 3 drop
                // by bottomTop.
                if (index / 2 % 2 == 0) {
                    // 偶数节点， 顶部对齐
                    childView.layout(childLeft, childTop, childLeft + viewWidth, childTop + viewHeight)
                } else {
                    // 奇数节点，底部对齐
                    childView.layout(childLeft, childTop + bottomTop, childLeft + viewWidth, childTop + bottomTop + viewHeight)
                }
                // The last course has no line after it, so layout ends there.
                if (index + 1 >= viewTypes.size) return
                if (viewTypes[index + 1] != 4 && viewTypes[index + 1] != 5) {
                    offset = dividerUnlockOffest
                    nextOffset = viewWidth
                } else {
                    offset = dividerLockOffset
                    nextOffset = viewWidth
                }
                // The next child starts viewWidth plus the negative offset to the right: a course
                // at 0 to 105 dp puts its line at 99.5 dp.
                childLeft += nextOffset + offset
            } else {
                // Up and down lines of one kind get the same box; they differ only in the drawable
                // chosen in setCourseList. After a line, childLeft moves by its width plus offset,
                // e.g. from 99.5 dp by 36.5 dp to 136 dp for the next course.
                when (viewTypes[index]) {
                    2 -> {
                        offset = dividerUnlockOffest
                        nextOffset = dividerUnlockWidth
                        childView.layout(childLeft, dividerUnLockTopOffset, childLeft + childView.measuredWidth, dividerUnLockTopOffset + childView.measuredHeight)
                    }
                    3 -> {
                        offset = dividerUnlockOffest
                        nextOffset = dividerUnlockWidth
                        childView.layout(childLeft, dividerUnLockTopOffset, childLeft + childView.measuredWidth, dividerUnLockTopOffset + childView.measuredHeight)
                    }
                    4 -> {
                        offset = dividerLockOffset
                        nextOffset = dividerLockWidth
                        childView.layout(childLeft, dividerLockTopOffset, childLeft + childView.measuredWidth, dividerLockTopOffset + childView.measuredHeight)
                    }
                    5 -> {
                        offset = dividerLockOffset
                        nextOffset = dividerLockWidth
                        childView.layout(childLeft, dividerLockTopOffset, childLeft + childView.measuredWidth, dividerLockTopOffset + childView.measuredHeight)
                    }
                    else -> {
                        // A type outside 2 to 5 places nothing and leaves childLeft unchanged.
                        continue
                    }
                }
                childLeft += nextOffset + offset
            }
        }
    }
}
