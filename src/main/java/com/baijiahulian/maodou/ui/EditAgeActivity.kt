/*
 * Lets the user pick an age from a three-column grid and saves it. The chosen position becomes a
 * birth year and month. These are sent with fixed profile fields through
 * SelectLevelViewModel.editUserInfo. On success the returned user info is stored and the app moves
 * to the home poem screen; on failure a toast asks the user to retry.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.ui.adapter.EditAgeAdapter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.tvmaodou.R
import java.util.Calendar

class EditAgeActivity: BaseMvvmActivity<SelectLevelViewModel>() {
    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()
    override fun getLayout(): Int = R.layout.activity_edit_age
    private val adapter = EditAgeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.setOnAgeItemClickListener(object : EditAgeAdapter.OnAgeItemClickListener {
            override fun onClick(position: Int) {
                EvalLog.logWithTag(TAG, "AgeItemClick $position")
                val calendar = Calendar.getInstance()
                val year = calendar[Calendar.YEAR]
                // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the range the checks
                // below and the saved month use.
                val month = calendar[Calendar.MONTH] + 1
                // Derive the birth year and month from the selected age
                var fonal_year = year - position
                var final_month = month
                // Worked cases, current year Y. In month 3, position 5 gives Y-7 and month 10. In
                // month 10, position 5 gives Y-6 and month 10, and position 6 gives Y-6 and month
                // 8. Position 2 gives Y-3 in the current month. Positions above 6 keep Y minus
                // position.
                if (position == 5) {
                    if (month < 9) {
                        fonal_year = year - 7
                        final_month = 10
                    } else {
                        fonal_year = year - 6
                    }
                } else if (position == 6) {
                    fonal_year = year - 6
                    if (month >= 9) {
                        final_month = 8
                    }
                } else if (position <= 6) {
                    fonal_year = year - position - 1
                }
                // The uid falls back to an empty string when AuthManager has no user info.
                // Nickname, gender, firstLogin, file and userLevel are always the fixed values
                // shown, whatever the user picks.
                mViewModel.editUserInfo(
                    uid = AuthManager.getInstance().getUserInfo()?.userId ?: "",
                    nickname = "",
                    gender = 1,
                    firstLogin = 0,
                    year = fonal_year,
                    month = final_month,
                    file = null,
                    userLevel = 0
                ).ioToMain().subscribe({
                    EvalLog.logWithTag(TAG, "editUserInfo success")
                    // The new user info is stored in both AuthManager and ConfigManager before
                    // navigating, so the home screen reads the updated profile.
                    AuthManager.getInstance().setUserInfo(it.userInfo)
                    ConfigManager.getInstance().updateUserInfo(it.userInfo)
                    goHome()
                }, {
                    // The user stays on this screen and can tap an age again to retry.
                    EvalLog.logWithTag(TAG, "editUserInfo ${it.stackTraceToString()}")
                    Toast.makeText(this@EditAgeActivity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
                }, {}).addTo(mDisposable)
            }

        })
        findViewById<RecyclerView>(ResourceIds.ViewIds.editAgeRecyclerView).layoutManager =
            GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ResourceIds.ViewIds.editAgeRecyclerView).adapter = adapter
        // The call is posted so it runs after the grid has laid out. Before layout
        // findViewByPosition returns null and the let block is skipped. Once laid out, the first
        // age item gets focus.
        findViewById<RecyclerView>(ResourceIds.ViewIds.editAgeRecyclerView).post {
            findViewById<RecyclerView>(ResourceIds.ViewIds.editAgeRecyclerView).layoutManager?.findViewByPosition(0)
                ?.let {
                    it.requestFocus()
                    resetGuideFocusView(it)
                }
        }
    }

    private fun goHome() {
        EvalLog.logWithTag(TAG, "goHome")
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        // Finishing removes this screen from the back stack, so back from home does not return to
        // age selection.
        finish()
    }

    companion object {

        const val TAG = "EditAgeActivity"
    }
}
