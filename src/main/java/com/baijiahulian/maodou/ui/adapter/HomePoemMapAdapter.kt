/*
 * Flattens a list of weeks into one RecyclerView row list of courses, with divider rows between
 * weeks and optional previous-level and next-level rows, then binds each row by its type. setData
 * is the entry point. It stores the weeks and levels, rebuilds courseInfoList through
 * parseWeekList, finds the current course and refreshes the list. getItemViewType reads sentinel
 * ids in courseInfoList (-1 divider, -2 and -3 level buttons) to pick one of three holders. Course
 * clicks turn the flat position back into week and course indexes through
 * checkWeekPositionByPosition before calling the listener.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.view.AutoFloatViewGroup
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class HomePoemMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Assigned in onCreateViewHolder and read by Glide in onBindViewHolder, so it depends on a
	 * holder having been created before any bind.
	 */
	private lateinit var context: Context
	private var onItemClickListener: OnMapItemClickListener? = null

	private var courseCustomViewClickListener: View.OnClickListener? = null

	/**
	 * Compared against 1 in onBindViewHolder to choose between the lock and shop icons for courses
	 * whose status is not 1.
	 */
	private var isBuy = 0

	private var currentPosition = -1

	private var weekInfoList: List<WeekInfo> = ArrayList()
	private var levelList: List<HomeCourseLevel> = ArrayList()
	/**
	 * Flat row list holding real courses plus sentinel CourseInfo objects, so getItemCount and
	 * every position refer to this list, not to weekInfoList.
	 */
	private var courseInfoList: MutableList<CourseInfo> = ArrayList()
	private var currentId: Int = -1
	/**
	 * True when currentLevel equals the first level's id, meaning no leading -2 row exists;
	 * checkWeekPositionByPosition uses it to offset positions.
	 */
	private var isFirstLevel: Boolean = true
	// < week position , course position>
	private var currentToLearn: Pair<Int, Int> = Pair(-1, -1)

	class MapViewHolder(v: View) : RecyclerView.ViewHolder(v) {
		val weekView = v.findViewById<AutoFloatViewGroup>(R.id.weekView)
		val weekItemView = v.findViewById<View>(R.id.weekItemView)
		val coverImg: ImageView = v.findViewById(R.id.courseItemIcon)
		val courseLearnState: ImageView = v.findViewById(R.id.courseLearnState)
		val courseName: FontTextView = v.findViewById(R.id.course_name)
		val courseShop: ImageView = v.findViewById(R.id.course_lock)
		val courseLock: ImageView = v.findViewById(R.id.courseLockImg)
		val courseExp: ImageView = v.findViewById(R.id.courseExpImg)
		val courseItemGrayCover: ImageView = v.findViewById(R.id.courseItemGrayCover)
	}

	class DividerHolder(v: View) : RecyclerView.ViewHolder(v) {
		val divider = v.findViewById<ImageView>(R.id.courseDivider)
	}

	class LevelHolder(v: View) : RecyclerView.ViewHolder(v) {
		val level = v.findViewById<ImageView>(R.id.courseLevel)
	}

	/**
	 * View type 2 inflates a divider, 3 a level button, and any other value a course item.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		context = parent.context
		when (viewType) {
			2 -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.course_divider_item_layout, parent, false)
				return DividerHolder(view)
			}

			3 -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.course_level_item_layout, parent, false)
				return LevelHolder(view)
			}
			else -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.course_item_layout, parent, false)
				return MapViewHolder(view)
			}
		}
	}

	override fun getItemCount(): Int {
		return courseInfoList.size
	}

	/**
	 * Fields must be set in this order: parseWeekList reads the levelList field, and the
	 * current-course lookup scans weekInfoList.
	 */
	fun setData(weekInfo: List<WeekInfo>, currentId: Int, levelList: List<HomeCourseLevel>, currentLevel: Int) {
		FileLogger.Logger.debug("HomeMapAdapter", "weekInfo:${weekInfo.size}  currentId:$currentId")
		FileLogger.Logger.debug("HomeMapAdapter", "mWeekInfoList:${weekInfoList.size} ")
		weekInfoList = weekInfo
		this.levelList = levelList
		parseWeekList(weekInfo, currentLevel)
		this.currentId = currentId
		currentToLearn = findCurrentLearnWeekAndCoursePosition(currentId)
		notifyDataSetChanged()
	}

	fun setIsBuy(isBuy: Int) {
		FileLogger.Logger.debug("HomeMapAdapter", "isbuy = $isBuy")
		this.isBuy = isBuy
		notifyDataSetChanged()
	}

	/**
	 * Example: level ids [1,2,3], currentLevel 2, and weeks of 3 and 2 courses give [-2, c, c, c,
	 * -1, c, c, -3], eight rows.
	 */
	private fun parseWeekList(list: List<WeekInfo>, currentLevel: Int) {
		courseInfoList.clear()
		FileLogger.Logger.debug("HomeMapAdapter", "courseInfoList:${courseInfoList.size}")

		if (levelList.isNotEmpty()) {
			val a = levelList[0].id
			isFirstLevel = a == currentLevel
			FileLogger.Logger.debug("HomeMapAdapter", "first level : $a")
			// A current level above the first level's id adds a leading up-level row.
			if (currentLevel > a) {
				val q = CourseInfo() // 添加 上行 按钮
				q.id = -2
				courseInfoList.add(q)
			}
		}
		for (i in 0 until list.size) {
			//添加一个星期的
			courseInfoList.addAll(list[i].courses)
			// 添加垫片
			val q = CourseInfo()
			q.id = -1
			// The divider records the index of the week it follows.
			q.index = i
			if (i != list.size - 1) {  // 不是最后一个添加垫片
				courseInfoList.add(q)
			}
		}
		if (levelList.isNotEmpty()) {
			val a = levelList[levelList.size - 1].id
			FileLogger.Logger.debug("HomeMapAdapter", "last level : $a")
			// A current level below the last level's id adds a trailing down-level row.
			if (currentLevel < a) {
				val q = CourseInfo() // 添加 下行 按钮
				q.id = -3
				courseInfoList.add(q)
			}
		}
	}

	/**
	 * Linear scan of the flat list; returns the first matching row, or -1 when none matches.
	 */
	fun findCurrentLearnCoursePosition(courseId: Int): Int {
		FileLogger.Logger.debug("HomeMapAdapter", "findCurrentLearnCoursePosition current course id $courseId")
		for (i in 0 until courseInfoList.size) {
			if (courseInfoList[i].id == courseId) {
				FileLogger.Logger.debug("HomeMapAdapter", "find current $i")
				return i
			}
		}
		return -1
	}

	/**
	 * Searches the weeks rather than the flat list, so sentinel rows never match; returns (-1, -1)
	 * when the id is absent.
	 */
	fun findCurrentLearnWeekAndCoursePosition(courseId: Int): Pair<Int, Int> {
		FileLogger.Logger.debug("HomeMapAdapter", "findCurrentLearnWeekAndCoursePosition current course id $courseId")
		for (i in 0 until weekInfoList.size) {
			val week = weekInfoList[i]
			for (j in 0 until week.courses.size) {
				if (week.courses[j].id == courseId) {
					FileLogger.Logger.debug("HomeMapAdapter", "find current $i : $j")
					return Pair(i, j)
				}
			}
		}
		return Pair(-1, -1)
	}

	override fun getItemViewType(position: Int): Int {
		// Positions past the end of the list fall back to the divider type 2.
		return if (courseInfoList.size > position && courseInfoList[position].id != -1) {
			if (courseInfoList[position].id == -3 || courseInfoList[position].id == -2) 3 else 1
		} else {
			2
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is MapViewHolder) {
			val courseInfo = courseInfoList[position]

			holder.weekView.setPostion(position)
			holder.courseName.text = courseInfo.name
			// Names longer than six characters use a smaller text size.
			if (courseInfo.name.length > 6) {
				holder.courseName.setTextSize(9f)
			} else {
				holder.courseName.setTextSize(11f)
			}

			// The whole item and the inner weekItemView report the same click through the
			// listener.
			holder.itemView.setOnClickListener {
				val indexes = checkWeekPositionByPosition(position)
				if (indexes.size > 1) {
					onItemClickListener?.onItemClick(it, indexes[0], indexes[1], courseInfo)
				} else {
					onItemClickListener?.onItemClick(it, -1, -1, courseInfo)
				}
			}
			holder.weekItemView.setOnClickListener {
				val indexes = checkWeekPositionByPosition(position)
				if (indexes.size > 1) {
					onItemClickListener?.onItemClick(it, indexes[0], indexes[1], courseInfo)
				} else {
					onItemClickListener?.onItemClick(it, -1, -1, courseInfo)
				}
			}
			val options = RequestOptions.bitmapTransform(CircleCrop())
			// Falls back to placeholderImage when imageUrl is null or empty; every cover is
			// circle-cropped.
			Glide.with(context).asBitmap().load(if (!courseInfo.imageUrl.isNullOrEmpty())
				courseInfo.imageUrl else courseInfo.placeholderImage).apply(options).into(holder.coverImg)

			// Status 1 hides lock, shop and gray cover, and finished decides whether the finish
			// badge shows.
			if (courseInfo.status == 1) {
				holder.courseShop.visibility = View.GONE
				holder.courseLock.visibility = View.GONE
				holder.courseItemGrayCover.visibility = View.GONE
				if (courseInfo.finished == 0) {
					holder.courseLearnState.visibility = View.GONE
					holder.courseLearnState.setImageResource(R.drawable.course_learning)
				} else {
					holder.courseLearnState.visibility = View.VISIBLE
					holder.courseLearnState.setImageResource(R.drawable.course_learn_finish)
				}
			} else {

				holder.courseLearnState.visibility = View.GONE
				holder.courseItemGrayCover.visibility = View.VISIBLE
				// When isBuy is 1, a non-status-1 course shows only the lock. Otherwise
				// purchaseType 0 shows the shop icon over the gray cover, and any other
				// purchaseType shows the lock without the cover.
				if (isBuy == 1) {
					holder.courseLock.visibility = View.VISIBLE
					holder.courseItemGrayCover.visibility = View.GONE
					holder.courseShop.visibility = View.GONE
				} else {
					if (courseInfo.purchaseType == 0) {
						holder.courseShop.visibility = View.VISIBLE
						holder.courseLock.visibility = View.GONE
					} else {
						holder.courseLock.visibility = View.VISIBLE
						holder.courseShop.visibility = View.GONE
						holder.courseItemGrayCover.visibility = View.GONE
					}
				}
			}

			// The exp icon depends only on purchaseType 1, whatever the status.
			if (courseInfo.purchaseType == 1) {
				holder.courseExp.visibility = View.VISIBLE
			} else {
				holder.courseExp.visibility = View.GONE
			}

		} else if (holder is DividerHolder) {
			val item = holder.itemView
			holder.divider.setImageResource(R.drawable.course_divider)
			item.tag = Unit
		} else if (holder is LevelHolder) {
			val q = courseInfoList[position]
			if (q.id == -3) {
				holder.level.setImageResource(R.drawable.next_level)
				holder.level.setOnClickListener {
					// Passes 0 and the sentinel id as the two index arguments, so the listener can
					// tell -3 (next) from -2 (last).
					onItemClickListener?.onItemClick(it, 0, q.id, q)
				}
			} else if (q.id == -2) {
				holder.level.setImageResource(R.drawable.last_level)
				holder.level.setOnClickListener {
					onItemClickListener?.onItemClick(it, 0, q.id, q)
				}
			}
		}

	}

	/**
	 * Walks the weeks, subtracting each week's course count plus one for its divider until the
	 * remainder fits. Example, first level, weeks of 3 and 2 courses, position 4: 4 > 3, so temp
	 * becomes 4 - 3 - 1 = 0 and the week becomes 1; then 2 >= 0 returns [1, 0]. The comparison is
	 * >=, so the divider at position 3 maps to [0, 3].
	 */
	fun checkWeekPositionByPosition(position: Int): IntArray {
		var positionTemp = position
		var weekP = 0
		for (i in 0 until weekInfoList.size) {
			val info = weekInfoList[i]
			if (info.courses.size >= positionTemp) {
				// When not on the first level, row 0 is the -2 button, so one is subtracted;
				// position 1 then gives [0, 0].
				if (!isFirstLevel) {  			// 如果不是第一等级  item从-1开始
					positionTemp--
				}
				FileLogger.Logger.debug("HomeAdapter", "weekPosition : $weekP  $positionTemp")
				return intArrayOf(weekP, positionTemp)
			} else {
				FileLogger.Logger.debug("HomeAdapter", "不是这周 : $weekP  $positionTemp")
				positionTemp -= info.courses.size
				positionTemp -= 1
				weekP++
			}
		}

		// When the position lies beyond every week, returns the week count and the leftover
		// offset.
		return intArrayOf(weekP, positionTemp)
	}

	fun getCourseInfo(position: Int): CourseInfo {
		// Out-of-range positions get a new default CourseInfo instead of throwing.
		return if (position < courseInfoList.size)
			courseInfoList[position]
		else
			CourseInfo()
	}

	fun setOnItemClickListener(listener: OnMapItemClickListener) {
		onItemClickListener = listener
	}

	fun setCourseCustomViewClickListener(listener: View.OnClickListener) {
		courseCustomViewClickListener = listener
	}

	companion object

}
