/*
 * Stores the application context in a static field and starts Koin with a single module that
 * builds ZSDCGJMainViewModel.
 */
package com.rs.palmbattery.butler.app

import android.app.Application
import android.content.Context
import com.rs.palmbattery.butler.vm.ZSDCGJMainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class ZSDCGJMyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first; reading the lateinit context before this line throws.
        context = applicationContext
        startKoin {
            androidContext(this@ZSDCGJMyApplication)
            modules(module { viewModel { ZSDCGJMainViewModel() } })
        }
    }
}
