package com.baijiahulian.maodou.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.common_athena.repo.AuthCodeApiRepository
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.repo.PayRepo
import com.baijiahulian.maodou.data.repo.ProfileRepo
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.level.model.repo.FetchUserLevelRepo
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.maodou.viewmodel.PayViewModel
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
                    PayViewModel::class.java -> PayViewModel(PayRepo.instance) as T
                    AuthTokenViewModel::class.java -> AuthTokenViewModel(AuthCodeApiRepository.instance) as T
                    else -> throw IllegalArgumentException("No factory for ${modelClass.name}")
                }
            }
        }

        fun getFactory(): ViewModelProvider.Factory = factory
    }
}
