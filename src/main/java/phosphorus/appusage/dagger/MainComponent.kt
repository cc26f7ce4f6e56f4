package phosphorus.appusage.dagger

import android.app.Application
import dagger.Component
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import phosphorus.appusage.stats.StatisticsListViewModel
import phosphorus.appusage.storage.AppDatabase
import phosphorus.appusage.storage.repo.HistoricalUsageRepository
import phosphorus.appusage.utils.StatUtils

@Singleton
@Component(modules = [MainModule::class])
interface MainComponent {
    fun inject(viewModel: StatisticsListViewModel)
}

@Module
class MainModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideAppDatabase(): AppDatabase = AppDatabase.get(application)

    /**
     * One repository: it reads the installed apps when it is built.
     */
    @Provides
    @Singleton
    fun provideUsageRepository(appDatabase: AppDatabase): HistoricalUsageRepository = HistoricalUsageRepository(
        appDatabase, application.packageManager, StatUtils.getUsageStatsManager(application), application
    )
}
