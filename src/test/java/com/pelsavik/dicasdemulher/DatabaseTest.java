/*
 * Checks Database against a real SQLite file under Robolectric: the upgrade of a version-1 file,
 * the thirty-day read window, and the device-token store. AppTestSupport clears the Database
 * singleton before and after each test, so getInstance opens the file afresh.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestSupport {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void aVersionOneFileGainsTheWriterColumnAndKeepsItsFavourites() throws Exception {
		// Builds a version-1 file by hand under the name Database opens, with a FavoritePost table
		// that has no writer column.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("database.db"), null);
		old.execSQL("CREATE TABLE FavoritePost (Id INTEGER, Title TEXT, PublishDate TEXT, Content TEXT, MainImageUrl TEXT, Link TEXT);");
		old.execSQL("CREATE TABLE ReadPost (Id INTEGER, PublishDate TEXT);");
		old.execSQL("CREATE TABLE DeviceToken (Id INTEGER, RegId TEXT);");
		old.execSQL("INSERT INTO FavoritePost VALUES (7, 'Antigo', '2014-03-01 10:00', '<p/>', '', 'http://www.blog.example/7');");
		old.setVersion(1);
		old.close();

		BlogPost post = new BlogPost();
		post.setId(8);
		post.setTitle("Novo");
		post.setWriter("Ana Souza");
		post.setPublishDateString("05/12/2026 09:30", "dd/MM/yyyy HH:mm");
		// getInstance opens this file, so the upgrade runs before the insert that needs the writer
		// column.
		Database database = Database.getInstance(application);
		database.insertFavoritePost(post);

		// The favourite saved before the upgrade is still read back.
		assertEquals("Antigo", database.getAllFavoritePost().get(0).getTitle());
		// Found by part of its title; the writer, and the date parsed with a pattern of its own,
		// both survive the round trip.
		assertEquals("Ana Souza", database.getAllFavoritePostByTitle("Nov").get(0).getWriter());
		assertEquals("05/12/2026", database.getAllFavoritePostByTitle("Nov").get(0).getFormatPublishDate());
	}

	@Test
	public void aPostCountsAsReadForThirtyDaysFromItsFirstRead() throws Exception {
		Database database = Database.getInstance(application);
		database.addReadPostByIdentifier(1);
		assertTrue(database.wasReadRecentlyByIdentifier(1));
		assertFalse(database.wasReadRecentlyByIdentifier(2));

		ContentValues oldRead = new ContentValues();
		oldRead.put("Id", 3);
		// A read far in the past, written straight to the table so that no app code adjusts it.
		oldRead.put("PublishDate", "2000-01-01 10:00+0000");
		database.getWritableDatabase().insert("ReadPost", null, oldRead);
		// Reading again does not restart the window: the first read still counts, so post 3 is not
		// recent.
		database.addReadPostByIdentifier(3);
		assertFalse(database.wasReadRecentlyByIdentifier(3));
	}

	@Test
	public void tokensAreStoredOnceAndAllButTheLatestCountAsOld() throws Exception {
		Database database = Database.getInstance(application);
		// With no token stored the result is an empty string, not null.
		assertEquals("", database.getMostRecentToken());
		database.addDeviceToken("primeiro");
		// The duplicate is stored once, so "primeiro" appears a single time among the old tokens.
		database.addDeviceToken("primeiro");
		database.addDeviceToken("segundo");
		assertEquals("segundo", database.getMostRecentToken());
		assertEquals(Arrays.asList("primeiro"), database.getOldTokens());
		database.deleteDeviceToken("primeiro");
		assertTrue(database.getOldTokens().isEmpty());
	}
}
