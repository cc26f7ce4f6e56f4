/*
 * Serves the statistics list screen. It loads usage data for a date range in the background and
 * exposes it as LiveData wrapped in a loading, success or error Resource. It also passes
 * app-limit, whitelist and package-category reads and writes through to the app database. The
 * injected fields are filled in the constructor, so they are ready before any method runs. Reads
 * return the DAO's LiveData directly, while limit writes are handed to the disk executor.
 */
package phosphorus.appusage.stats

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import phosphorus.appusage.dagger.AppExecutors
import phosphorus.appusage.main.MainApp
import phosphorus.appusage.model.AppLimit
import phosphorus.appusage.model.Resource
import phosphorus.appusage.stats.timeRange.DateRange
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.storage.PackageCategory
import phosphorus.appusage.storage.Whitelist
import phosphorus.appusage.storage.repo.HistoricalUsageRepository

class StatisticsListViewModel(application: Application) :
    AndroidViewModel(application) {

    @Inject
    lateinit var usageRepository: HistoricalUsageRepository

    @Inject
    lateinit var appExecutors: AppExecutors

    @Inject
    lateinit var appDatabase: AppDatabase

    /**
     * Fills the lateinit fields; the application context must be MainApp, or the cast throws.
     */
    init {
        (application.applicationContext as MainApp).mainComponent.inject(this)
    }

    fun getUsage(date: DateRange, packageFilter: String? = null, categoryFilter: Int? = null): LiveData<Resource<StatisticListData>> {
        val result = MutableLiveData<Resource<StatisticListData>>()
        result.value = Resource.loading(null)
        // The repository call runs off the main thread, so results are posted rather than set, and
        // the caller sees the loading state first.
        CoroutineScope(Dispatchers.IO).launch {
            val data = usageRepository.getStatisticListData(date, packageFilter, categoryFilter)
            // Only the app list is checked, so data that has groups but no apps is still reported
            // as an error.
            if (data.usageStatsWrapperList.isNullOrEmpty()) {
                result.postValue(Resource.error("not found", null))
            } else {
                result.postValue(Resource.success(data))
            }
        }
        return result
    }

    private fun saveLimit(limit: AppLimit?) {
        appDatabase.appDao().insertAppLimit(limit)
    }

    fun setLimit(appLimit: AppLimit?) {
        appExecutors.diskIO().execute { saveLimit(appLimit)}
    }

    fun getLimit(packageName: String?): LiveData<AppLimit>{
        return appDatabase.appDao().getAppLimit(packageName)
    }

    fun getAllWhitelistApps(): LiveData<List<Whitelist>>{
        return appDatabase.appDao().whitelistApps
    }

    fun getAllPackageCategories(): LiveData<List<PackageCategory>> {
        return appDatabase.appDao().allPackageCategories
    }

     private fun deleteLimit(packageName: String?){
        appDatabase.appDao().removeAppLimit(packageName)
    }
     fun removeLimit(packageName: String?){
        appExecutors.diskIO().execute { deleteLimit(packageName) }
    }

}
