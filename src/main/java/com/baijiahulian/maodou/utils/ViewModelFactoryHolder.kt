package com.baijiahulian.maodou.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.CardRepo
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.repo.ProfileRepo
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModel
import com.baijiahulian.maodou.level.model.repo.FetchUserLevelRepo
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.maodou.viewmodel.ProfileViewModel

/**
 * The factory that screens hand to ViewModelProvider for view models whose constructor takes their
 * repo.
 */
class ViewModelFactoryHolder {

    companion object {
        private val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return when (modelClass) {
                    LoginViewModel::class.java -> LoginViewModel(LoginRepo.getInstance()) as T
                    SelectLevelViewModel::class.java -> SelectLevelViewModel(FetchUserLevelRepo.instance) as T
                    ProfileViewModel::class.java -> ProfileViewModel(ProfileRepo.instanc) as T
                    CardViewModel::class.java -> CardViewModel(CardRepo.instance) as T
                    RadioViewModel::class.java -> RadioViewModel(RadioRepo.instance) as T
                    else -> throw IllegalArgumentException("No factory for ${modelClass.name}")
                }
            }
        }

        fun getFactory(): ViewModelProvider.Factory = factory
    }
}
