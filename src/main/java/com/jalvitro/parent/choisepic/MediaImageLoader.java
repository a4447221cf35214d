/*
 * Reads picture and video entries from the MediaStore on external storage into ImageItem lists.
 * One shared instance keeps the first context and resolver it receives. It reuses a single images
 * list that every scan clears and refills, so callers always get the same list object. scanImages
 * maps image ids to thumbnail paths, then lists pictures in descending id order, skipping paths
 * that contain certain substrings. getImagesAndVideos runs that scan and then appends videos with
 * their durations and thumbnails.
 */
package com.jalvitro.parent.choisepic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaImageLoader {
    private static MediaImageLoader instance = new MediaImageLoader();
    private static Context context;
    private static ContentResolver resolver;

    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
    List<ImageItem> images = new ArrayList<ImageItem>();

    boolean loaded = false;

    private MediaImageLoader() {
    }

    /**
     * Only the first context is kept, and later calls ignore their argument; ImageGridActivity
     * passes its application context.
     */
    public static MediaImageLoader getInstance(Context context) {
        if (MediaImageLoader.context == null) {
            MediaImageLoader.context = context;
            resolver = context.getContentResolver();
        }
        return instance;
    }

    /**
     * Builds the image-id to thumbnail-path map. Ids are read as ints and turned into strings so
     * they match the string ids looked up in scanImages. If several thumbnails share an id, the
     * last one read wins.
     */
    private void loadThumbnailPaths() {
        thumbnailPaths.clear();
        String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA };
        Cursor cursor = resolver.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                null, null, null);
        // With no thumbnail rows the map stays empty, and every picture then gets a null
        // thumbnailPath.
        if (cursor != null && cursor.moveToFirst()) {
            int imageColumn = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            String imageId;
            do {
                imageId = cursor.getInt(imageColumn) + "";
                thumbnailPaths.put(imageId, cursor.getString(dataColumn));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }

    public List<ImageItem> scanImages() {
        images.clear();
        loadThumbnailPaths();
        String[] columns = { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA };
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media._ID + " desc");

        if (cursor != null && cursor.moveToFirst()) {
            final int _idColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int dataColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            ImageItem item;
            String path;
            do {
                path = cursor.getString(dataColumn);
                // continue in a do-while still evaluates moveToNext, so a skipped row does not end
                // the loop.
                if(path.contains("BaiduMap")||path.contains("cache")||path.contains("LaoShiShuo"))
                    continue;

                item = new ImageItem();
                item.filePath = path;
                // Null when the picture has no thumbnail row; BitmapCache.loadInto then falls back
                // to the full file.
                item.thumbnailPath = thumbnailPaths
                        .get(cursor.getString(_idColumn));
                images.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return images;
    }

    /**
     * The pictures of scanImages followed by the videos, each with its length and MediaStore
     * thumbnail.
     */
    public List<ImageItem> getImagesAndVideos() {
        // Refills the shared list with pictures first, so the videos below come after them, and a
        // later scanImages call drops the videos again.
        scanImages();
        HashMap<String, String> videoThumbnails = new HashMap<String, String>();
        Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA },
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Read by position in the projection: 0 is the video id and 1 is the thumbnail
                // path.
                videoThumbnails.put(cursor.getInt(0) + "", cursor.getString(1));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION },
                null, null, MediaStore.Video.Media._ID + " desc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ImageItem item = new ImageItem();
                item.isVideo = true;
                // Positions follow the projection above: 1 is the file path and 2 is the duration.
                item.filePath = cursor.getString(1);
                item.videoDuration = cursor.getInt(2);
                item.thumbnailPath = videoThumbnails.get(cursor.getString(0));
                images.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return images;
    }

}
