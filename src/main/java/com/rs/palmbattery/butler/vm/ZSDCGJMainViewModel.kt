/*
 * Runs an update check in viewModelScope and publishes the returned bean through LiveData. A
 * failed check is only logged, so only successful results ever reach the LiveData. Each request
 * creates a new remote data source, and the coroutine is cancelled when the ViewModel is cleared.
 */
package com.rs.palmbattery.butler.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateBean
import com.rs.palmbattery.butler.bean.ZSDCGJUpdateRequest
import com.rs.palmbattery.butler.bean.base.ResultData
import com.rs.palmbattery.butler.repository.datasource.ZSDCGJRemoteDataSource
import com.rs.palmbattery.butler.util.LogUtils
import kotlinx.coroutines.launch

class ZSDCGJMainViewModel : ViewModel() {

    private val update = MutableLiveData<ZSDCGJUpdateBean>()

    fun updateLiveData(): LiveData<ZSDCGJUpdateBean> = update

    fun requestUpdate(request: ZSDCGJUpdateRequest) {
        viewModelScope.launch {
            when (val result = ZSDCGJRemoteDataSource().getUpdateStatus(request)) {
                is ResultData.Success -> update.value = result.data
                is ResultData.Error -> LogUtils.e("update check failed: ${result.exception.message}")
            }
        }
    }
}
