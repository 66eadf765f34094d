/*
 * Loads the device's JPEG and PNG images from MediaStore through a platform CursorLoader, newest
 * first, and groups them into albums. loadAlbums starts the loader on the activity's
 * LoaderManager. When the cursor arrives, AlbumLoaderCallbacks builds one CategoryGroup per bucket
 * plus an "all" group holding every image, and passes the list to the listener.
 */
package com.branoro.mall.base.ui.utils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.CategoryGroup;
import com.branoro.mall.base.ui.model.NamedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {

	public static interface FolderLoadListener {
		void onAlbumsLoaded( List<CategoryGroup> categories );
	}

	/**
	 * 查询本机图片文件相册分类信息
	 *
	 * @param activity 页面上下文.
	 * @param args     传递给Loader的参数, 可以为空.
	 * @param listener 加载完成事件监听器.
	 */
	public static void loadAlbums( Activity activity, Bundle args, FolderLoadListener listener ) {
		// A fixed id means a later call from the same activity reuses the existing loader instead
		// of creating a new one.
		int loaderId = 100;
		LoaderManager loaderManager = activity.getLoaderManager();
		loaderManager.initLoader( loaderId, args, new AlbumLoaderCallbacks( activity, listener ) );
	}

	/**
	 * 相册内容加载
	 */
	private static class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		private Context context;
		private FolderLoadListener callback;

		public AlbumLoaderCallbacks( Context context, FolderLoadListener callback ) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
			// The id and args are not used; every loader is built the same way.
			return new AlbumCursorLoader( context );
		}

		@Override
		public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {
			buildAlbums( cursorLoader, cursor );
		}

		@Override
		public void onLoaderReset( Loader<Cursor> loader ) {}

		/**
		 * 加载所有相册信息
		 */
		public void buildAlbums( Loader<Cursor> cursorLoader, Cursor cursor ) {
			// A null cursor produces no callback at all.
			if ( cursor != null ) {
				CategoryGroup allCategories = new CategoryGroup( "all", context.getString( R.string.allImage ) );
				Map<String, CategoryGroup> categoryMap = new HashMap<String, CategoryGroup>();

				// Rows come sorted by date_added descending, so the first row of a bucket is its
				// newest image and becomes the album subtitle below.
				while ( cursor.moveToNext() ) {
					String folderId = cursor.getString( cursor.getColumnIndexOrThrow( "bucket_id" ) );
					String folderName = cursor.getString( cursor.getColumnIndexOrThrow( "bucket_display_name" ) );
					int imageId = cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) );
					String imagePath = cursor.getString( cursor.getColumnIndexOrThrow( "_data" ) );

					CategoryGroup category;
					if ( categoryMap.containsKey( folderId ) ) {
						category = categoryMap.get( folderId );
					} else {
						category = new CategoryGroup( folderId, folderName );
						category.setSubtitle( imagePath );
						categoryMap.put( folderId, category );
					}
					NamedItem item = new NamedItem( imageId, imagePath );
					category.addItem( item );
					// The same NamedItem object is added to both its album and the "all" group.
					allCategories.addItem( item );
				}

				List<CategoryGroup> result = new ArrayList<CategoryGroup>();
				result.add( allCategories );
				// Albums follow the "all" group in HashMap order, which is not sorted.
				for ( CategoryGroup category : categoryMap.values() ) {
					result.add( category );
				}

				// Display newest picture path
				if ( !allCategories.getItems().isEmpty() ) {
					// Item 0 is the newest image because of the sort order.
					allCategories.setSubtitle( allCategories.getItems().get( 0 ).getName() );
				}

				if ( callback != null ) {
					callback.onAlbumsLoaded( result );
				}
			}
		}
	}

	private static class AlbumCursorLoader extends CursorLoader {
		final String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"};
		final String[] mimeTypes = {"image/jpeg", "image/png"};

		public AlbumCursorLoader( Context context ) {
			super( context );
			this.setProjection( projection );
			this.setUri( MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			// projection[4] is date_added, so the sort order is "date_added DESC".
			this.setSortOrder( projection[ 4 ] + " DESC" );
			// The two placeholders take image/jpeg and image/png from mimeTypes in order.
			this.setSelection( "mime_type=?" + " or mime_type=? " );
			this.setSelectionArgs( mimeTypes );
		}
	}
}
