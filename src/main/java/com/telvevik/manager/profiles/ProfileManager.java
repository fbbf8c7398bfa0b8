/*
 * Keeps the lock profiles in a static list loaded from the app database, with a matching array of
 * their names. initialize must run first, because until then the list, the names and the database
 * are unset. It opens the database, moves profiles kept in shared preferences into it once, and
 * then loads every profile. Activating a profile writes its id and name to SafeDB and then tells
 * the worker.
 */
package com.telvevik.manager.profiles;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.telvevik.manager.App;
import com.telvevik.manager.lib.task.Initializer;
import com.telvevik.manager.lib.io.SafeDB;
import com.telvevik.manager.settings.AppDatabase;
import com.privacy.lock.aidl.IWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProfileManager {
	private static List<AppDatabase.Profile> profiles;;
	private static String[] profileNames;
	static SQLiteDatabase database;
	static boolean profileMigrated = false;

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void refreshProfileNames() {
		// The array is rebuilt in full on every call so that each name stays at the same index as
		// its profile.
		profileNames = new String[profiles.size()];
		for (int i = 0; i < profileNames.length; i++) {
			profileNames[i] = profiles.get(i).name;
		}
	}

	public static boolean isProfileMigrated() {
		return profileMigrated;
	}

	static final Initializer initializer = new Initializer() {
		@Override
		protected void onInit() {
			database = AppDatabase.getInstance(App.getContext())
					.getWritableDatabase();

			// Migration runs before loadAll so that the moved profiles appear in the loaded list.
			migrateLegacyProfiles();

			profiles = AppDatabase.Profile.loadAll(database);
			refreshProfileNames();
		}

		// Moves profiles kept in shared preferences into the database once.
		private void migrateLegacyProfiles() {
			final SharedPreferences preferences = App.getPrefs();

			if (preferences.contains("lock_profiles")
					&& !SafeDB.get().getBoolean("upgrade_profile", false)) {
				Set<String> lockProfiles = preferences.getStringSet(
						"lock_profiles", null);
				if (lockProfiles != null) {
					String activeProfileName = preferences.getString(
							"active_profile", "Default");
					List<String> lockedPackagesList = new ArrayList<String>();

					// If creating the active profile throws, the id stays 1, so the active
					// profile's packages are added to profile 1.
					long activeProfileId = 1;
					try {
						// The active profile is created with an empty list; its packages are added
						// inside the loop when its name comes up.
						activeProfileId = AppDatabase.Profile
								.createProfile(database, activeProfileName, lockedPackagesList);
						SafeDB.get().putLong("active_profile_id", activeProfileId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					for (String prname : lockProfiles) {

						// Each stored value is a list of packages separated by ';'. For example,
						// "a;b" gives [a, b], while a missing value gives a single empty string.
						Collections.addAll(lockedPackagesList,
								preferences.getString(prname, "").split(";"));
						try {
							if (prname.equals(activeProfileName)) {
								AppDatabase.Profile
										.addPackages(database, activeProfileId, lockedPackagesList);
								profileMigrated = true;
							} else {
								AppDatabase.Profile
										.createProfile(database, prname, lockedPackagesList);
							}

							preferences.edit().remove(prname).apply();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The same list is reused for every profile, so it is cleared here and the
						// next profile starts empty.
						lockedPackagesList.clear();

					}
					// The flag is set after the loop, so a later call to initialize skips this
					// branch even if some profiles threw.
					SafeDB.get().putBoolean("upgrade_profile", true).commit();
					preferences.edit().remove("lock_profiles").apply();
				}
			} else {
				// When no migration runs, an active id of 0 in SafeDB is replaced by the one in
				// preferences, which defaults to 1.
				if (SafeDB.get().getLong("active_profile_id",
						(long) 0) == 0) {
					SafeDB.get()
							.putLong("active_profile_id",
									preferences.getLong("active_profile_id",
											(long) 1)).commit();

				}

			}
		}
	};

	public static void initialize() {
		initializer.init();
	}

	public static List<AppDatabase.Profile> getProfiles() {
		return profiles;
	}

	public static void addProfile(AppDatabase.Profile profile) {
		// The profile is added only to the in-memory list, and the names are rebuilt to match it.
		profiles.add(profile);
		refreshProfileNames();
	}

	
	public static void activateProfile(AppDatabase.Profile profile, IWorker worker) {
		SafeDB.get().putLong("active_profile_id", profile.id)
				.putString("active_profile", profile.name).commit();
		// When worker is null, only the stored values change; a RemoteException from the worker is
		// logged and not thrown.
		if (worker != null) {
			try {
				worker.onProfileChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	
}
