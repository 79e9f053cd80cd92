/*
 * Tests vendor lookup from an OUI database file the test writes itself with a two-row oui table.
 * It covers MAC formats, missing entries, unmounted external storage, and the older file name used
 * when the current one is absent.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAccessOuiTest {
	private Context mContext;
	private DbAccessOui mDb;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mDb = new DbAccessOui(mContext);
	}

	private void writeDb(String path) {
		new File(path).getParentFile().mkdirs();
		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("CREATE TABLE oui (mac TEXT, company TEXT)");
		// The value is bound, so it is stored with two apostrophes and padding; the expected
		// result has one apostrophe and no padding.
		db.execSQL("INSERT INTO oui (mac, company) VALUES (?, ?)", new Object[] {"001A2B", " O''Neill Networks "});
		db.execSQL("INSERT INTO oui (mac, company) VALUES (?, ?)", new Object[] {"001A2C", "Other Co"});
		db.close();
	}

	@Test
	public void findsTheCompanyOfTheMacsOui() {
		writeDb(mDb.getLocalDbFullPath());
		// Colons or dashes and either case are accepted, and only the first six hex digits select
		// the row. No match, null or empty input each give an empty string.
		assertEquals("O'Neill Networks", mDb.getVendor("00:1a:2b:3c:4d:5e"));
		assertEquals("", mDb.getVendor("00-1A-2D-00-00-00"));
		assertEquals("", mDb.getVendor(null));
		assertEquals("", mDb.getVendor(""));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", mDb.getVendor("00:1a:2b:3c:4d:5e"));
	}

	@Test
	public void fallsBackToTheOlderFileAndGivesNothingWithoutOne() {
		assertEquals("", mDb.getVendor("00:1a:2b:3c:4d:5e"));
		writeDb(mDb.getLocalDbLocation() + mContext.getString(R.string.sd_db_oui_name_old));
		assertEquals("Other Co", mDb.getVendor("00:1A:2C:3c:4d:5e"));
	}
}
