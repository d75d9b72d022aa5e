/*
 * Static helpers shared across the app: an intro cover pick, a fallback for push links, a
 * double-back-press timer, dp/px conversion, bitmap download, resize-and-crop, thumbnail rotation,
 * media path lookup, yyyy-MM-dd dates and Bundle flattening. Only the intro cover list and the
 * back-press timestamp are shared state; the other methods keep nothing between calls.
 */
package com.lanledor.discoveryexpedition.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lanledor.discoveryexpedition.R;
import com.lanledor.discoveryexpedition.activity.home.model.IntroCoverModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * <pre>
 *     ComUtilManager
 * </pre>
 */
public class ComUtilManager {
    private static final String TAG = ComUtilManager.class.getSimpleName();

    private static List<IntroCoverModel> introCoverList = new ArrayList<>();
    static {
        introCoverList.add(new IntroCoverModel(R.drawable.bg_intro_blue_stop, "#000"));
    }

    public static IntroCoverModel getIntroCoverSplash() {
        Random random = new Random();

        // nextInt(size) gives an index from 0 to size-1. With the single entry added above, every
        // call returns that entry, and an empty list would make nextInt throw.
        return introCoverList.get(random.nextInt(introCoverList.size()));
    }

    public static String getNotificationDefaultUrl(String weblink) {
        // A null link comes back as null. A non-null link shorter than 5 characters, such as
        // "abc", is replaced by the notification list page address.
        if(weblink != null && weblink.length() < 5) {

            // 알림 목록 페이지 URL
            return "https://m.shop.example/main/mall/view".replace("/main/mall/view", "/mypage/apppush/list");
        }

        return weblink;
    }

    /**
     * Shared by all callers: the time in ms of the press that opened the current three-second
     * window, or 0 before any press.
     */
    private static long backKeyPressedTime = 0;

    public static boolean isBackPressedInThreeSeconds() {
        // A press more than 3000 ms after the stored time opens a new window and returns false. A
        // press inside the window returns true and leaves the window unchanged. For example, with
        // 10000 stored, a press at 12000 gives true, and one at 14000 gives false and stores
        // 14000.
        if (System.currentTimeMillis() > backKeyPressedTime + 3000) {
            backKeyPressedTime = System.currentTimeMillis();
            return false;
        }

        return true;
    }

    /**
     * px 값을 dp 값으로 변경 얻기
     * @param pixelValue px 값
     * @return dp 값
     */
    public static int getPixelToDp(final Context context, final int pixelValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;

        // DENSITY_DEFAULT is 160, so density is the px-per-dp factor. For example, 480 dpi gives
        // 3.0, so 90 px becomes 30 dp, and the int cast drops any fraction.
        final float density = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        return (int) (pixelValue / density);
    }

    /**
     * dp 값을 px 값으로 변경 얻기
     * @param dpValue dp 값
     * @return px 값
     */
    public static int getDpToPixel(final Context context, final float dpValue) {
        float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());

