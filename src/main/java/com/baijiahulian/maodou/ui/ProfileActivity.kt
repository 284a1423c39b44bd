package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.baijiahulian.maodou.data.vo.UserInfoData
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.activity_profile.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

/**
 * The signed-in child's profile, behind the parental gate: nickname, age, course level and the
 * bound phone, as the server has them; from here the parent edits the baby's info or the age.
 */
class ProfileActivity : BaseMvvmActivity<ProfileViewModel>() {

    /** Asks an open profile screen to load the profile again */
    class RefreshProfileEvent

    companion object {
        const val TAG = "ProfileActivity"

        fun newIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }

    override fun getLayout(): Int = R.layout.activity_profile

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        profileBabyInfoBtn.setOnClickListenerWithEffect {
            startActivity(Intent(this, BabyInfoActivity::class.java))
        }
        profileEditAgeBtn.setOnClickListenerWithEffect {
            startActivity(Intent(this, EditAgeActivity::class.java))
        }
        profileBabyInfoBtn.requestFocus()
    }

    /**
     * Loaded each time the screen comes back, so what was edited meanwhile shows.
     */
    override fun onResume() {
        super.onResume()
        loadProfile()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onRefreshProfile(event: RefreshProfileEvent) {
        loadProfile()
    }

    private fun loadProfile() {
        mViewModel.fetchUserInfo()
                .ioToMain()
                .subscribe({
                    showProfile(it)
                }, {
                    FileLogger.debug(TAG, "fetchUserInfo error ${it.message}")
                })
                .addTo(mDisposable)
    }

    private fun showProfile(info: UserInfoData) {
        profileNickName.text = info.nickName
        profileAge.text = if (info.year > 0) getString(R.string.profile_age, age(info.year, info.month)) else getString(R.string.profile_not_set)
        profileLevel.text = if (info.levelName.isEmpty()) getString(R.string.profile_not_set) else info.levelName
        profilePhone.text = if (info.phone.isEmpty()) getString(R.string.profile_not_set) else info.phone
    }

    /** Whole years from the birth [year] and [month] (1-12, 0 for unknown) to now */
    private fun age(year: Int, month: Int): Int {
        val now = Calendar.getInstance()
        val months = (now.get(Calendar.YEAR) - year) * 12 + (now.get(Calendar.MONTH) + 1) - (if (month > 0) month else 1)
        return if (months > 0) months / 12 else 0
    }
}
