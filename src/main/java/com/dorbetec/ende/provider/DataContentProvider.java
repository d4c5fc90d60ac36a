/*
 * Exposes four SQLite tables (trackdb, finishdb, eventfinishdb and challangefinishdb) through a
 * ContentProvider, mapping each URI path to its table with a static UriMatcher. onCreate opens one
 * writable database, which query, insert, delete and update share until shutdown closes it.
 * Inserts and deletes run inside a transaction, and deletes notify observers of the URI. Update
 * handles trackdb only. For an unmatched URI, query and insert return null, and update and delete
 * return zero.
 */
package com.dorbetec.ende.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorbetec.ende.provider.helper.DataOpenHelper;
import com.dorbetec.ende.utils.AppConstant;

public class DataContentProvider extends ContentProvider {

	/**
	 * The helper opens the database; db holds the single writable connection that every method
	 * below uses.
	 */
	DataOpenHelper endeDB;
	SQLiteDatabase db;

	/**
	 * These are the match codes that cUriMatcher returns; each picks one table in the switch
	 * statements below.
	 */
	private static final int MATCH_TRACK = 101;
	private static final int FINISH_RUN = 102;
	private static final int EVENT_FINISH_RUN  = 103;
	private static final int CHALLANGE_FINISH_RUN  = 104;

	/**
	 * Built once when the class loads; paths are matched under the authority
	 * "com.dorbetec.ende.provider" only.
	 */
	private static final UriMatcher cUriMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {
		// NO_MATCH is the result for the root, so any path not registered below, such as "other",
		// gives NO_MATCH and falls through to the default branch.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.dorbetec.ende.provider", "trackdb", MATCH_TRACK);
		matcher.addURI("com.dorbetec.ende.provider", "finishdb",
				FINISH_RUN);
		matcher.addURI("com.dorbetec.ende.provider", "eventfinishdb",
				EVENT_FINISH_RUN);
		matcher.addURI("com.dorbetec.ende.provider", "challangefinishdb",
				CHALLANGE_FINISH_RUN);

		return matcher;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		endeDB = new DataOpenHelper(context);
		// The connection is opened once here and reused by every later call, so onCreate must run
		// before any query or write.
		db = endeDB.getWritableDatabase();
		return true;
	}

	@Override
	public void shutdown() {
		// Closes the shared connection and releases its reference before the base class finishes
		// its own shutdown.
		db.close();
		db.releaseReference();
		super.shutdown();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor retCursor = null;
		// A URI whose path is "finishdb" gives FINISH_RUN and queries the finishdb table.
		// Projection, selection and arguments pass through unchanged.
		switch (cUriMatcher.match(uri)) {
		case MATCH_TRACK:
			// Sort order is applied on every table: the argument is passed to the query.
			retCursor = db.query("trackdb", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case FINISH_RUN:
			retCursor = db.query("finishdb", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case EVENT_FINISH_RUN:
			retCursor = db.query("eventfinishdb", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case CHALLANGE_FINISH_RUN:
			retCursor = db.query("challangefinishdb", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		default:
			break;
		}

		// The cursor is null for an unmatched URI, so callers must check it before reading.
		return retCursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int numberOfDelete = 0;
		switch (cUriMatcher.match(uri)) {
		case MATCH_TRACK:
			// The transaction is marked successful before it ends, so the delete commits.
			// Observers of the URI are notified only after the commit.
			db.beginTransaction();
			numberOfDelete = db.delete("trackdb", selection, selectionArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			// notifyChange
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case FINISH_RUN:
			db.beginTransaction();
			numberOfDelete = db.delete("finishdb", selection, selectionArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			// notifyChange
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case EVENT_FINISH_RUN:
			db.beginTransaction();
			numberOfDelete = db.delete("eventfinishdb", selection, selectionArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			// notifyChange
			getContext().getContentResolver().notifyChange(uri, null);
			break;
			
		case CHALLANGE_FINISH_RUN:
			db.beginTransaction();
			numberOfDelete = db.delete("challangefinishdb", selection, selectionArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			// notifyChange
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		// An unknown URI still triggers a change notification but reports zero rows deleted.
		default:
			// notifyChange
			getContext().getContentResolver().notifyChange(uri, null);
			numberOfDelete = 0;
			break;
		}
		return numberOfDelete;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnUri = null;
		switch (cUriMatcher.match(uri)) {
		case MATCH_TRACK:
			db.beginTransaction();
			// The row id returned by insert is not used; the result URI is built from the row's
			// "number" value instead.
			db.insert("trackdb", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();

			// Built uri
			String location_track = values.getAsString("number");
			returnUri = AppConstant.LOCATION_CONTENT_URI.buildUpon()
					.appendPath(location_track).build();
			break;
		case FINISH_RUN:
			db.beginTransaction();
			db.insert("finishdb", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();

			// Built uri
			String location_finish = values.getAsString("number");
			returnUri = AppConstant.LOCATION_CONTENT_URI.buildUpon()
					.appendPath(location_finish).build();
			break;

		case EVENT_FINISH_RUN:
			db.beginTransaction();
			db.insert("eventfinishdb", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();

			// Built uri
			String location_eventfinish = values.getAsString("number");
			returnUri = AppConstant.LOCATION_CONTENT_URI.buildUpon()
					.appendPath(location_eventfinish).build();
			break;
		case CHALLANGE_FINISH_RUN:
			db.beginTransaction();
			db.insert("challangefinishdb", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();

			// Built uri
			String location_challangefinish = values.getAsString("number");
			returnUri = AppConstant.LOCATION_CONTENT_URI.buildUpon()
					.appendPath(location_challangefinish).build();
			break;
		default:
			break;
		}

		return returnUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateCount = 0;
		// Only trackdb rows can be updated, and without a transaction or change notification; any
		// other URI returns 0 without touching the database.
		switch (cUriMatcher.match(uri)) {
		case MATCH_TRACK:
			updateCount = db.update("trackdb", values, selection,
					selectionArgs);
			break;

		default:
			break;
		}
		return updateCount;
	}

}