        // The cast truncates rather than rounds: 10.5 dp at density 1.5 is 15.75 px and returns
        // 15.
        return (int) result;
    }

    /**
     * Url 이미지 Bitmap 생성
     */
    public static Bitmap decodeBitmapFromUrl(String strUrl) {
        Bitmap result = null;

        try {
            URL url = new URL(strUrl);
            // Any failure while opening, connecting or reading is caught and gives null.
            // decodeStream also returns null for bytes it cannot decode, and the request runs on
            // the calling thread.
            URLConnection conn = url.openConnection();
            conn.connect();

            try (InputStream is = conn.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is)) {
                result = BitmapFactory.decodeStream(bis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 이미지 리사이징 후 크롭처리 생성
     */
    public static boolean resizeAndCropImage(Bitmap image, String tempPhotoPath, int width, int height) {
        Bitmap origBitmap = image;
        int origWidth = origBitmap.getWidth();
        int origHeight = origBitmap.getHeight();

        float widthScale = (float)width / (float)origWidth;
        float heightScale = (float)height / (float)origHeight;
        Matrix matrix = new Matrix();
        Bitmap cropBitmap = null;

        // The larger scale is the one that fills the target, so the other side is cropped around
        // the centre. For example, fitting 1000x500 into 200x200 gives widthScale 0.2 and
        // heightScale 0.4. The else branch then keeps the full 500 height and takes a 500-wide
        // strip from x=250, and scaling by 0.4 gives 200x200.
        if(widthScale > heightScale) {
            matrix.postScale(widthScale, widthScale);
            cropBitmap = Bitmap.createBitmap(origBitmap, 0, (int)((origHeight - (float)height / widthScale) / 2.0F), origWidth, (int)((float)height / widthScale), matrix, true);
        } else {
            matrix.postScale(heightScale, heightScale);
            cropBitmap = Bitmap.createBitmap(origBitmap, (int)((origWidth - (float)width / heightScale) / 2.0F), 0, (int)((float)width / heightScale), origHeight, matrix, true);
        }

        File resizeFile = new File(tempPhotoPath);

        try (FileOutputStream fos = new FileOutputStream(resizeFile)) {
            cropBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            // The caller's bitmap is recycled only after a successful JPEG write at quality 50, so
            // it must not be drawn afterwards. On an IOException it stays usable and false is
            // returned.
            origBitmap.recycle();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Image File FullPath 얻기
     * @param contentUri Image File Content URI
     * @return FullPath
     */
    public static String getRealPathFromURI(final Context context, final Uri contentUri) {
        String[] proj = { MediaStore.Files.FileColumns.DATA };
        String path = null;

        // try-with-resources closes the cursor. A null cursor, or one with no rows, leaves path
        // null.
        try (Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                path =  cursor.getString(column_index);
            }
        }

        return path;
    }

    /**
     * 리소소파일명으로 리소스ID 얻기
     * @param resourceName 리소스파일명
     * @return 리소스ID
     */
    public static int getDrawableByResourceName(final Context context, final String resourceName) {
        // getIdentifier returns 0 when this package has no drawable with that name.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * Bitmap 회전처리
     * @param contentResolver Context ContentResolver
     * @param path Bitmap FullPath
     * @return 회전처리된 Bitmap
     * @throws Exception Exception 처리
     */
    public static Bitmap getThumbnail(final ContentResolver contentResolver, final String path) throws Exception  {
        // Finds the image row whose file path equals path, to get the id the thumbnail lookup
        // needs. With no match, the cursor is closed and null is returned.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=?",
                new String[] { path },
                null);

        if(cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();

            Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            try {
                ExifInterface exif = new ExifInterface(path);
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                // Only the 90, 180 and 270 orientations rotate. Any other value, mirrored ones
                // included, leaves the matrix as identity, so the copy is not rotated.
                switch(ori){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                // A failure reading the EXIF data leaves the thumbnail unrotated. If getThumbnail
                // returned null, this createBitmap call throws, the exception is caught, and null
                // is returned.
                curThumb = Bitmap.createBitmap(curThumb, 0, 0, curThumb.getWidth(),curThumb.getHeight(), matrix, true);

            }catch(Exception e){
            }
            return curThumb;
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Pattern yyyy-MM-dd format Date 문자열
     * @return yyyy-MM-dd format 현재 시간 문자열 형태 리턴
     */
    public static String getTime() {
        // Formats the current moment in the default time zone as a four-digit year, then a
        // two-digit month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return format.format(new Date());
    }

    /**
     * Pattern filterDate yyyy-MM-dd Date 객체로 문자열
     *
     * @return Date filteDate 값
     */
    public static Date stringToDate(String strDate) {
        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date nowDate = null;

        try {
            // An unparsable string prints its stack trace and returns null. Parsing is lenient by
            // default, so month 13 rolls into the next year instead of failing.
            nowDate = transFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return nowDate;
    }

    /**
     * Bundle TO Map
     *
     * @param bundle bundle object
     * @return Map<String, String> 값으로 변환
     */
    public static Map<String, String> bundleToMap(final Bundle bundle) {
        Map<String, String> map = new HashMap<>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // getString gives null for values that are not Strings, so those keys map to null.
                // A null bundle gives an empty map.
                String value = bundle.getString(key);
                map.put(key, value);
            }
        }

        return map;
    }
}
