/*
 * Base ContentProvider that wraps each subclass write in a SQLite transaction and sends change
 * notifications only after that transaction ends. Subclasses supply the open helper and the
 * insertInternal, updateInternal and deleteInternal bodies, and queue affected URIs with
 * addPendingUri. insert, update and delete open their own transaction unless applyBatch has set
 * the thread-local batch flag, in which case they join the batch's single transaction.
 * notifyChangedUris then sends each queued URI once.
 */
package com.mivorio.dev676892.app969445;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {
	/**
	 * ThreadLocal, so a batch on one thread does not make writes on other threads skip their own
	 * transaction; an unset value reads as false.
	 */
	private final ThreadLocal<Boolean> batchMode = new ThreadLocal<Boolean>();
	SQLiteOpenHelper dbHelper;
	protected SQLiteDatabase db;
	/**
	 * Created in onCreate, so addPendingUri needs onCreate to have run; as a set, a URI queued
	 * several times is notified once.
	 */
	private Set<Uri> pendingUris;

	public abstract SQLiteOpenHelper createOpenHelper(Context context);
	public abstract int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs);
	public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);
	public abstract Uri insertInternal(Uri uri, ContentValues values);

	private boolean isInBatch() {
		return (batchMode.get() != null) && batchMode.get().booleanValue();
	}

	protected final void addPendingUri(Uri uri) {
		synchronized (pendingUris) {
			pendingUris.add(uri);
		}
	}

	private void notifyChangedUris() {
		Set<Uri> clonedUris;
		// Copies and clears under the lock, then notifies outside it, so URIs added meanwhile wait
		// for the next flush.
		synchronized (pendingUris) {
			clonedUris = new HashSet<Uri>(pendingUris);
			pendingUris.clear();
		}

		ContentResolver resolver = getContext().getContentResolver();
		Iterator<Uri> i = clonedUris.iterator();
		while (i.hasNext()) {
			Uri changedUri = i.next();
			resolver.notifyChange(changedUri, null, false);
		}
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			batchMode.set(true);
			int numOperations = operations.size();
			ContentProviderResult[] opResults = new ContentProviderResult[numOperations];
			int n = 0;
			int numOps = 0;
			int numYields = 0;
			// numOps counts operations since the last yield point, including this one; the 500th
			// throws before it is applied, so 600 operations with no yield allowed fail at index
			// 499 and roll back.
			while (n < numOperations) {
				if (++numOps >= 500)
					throw new OperationApplicationException("Too many content provider operations between yield points. The maximum number of operations per yield point is 500",
							numYields);

				ContentProviderOperation operation = operations.get(n);

				Uri uri = operation.getUri();
				// The operation at index 0 never yields; a yieldable later one resets the counter
				// whether or not a yield happened, and numYields goes into the exception.
				if (n > 0 && operation.isYieldAllowed()) {
					if (db.yieldIfContendedSafely(4000L))
						++numYields;
					numOps = 0;
				}
				opResults[n] = operation.apply(this, opResults, n);

				++n;
			}
			db.setTransactionSuccessful();
			return opResults;
		} finally {
			// Runs on success and failure: the flag is cleared, the transaction commits only if
			// setTransactionSuccessful was reached, and queued URIs are notified either way.
			batchMode.set(false);
			db.endTransaction();
			notifyChangedUris();
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Returns values.length whatever insertInternal returns, ignores the batch flag, and
		// notifies only if the loop finishes without throwing.
		int numValues = values.length;
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < numValues; i++) {
				insertInternal(uri, values[i]);
				db.yieldIfContendedSafely();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChangedUris();
		return numValues;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Inside applyBatch on this thread, the write joins the open transaction, and its
		// notifications wait for the batch's finally block.
		if (isInBatch()) {
			// Already inside a transaction
			return deleteInternal(uri, selection, selectionArgs);
		}

		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int count;
		try {
			count = deleteInternal(uri, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChangedUris();
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isInBatch()) {
			// Already inside a transaction
			return insertInternal(uri, values);
		}

		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		Uri result;
		try {
			result = insertInternal(uri, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChangedUris();
		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = createOpenHelper(getContext());
		pendingUris = new HashSet<>();
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isInBatch()) {
			// Already inside a transaction
			return updateInternal(uri, values, selection, selectionArgs);
		}

		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int count;
		try {
			count = updateInternal(uri, values, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChangedUris();
		return count;
	}

}
