/*
 * Room queries for limits, whitelist, package categories and daily usage. The LiveData methods are
 * observed, while the Sync methods return directly and block, so they run off the main thread.
 */
package phosphorus.appusage.storage;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import phosphorus.appusage.model.AppLimit;
import phosphorus.appusage.storage.model.DailyUsage;

@Dao
public interface AppDao {

    @Query("SELECT * FROM AppLimit WHERE packageName = :packageName")
    LiveData<AppLimit> getAppLimit(String packageName);

    /**
     * REPLACE makes a limit for an existing packageName overwrite the stored one, so setting and
     * editing share this call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppLimit(AppLimit limit);

    @Query("SELECT * FROM AppLimit")
    List<AppLimit> getAllAppLimitsSync();

    /**
     * Deleting a package that has no limit changes nothing.
     */
    @Query("DELETE FROM AppLimit WHERE packageName = :packageName")
    void removeAppLimit(String packageName);

    @Query("SELECT * FROM Whitelist")
    LiveData<List<Whitelist>> getWhitelistApps();

    @Query("SELECT * FROM Whitelist")
    List<Whitelist> getAllWhitelistSync();

    @Query("SELECT * FROM PackageCategory")
    LiveData<List<PackageCategory>> getAllPackageCategories();

    @Query("SELECT * FROM PackageCategory")
    List<PackageCategory> getAllPackageCategoriesSync();

    /**
     * date is midnight UTC of the local day, in ms.
     */
    @Query("SELECT * FROM DailyUsage WHERE date = :date")
    DailyUsage getDailyUsage(long date);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDailyUsage(DailyUsage dailyUsage);
}
