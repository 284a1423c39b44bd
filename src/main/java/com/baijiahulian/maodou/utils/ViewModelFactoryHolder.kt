/*
 * Supplies one shared ViewModelProvider.Factory that maps each supported view-model class to a
 * constructor call with the matching repo singleton. getFactory() and provideFactory() return the
 * same object. ViewModelProvider calls create only when it has no cached instance of that class
 * for the owner.
 */
package com.baijiahulian.maodou.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.repo.CardRepo
import com.baijiahulian.maodou.common_athena.repo.AuthCodeApiRepository
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.data.repo.PayRepo
import com.baijiahulian.maodou.data.repo.ProfileRepo
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModel
import com.baijiahulian.maodou.level.model.repo.FetchUserLevelRepo
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.baijiahulian.maodou.data.repo.WorksRepo
import com.baijiahulian.maodou.viewmodel.WorksViewModel

/**
 * The factory that screens hand to ViewModelProvider for view models whose constructor takes their
 * repo.
 */
class ViewModelFactoryHolder {

    companion object {
        /**
         * Made once with the companion and holds no state of its own, so every screen can share
         * it.
         */
        private val factory = object : ViewModelProvider.Factory {
            // Each cast is backed by the when match above it, because every branch builds exactly
            // the class that was asked for.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The match is on the exact class, not on subclasses, so a subclass of
                // LoginViewModel falls through to the exception. A new view model needs its own
                // branch here before any screen can obtain it through this factory.
                return when (modelClass) {
                    LoginViewModel::class.java -> LoginViewModel(LoginRepo.getInstance()) as T
                    SelectLevelViewModel::class.java -> SelectLevelViewModel(FetchUserLevelRepo.instance) as T
                    ProfileViewModel::class.java -> ProfileViewModel(ProfileRepo.instanc) as T
                    HomeCourseViewModel::class.java -> HomeCourseViewModel(HomeCourseRepo.instance) as T
                    // CourseViewModel and CourseDataViewModel are both built over the same
                    // CourseDataRepo instance, so whatever that repo holds is shared between them.
                    CourseViewModel::class.java -> CourseViewModel(CourseDataRepo.instance) as T
                    CourseDataViewModel::class.java -> CourseDataViewModel(CourseDataRepo.instance) as T
                    CardViewModel::class.java -> CardViewModel(CardRepo.instance) as T
                    WorksViewModel::class.java -> WorksViewModel(WorksRepo.instance) as T
                    PayViewModel::class.java -> PayViewModel(PayRepo.instance) as T
                    AuthTokenViewModel::class.java -> AuthTokenViewModel(AuthCodeApiRepository.instance) as T
                    RadioViewModel::class.java -> RadioViewModel(RadioRepo.instance) as T
                    else -> throw IllegalArgumentException("No factory for ${modelClass.name}")
                }
            }
        }

        fun getFactory(): ViewModelProvider.Factory = factory

        fun provideFactory(): ViewModelProvider.Factory = factory
    }
}
