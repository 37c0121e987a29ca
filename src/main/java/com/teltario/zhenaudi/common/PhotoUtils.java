/*
 * Provides Android photo helpers: dialogs that send the user to a gallery picker, the camera or a
 * built-in icon list, result handlers that chain those returns into a crop step, and bitmap
 * routines that scale, mask and badge images. A pick or camera result reaches a handle* method,
 * which starts a crop intent through a doCrop* method; the cropped file returns under
 * REQUEST_IMAGE_CAPTURE or REQUEST_USER_IMAGE_CAPTURE and is decoded, resized and deleted. Static
 * URI fields carry state between these calls, so each result in the chain must reach a matching
 * handler. Leaving for another app sets the keep-connection flags on MainActivity and
 * BaseActivity; a handler clears them when it returns a bitmap.
 */
package com.teltario.zhenaudi.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.MainActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.SceneListDeviceActivity;
import com.teltario.zhenaudi.dialog.JsCustomDialog;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪图片工具类
 */

public class PhotoUtils
{
    /**
     * Authority handed to FileProvider.getUriForFile on Android N and later; it has to match the
     * provider authority the app declares, or that call throws IllegalArgumentException. The
     * request dialogs repeat the same string as a literal, so both places must change together.
     */
    private static final String FILE_PROVIDER = "com.teltario.zhenaudi.fileprovider";
    /**
     * Request code under which every square or scene crop intent is started, so the cropped
     * result, not a camera shot, comes back under this value and is decoded by the handlers.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code under which the camera intent is started; the handlers treat a result with this
     * code as a fresh camera file and pass it on to the cropper.
     */
    public static final int REQUEST_IMAGE_CROP = 2;
    /**
     * Result code the icon dialogs feed straight into onActivityResult; the handlers read the
     * chosen drawable id from the DRAWABLE_KEY extra.
     */
    public static final int REQUEST_ICON = 3;
    /**
     * 选择默认图片
     */
    public static final int REQUEST_DEFAULT_ICON = 4;
    /**
     * Values 100 to 107 sit between the picker code 10 and the 1000 range, so they don't collide
     * with the codes this class routes; support Fragments also demand codes within the low 16
     * bits, which all of these meet.
     */
    public static final int REQUEST_GATEWAYDISCOVERY = 100;
    public static final int REQUEST_SIGNIN = 101;
    public static final int REQUEST_OTA = 102;
    public static final int REQUEST_SIGNIN_FROM_LOGOUT = 103;
    public static final int REQUEST_RETURN_SIGNIN = 104;
    public static final int REQUEST_ROOT = 105;
    public static final int ZI_FLOW = 106;
    public static final int ZI_FLOW_ISFINISH = 107;


    /**
     * 照片展示区域的大小
     */
    static final int PHOTO_SIZE = 213;
    /**
     * Width and height of the wide scene picture; both the scene crop intent and
     * getBitmapFromCameraData_Only_For_Scene size their output to 673x265.
     */
    static final int PHOTO_SIZE_temp_sol_w = 673;
    static final int PHOTO_SIZE_temp_sol_h = 265;

    /**
     * 選擇個人照片
     */
    public static final int USER_PHOTO_MASK = 1000;
    /**
     * In the personal-photo flow this code plays the part REQUEST_IMAGE_CAPTURE plays elsewhere:
     * doUserCropPhoto starts the cropper with it and handleReturnedUserPhoto decodes the cropped
     * file under it.
     */
    public static final int REQUEST_USER_IMAGE_CAPTURE = 1001;
    public static final int REQUEST_USER_IMAGE_CROP = 1002;
    public static final int REQUEST_USER_ICON = 1003;
    public static final int REQUEST_USER_DEFAULT_ICON = 1004;

    /**
     * Decoded once on the first makeTumbPhotoDrawable call and kept for the life of the process;
     * it is shared by every later call whatever context is passed.
     */
    public static Bitmap thumbInnerMask = null;
    /**
     * Lazily decoded capsule mask shared by all makeCapsuleDrawable calls; it stays null until the
     * first call and is never cleared here.
     */
    public static Bitmap capsuleMask = null;


    /**
     * 获取从相机返回的bitmap
     */
    public static Bitmap getBitmapFromCameraData(final Context activity, File file)
    {
        // On N and later a content URI from FileProvider is used, below N a plain file URI; either
        // way the content resolver below reads the same file.
        Uri imageCaptureUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            imageCaptureUri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
        }
        else
        {
            imageCaptureUri = Uri.fromFile(file);
        }


        Bitmap photo = null;
        try
        {
            // Any IOException while decoding the file ends the method with null, which the
            // handlers treat as no result and so leave the keep-connection flags set.
            photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageCaptureUri);
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        // With PHOTO_SIZE 213 this works out to 213 * (213 / 213.0) = 213, then (213 - 213) / 2 =
        // 0, so the scaled photo is drawn at the origin.
        float left = -(((int) (PHOTO_SIZE * (PHOTO_SIZE / (double) PHOTO_SIZE)) - PHOTO_SIZE) / 2);
        float top = 0;
        // The photo is stretched straight to 213x213 with filtering off, so a non-square input
        // loses its aspect ratio; the square crop intent is what normally makes the input square.
        Bitmap scaledbitmap = Bitmap.createScaledBitmap(photo, PHOTO_SIZE, PHOTO_SIZE, false);
        Bitmap bm = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // DENSITY_NONE keeps the canvas from rescaling the drawn bitmap by screen density, so one
        // source pixel lands on one output pixel.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(scaledbitmap, left, top, null);
        // Bitmap.createBitmap(Bitmap) hands back an immutable bitmap built from the mutable
        // drawing surface.
        return Bitmap.createBitmap(bm);
    }


    /**
     * 获取从相机返回的bitmap（场景用尺寸）
     */
    public static Bitmap getBitmapFromCameraData_Only_For_Scene(final Context activity, File file)
    {
        // Same URI choice as getBitmapFromCameraData; only the sizing that follows differs.
        Uri imageCaptureUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            imageCaptureUri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
        }
        else
        {
            imageCaptureUri = Uri.fromFile(file);
        }


        Bitmap photo = null;
        try
        {
            // A decode failure returns null, so the scene handlers get no bitmap and clear no
            // flags.
            photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageCaptureUri);
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        // Offsets are computed in int arithmetic, truncating toward zero, before becoming floats.
        // Only one of left and top is non-zero. A photo narrower than 673:265, square included,
        // takes the first branch.
        int w = photo.getWidth();
        int h = photo.getHeight();
        float left = 0;
        float top = 0;
        int sw = PHOTO_SIZE_temp_sol_w;
        int sh = PHOTO_SIZE_temp_sol_h;
        // The aspect comparison is done by cross-multiplying in long arithmetic, so large photo
        // dimensions can't overflow int and no floating division is needed.
        if ((long) w * PHOTO_SIZE_temp_sol_h < (long) h * PHOTO_SIZE_temp_sol_w)
        {
            // For a 500x2000 photo, 2000 * (673 / 500.0) = 2692, then (2692 - 265) / 2 = 1213, so
            // top = -1213 and the vertical middle of the scaled photo is kept.
            sh = (int) (h * (PHOTO_SIZE_temp_sol_w / (double) w));
            top = -((sh - PHOTO_SIZE_temp_sol_h) / 2);
        }
        else
        {
            // For a 2000x500 photo, 2000*(265/500.0) = 1060, then (1060-673)/2 = 193, so left =
            // -193.
            sw = (int) (w * (PHOTO_SIZE_temp_sol_h / (double) h));
            left = -((sw - PHOTO_SIZE_temp_sol_w) / 2);
        }
        // The photo is scaled to cover 673x265 with its aspect kept before the offset above is applied.
        Bitmap scaledbitmap = Bitmap.createScaledBitmap(photo, sw, sh, false);


        // The target is always exactly 673x265; whatever of the scaled photo falls outside it
        // after the offset is cut off.
        Bitmap bm = Bitmap.createBitmap(PHOTO_SIZE_temp_sol_w, PHOTO_SIZE_temp_sol_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(scaledbitmap, left, top, null);
        return Bitmap.createBitmap(bm);
    }

    /**
     * 按图标尺寸套用圆形遮罩
     */

    public static Bitmap makeCircleFrame(Bitmap bitmap, Context activity, HG100Define.ICON_TYPE type)
    {
        // Small, Middle and Large each map to their own circle; any other enum value falls to
        // circle_normal, and a null type throws NullPointerException at the switch.
        int frame_id = -1;
        switch (type)
        {
            case Small:
                frame_id = R.drawable.circle_small;
                break;

            case Middle:
                frame_id = R.drawable.circle_middle;
                break;

            case Large:
                frame_id = R.drawable.circle_large;
                break;

            default:
                frame_id = R.drawable.circle_normal;
                break;
        }

        // putAlphaMask decodes the frame resource and returns a bitmap the size of that frame, so
        // the output size comes from the drawable, not from the input bitmap.
        bitmap = putAlphaMask(activity, bitmap, frame_id);

        return bitmap;
    }

    /**
     * Corner at which mergeIconState places a badge: left-top, right-top, left-bottom or
     * right-bottom of the original bitmap.
     */
    static enum MERGE_ICON_STATE_POSITION
    {
        posLT, posRT, posLB, posRB;
    }

    /**
     * Only Small and Large pick their own badge; Middle and every other type share the normal-size
     * private badge, which is drawn in the left-bottom corner.
     */
    public static Bitmap mergePrivateState(Context activity, Bitmap original, HG100Define.ICON_TYPE type)
    {
        Resources res = activity.getResources();
        Drawable icon_private = null;
        if (type == HG100Define.ICON_TYPE.Small)
        {
            icon_private = res.getDrawable(R.drawable.private_icon_small);
        }
        else if (type == HG100Define.ICON_TYPE.Large)
        {
            icon_private = res.getDrawable(R.drawable.private_icon_large);
        }
        else
        {
            icon_private = res.getDrawable(R.drawable.private_icon_normal);
        }

        // The cast needs the resource to load as a BitmapDrawable; a vector or shape drawable
        // would throw ClassCastException here.
        Bitmap icon_bmp = ((BitmapDrawable) icon_private).getBitmap();

        // The badge is drawn unscaled, so it has to be no larger than the original or it is placed
        // at a negative offset and partly cut off.
        return mergeIconState(activity, original, icon_bmp, MERGE_ICON_STATE_POSITION.posLB);
    }

    /**
     * Picks the offline badge by icon size, Middle falling to the normal one, and draws it in the
     * right-bottom corner through the three-argument mergeIconState.
     */
    public static Bitmap mergeOfflineState(Context activity, Bitmap original, HG100Define.ICON_TYPE type)
    {
        Resources res = activity.getResources();
        Drawable icon_offline = null;
        if (type == HG100Define.ICON_TYPE.Small)
        {
            icon_offline = res.getDrawable(R.drawable.offline_icon_small);
        }
        else if (type == HG100Define.ICON_TYPE.Large)
        {
            icon_offline = res.getDrawable(R.drawable.offline_icon_large);
        }
        else
        {
            icon_offline = res.getDrawable(R.drawable.offline_icon_normal);
        }

        Bitmap icon_bmp = ((BitmapDrawable) icon_offline).getBitmap();

        return mergeIconState(activity, original, icon_bmp);
    }

    /**
     * Works like mergeOfflineState with the low-battery badges, again in the right-bottom corner.
     */
    public static Bitmap mergeBatteryState(Context activity, Bitmap original, HG100Define.ICON_TYPE type)
    {
        Resources res = activity.getResources();
        Drawable icon_battery = null;
        if (type == HG100Define.ICON_TYPE.Small)
        {
            icon_battery = res.getDrawable(R.drawable.low_battery_icon_small);
        }
        else if (type == HG100Define.ICON_TYPE.Large)
        {
            icon_battery = res.getDrawable(R.drawable.low_battery_icon_large);
        }
        else
        {
            icon_battery = res.getDrawable(R.drawable.low_battery_icon_normal);
        }

        Bitmap icon_bmp = ((BitmapDrawable) icon_battery).getBitmap();

        return mergeIconState(activity, original, icon_bmp);
    }


    /**
     * Draws icon onto a mutable ARGB_8888 copy of original at the chosen corner and returns that
     * copy; original itself is left untouched.
     */
    public static Bitmap mergeIconState(Context activity, Bitmap original, Bitmap icon, MERGE_ICON_STATE_POSITION pos)
    {
        Bitmap mutableBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        // Prepare Offset-Coordinates
        Canvas canvas = new Canvas(mutableBitmap);
        int offset_x = 0;
        int offset_y = 0;
        switch (pos)
        {
            case posLT:
                offset_x = 0;
                offset_y = 0;
                break;

            case posLB:
                offset_x = 0;
                // If the icon is taller than original, original height minus icon height is
                // negative and the badge's top edge is clipped away.
                offset_y = original.getHeight() - icon.getHeight();
                break;

            case posRT:
                offset_x = original.getWidth() - icon.getWidth();
                offset_y = 0;
                break;

            case posRB:
                offset_x = original.getWidth() - icon.getWidth();
                offset_y = original.getHeight() - icon.getHeight();
                break;
        }

        canvas.drawBitmap(icon, offset_x, offset_y, null);

        return mutableBitmap;
    }

    /**
     * Places the icon so that only part of it overlaps original's bottom-right corner; the rest
     * falls beyond the edges and is not drawn.
     */
    public static Bitmap mergeIconState_MS(Context activity, Bitmap original, Bitmap icon)
    {
        Bitmap mutableBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        // Prepare Offset-Coordinates
        Canvas canvas = new Canvas(mutableBitmap);
        int offset_x = 0;
        int offset_y = 0;

        int temp_x = icon.getWidth();
        int temp_y = icon.getHeight();

        // Integer division runs first: for a 40x30 icon gap_x = 4 * 7 = 28 and gap_y = 3 * 8 = 24,
        // so on a 100x100 original the icon is drawn at (72, 76) and its last 12 columns and 6
        // rows fall outside.
        int gap_x = (temp_x / 10) * 7;
        int gap_y = (temp_y / 10) * 8;


        offset_x = original.getWidth() - gap_x;
        offset_y = original.getHeight() - gap_y;

        canvas.drawBitmap(icon, offset_x, offset_y, null);

        return mutableBitmap;
    }

    /**
     * Right-bottom placement without a position argument; the results match mergeIconState with
     * posRB.
     */
    public static Bitmap mergeIconState(Context activity, Bitmap original, Bitmap icon)
    {
        Bitmap mutableBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        // Prepare Offset-Coordinates
        Canvas canvas = new Canvas(mutableBitmap);
        int offset_x = 0;
        int offset_y = 0;
        // Right-Bottom
        offset_x = original.getWidth() - icon.getWidth();
        // Subtracting icon size aligns the icon's bottom-right corner with original's, so a
        // 100x100 original and a 30x20 icon give offsets (70, 80).
        offset_y = original.getHeight() - icon.getHeight();

        canvas.drawBitmap(icon, offset_x, offset_y, null);

        return mutableBitmap;
    }

    /**
     * Scales original to a size x size square with filtering off, stretching any non-square input,
     * and wraps it with the context's resources so density is taken from them.
     */
    public static BitmapDrawable makePhotoDrawable(Bitmap original, int size, Context activity)
    {
        Bitmap bitmap = Bitmap.createScaledBitmap(original, size, size, false);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        return drawable;
    }


    /**
     * Produces a solid-colour block the size of the capsule mask with the mask drawn on top using
     * normal blending, so the mask's transparent pixels let the colour through.
     */
    public static Drawable makeCapsuleDrawable(Context activity, int color)
    {
        // The mask is decoded only on the first call and reused afterwards.
        if (capsuleMask == null)
        {
            capsuleMask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.capsule_mask);
        }

        Bitmap resbmp = Bitmap.createBitmap(capsuleMask.getWidth(), capsuleMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resCans = new Canvas(resbmp);
        resCans.setDensity(Bitmap.DENSITY_NONE);
        Paint paint = new Paint();
        Rect relativeBounds = new Rect(0, 0, resbmp.getWidth(), resbmp.getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The whole bitmap is filled with the requested colour before the mask goes over it;
        // reversing the two draws would hide the mask under the fill.
        resCans.drawRect(relativeBounds, paint);

        // The same paint is reused, so its colour's alpha also applies when the mask is drawn.
        resCans.drawBitmap(capsuleMask, 0, 0, paint);

        return new BitmapDrawable(activity.getResources(), resbmp);
    }


    /**
     * 加载到所有场景和设备中的缩略框
     */
    public static Drawable makeTumbPhotoDrawable(Context activity, Bitmap image)
    {
        // The thumbnail mask is decoded only the first time and then kept in the static field.
        if (thumbInnerMask == null)
        {
            thumbInnerMask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thumb_inner);
        }
        // The result has the mask's size; the image is drawn at the origin unscaled, so it should
        // already match the mask's dimensions.
        Bitmap bitmap = putAlphaMask3(image, thumbInnerMask);
        return new BitmapDrawable(activity.getResources(), bitmap);
    }


    /**
     * 在照片上叠加胶囊形遮罩
     */
    public static Drawable makeCapsulePhotoDrawable(Context activity, Bitmap image)
    {

        // This mask is decoded anew on every call, unlike the two cached masks above.
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.capsule_photo_mask);
        Paint xferPaint = new Paint();
        Rect relativeBounds = new Rect(0, 0, image.getWidth(), image.getHeight());


        // Drawing happens on a mutable ARGB_8888 copy, so the caller's image keeps its pixels.
        Bitmap resbmp = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas resCans_photo = new Canvas(resbmp);
        // The mask is drawn with a default paint, meaning source-over blending: it overlays the
        // photo rather than cutting its alpha.
        resCans_photo.drawBitmap(mask, 0, 0, xferPaint);

        return new BitmapDrawable(activity.getResources(), resbmp);
    }


    /**
     * Clips content to the alpha of the drawable resource maskid and returns a new bitmap sized
     * like that mask; content is drawn at the origin without scaling, so anything past the mask's
     * bounds is dropped.
     */
    public static Bitmap putAlphaMask(Context activity, Bitmap content, int maskid)
    {
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), maskid);

        // The output starts as a fresh ARGB_8888 bitmap of the mask's size, which is what lets
        // parts outside the mask stay transparent.
        Bitmap resbmp = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resCans = new Canvas(resbmp);

        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already on the canvas and multiplies their alpha by the alpha of
        // what is drawn next, so the mask acts as a stencil.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Content has to go down first; drawing the mask first would leave nothing on the canvas
        // for DST_IN to keep.
        resCans.drawBitmap(content, 0, 0, null);
        // Where the mask is opaque the content stays, where it is transparent the content is
        // erased, and partial alpha fades it in between.
        resCans.drawBitmap(mask, 0, 0, xferPaint);
        // The paint is local, so clearing its xfermode has no effect outside this method.
        xferPaint.setXfermode(null);

        return resbmp;
    }


    /**
     * 以遮罩的 alpha 裁切图片
     */
    public static Bitmap putAlphaMask3(Bitmap content, Bitmap mask)
    {
        // Same DST_IN stencil as putAlphaMask, but takes an already decoded mask bitmap so callers
        // can reuse a cached one.
        Bitmap resbmp = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resCans = new Canvas(resbmp);

        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        resCans.drawBitmap(content, 0, 0, null);
        resCans.drawBitmap(mask, 0, 0, xferPaint);
        xferPaint.setXfermode(null);

        return resbmp;
    }


    /**
     * 照片的临时存储地址
     */
    static Uri mImageCaptureUri;

    /**
     * Holds mImageCaptureUri as it was before a crop started, so a failed crop launch can put the
     * old value back.
     */
    static Uri mImageCaptureUriSave;

    /**
     * 返回一个照片的临时存储地址<br>
     * /sdcard/image_capture_xxxxx.jpg
     */
    public static Uri getImageCaptureUri()
    {
        // Each call builds a new file URI in the external storage root named with the current
        // milliseconds and also overwrites mImageCaptureUri, which is what remove_temp_file later
        // deletes; it is a file URI on all SDK levels.
        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image_capture_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        return mImageCaptureUri;
    }

    /**
     * The handlers set this to the source image just before a crop; a successful crop launch
     * replaces it with the crop output file, while a failed one restores it.
     */
    public static void setImageCaptureUri(Uri value)
    {
        mImageCaptureUri = value;
    }

    /**
     * 输出裁剪后的照片的临时的uri
     */
    private static Uri mPhotoOutputUri;

    /**
     * 输入裁剪后的照片的临时的uri
     */
    private static Uri mPhotoUri;

    /**
     * 裁剪照片
     */
    public static void doCropPhoto(Activity activity, Uri intentData)
    {
        // Any exception, including no app handling the crop action, is logged and shown briefly.
        // The caller then gets no result; mImageCaptureUri and the keep-connection flags are restored.
        try
        {
            // 启动裁剪程序
            Log.d(TAG, "doCropPhoto(Activity activity, Uri uri) uri = " + intentData);
            // The save has to come before getImageCaptureUri below, because that call replaces
            // mImageCaptureUri with the crop output file.
            mImageCaptureUriSave = mImageCaptureUri;
            // Implicit crop action; if no installed app handles it, startActivityForResult throws
            // and the catch block below runs.
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The source URI may be a content URI from FileProvider or the gallery, so read
            // permission is granted to the cropper along with the data.
            intent.setDataAndType(intentData, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Output is fixed at PHOTO_SIZE square with a 1:1 aspect, which is why
            // getBitmapFromCameraData can stretch it to 213x213 without visible distortion.
            intent.putExtra("outputX", PHOTO_SIZE);
            intent.putExtra("outputY", PHOTO_SIZE);
            intent.putExtra("return-data", false);
            // The cropper is told to write its file here, and the same URI is read back from
            // mPhotoOutputUri when the result returns under REQUEST_IMAGE_CAPTURE.
            mPhotoOutputUri = getImageCaptureUri();
            intent.putExtra("output", mPhotoOutputUri);
            // Set before leaving for the external cropper. The handlers clear it only when a
            // bitmap comes back, and the catch below clears it if the cropper cannot start.
            MainActivity.setForceKeepTUTKConnection(true);
            BaseActivity.setForceKeepTUTKConnection(true);
            // The result arrives in the activity's onActivityResult with REQUEST_IMAGE_CAPTURE,
            // where a handler decodes the cropped file.
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e)
        {
            Log.e(TAG, "doCropPhoto failed", e);
            // Restores the URI that was current before the launch attempt, undoing the replacement
            // made by getImageCaptureUri.
            mImageCaptureUri = mImageCaptureUriSave;
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
            Toast.makeText(activity, "Unable to crop photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 裁剪照片
     */
    public static void doUserCropPhoto(Activity activity, Uri intentData)
    {
        // Same square crop launch as doCropPhoto(Activity, Uri), except the result comes back
        // under REQUEST_USER_IMAGE_CAPTURE for handleReturnedUserPhoto; a launch failure is caught
        // and reported the same way.
        try
        {
            mImageCaptureUriSave = mImageCaptureUri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(intentData, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", PHOTO_SIZE);
            intent.putExtra("outputY", PHOTO_SIZE);
            intent.putExtra("return-data", false);
            mPhotoOutputUri = getImageCaptureUri();
            intent.putExtra("output", mPhotoOutputUri);

            MainActivity.setForceKeepTUTKConnection(true);
            BaseActivity.setForceKeepTUTKConnection(true);

            // Only handleReturnedUserPhoto decodes REQUEST_USER_IMAGE_CAPTURE, so the activity has
            // to route user-photo results there.
            activity.startActivityForResult(intent, REQUEST_USER_IMAGE_CAPTURE);
        } catch (Exception e)
        {
            Log.e(TAG, "doUserCropPhoto failed", e);
            mImageCaptureUri = mImageCaptureUriSave;
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
            Toast.makeText(activity, "Unable to crop photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fragment variant of the square crop launch; starting from the fragment delivers the result
     * to the fragment's onActivityResult.
     */
    public static void doCropPhoto(Fragment fragment, Uri intentData)
    {
        try
        {
            // 启动裁剪程序
            Log.d(TAG, "doCropPhoto(Fragment fragment, Uri uri) uri = " + intentData);
            mImageCaptureUriSave = mImageCaptureUri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(intentData, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", PHOTO_SIZE);
            intent.putExtra("outputY", PHOTO_SIZE);
            intent.putExtra("return-data", false);
            mPhotoOutputUri = getImageCaptureUri();
            intent.putExtra("output", mPhotoOutputUri);
            MainActivity.setForceKeepTUTKConnection(true);
            BaseActivity.setForceKeepTUTKConnection(true);
            // The fragment, not its activity, receives the crop result under
            // REQUEST_IMAGE_CAPTURE.
            fragment.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e)
        {
            Log.e(TAG, "doCropPhoto failed", e);
            mImageCaptureUri = mImageCaptureUriSave;
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
            Toast.makeText(fragment.getActivity(), "Unable to crop photo", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Log tag shared by every Log call in the class; as a static final constant it is usable above
     * its declaration.
     */
    private static final String TAG = "PhotoUtils";

    /**
     * Deletes the file named by mImageCaptureUri only when its path contains image_capture_, which
     * matches files made by getImageCaptureUri; gallery URIs and the camera's image.jpg are left
     * in place.
     */
    public static void remove_temp_file()
    {
        if (mImageCaptureUri != null)
        {
            // A path without the marker leaves both the file and mImageCaptureUri unchanged.
            if (mImageCaptureUri.getPath().contains("image_capture_"))
            {
                //remove file
                File f = new File(mImageCaptureUri.getPath());
                if (f.exists())
                    f.delete();
                // Cleared after deletion so a second call does nothing.
                mImageCaptureUri = null;
            }
        }
    }


    /**
     * Gallery pick code for the personal-photo flow; handleReturnedUserPhoto sends its result to
     * doUserCropPhoto.
     */
    public static final int USER_IMAGE_PICKER_SELECT = 1010;


    /**
     * Gallery pick code for the other flows; its result is handed to the cropper by the handlers.
     */
    public static final int IMAGE_PICKER_SELECT = 10;

    /**
     * Convenience overload with no listener, so Cancel just closes the dialog.
     */
    public static void requestPhoto(final Fragment fragment)
    {
        requestPhoto(fragment, null);
    }

    /**
     * 选择/照相
     */
    public static void requestPhotoWithDefaultIcon(final Fragment fragment)
    {
        // Overload without a cancel listener.
        requestPhotoWithDefaultIcon(fragment, null);
    }

    public static void requestPhotoWithPlaceIcon(final Fragment fragment)
    {
        // Overload without a cancel listener.
        requestPhotoWithPlaceIcon(fragment, null);
    }

    public static void requestPhotoWithSceneIcon(final Fragment fragment)
    {
        // Overload without a cancel listener.
        requestPhotoWithSceneIcon(fragment, null);
    }

    public static void requestPhotoWithSceneIconNew(final Activity activity)
    {
        // Overload without a cancel listener.
        requestPhotoWithSceneIconNew(activity, null);
    }

    /**
     * select a photo from gallery or camera
     */
    public static void requestPhoto(final Fragment fragment, final DialogInterface.OnClickListener listener)
    {
        // Shows a two-item chooser whose click handler starts either the gallery picker or the
        // camera; the results arrive in the fragment's onActivityResult.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(fragment.getActivity());

        alertBuilder_photo.setTitle(fragment.getString(R.string.take_picture_from));
        // The caller's listener runs only for Cancel; item clicks go to the inner listener below.
        alertBuilder_photo.setNegativeButton(fragment.getString(R.string.Cancel), listener);

        String[] strs = new String[2];
        strs[0] = fragment.getString(R.string.Gallery);
        strs[1] = fragment.getString(R.string.Camera);
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Index 0 is Gallery, anything else is Camera, since the list holds exactly two
                // entries.
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    // The picker returns the chosen image URI as the result's data, which the
                    // handlers pass to the cropper.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(fragment.getContext().getExternalCacheDir(), "image.jpg");

                    try
                    {
                        // Any leftover image.jpg from an earlier shot is deleted and a fresh empty
                        // file is made, so the camera writes into a clean file; an IOException is
                        // only printed and the camera still starts.
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // On N and later a FileProvider content URI is handed to the camera app; the
                    // stored mPhotoUri is what the crop step later reads from.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(fragment.getContext(), "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }

                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size picture into mPhotoUri instead of returning
                    // a thumbnail in the result.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    // The camera result comes back under REQUEST_IMAGE_CROP, which the handlers
                    // answer by starting the cropper on mPhotoUri.
                    fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
            }
        });

        alertBuilder_photo.show();
    }

    /**
     * select a photo from gallery or camera, or the default icon
     */
    public static void requestPhotoWithDefaultIcon(final Fragment fragment, final DialogInterface.OnClickListener listener)
    {
        // Three-item chooser: Gallery and Camera behave as in requestPhoto, and the third item
        // reports a default icon at once without leaving the app.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(fragment.getActivity());

        alertBuilder_photo.setTitle(fragment.getString(R.string.take_picture_from));
        alertBuilder_photo.setNegativeButton(fragment.getString(R.string.Cancel), listener);

        String[] strs = new String[3];
        strs[0] = fragment.getString(R.string.Gallery);
        strs[1] = fragment.getString(R.string.Camera);
        strs[2] = fragment.getString(R.string.DefaultIcon);
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Index 0 Gallery, 1 Camera, 2 DefaultIcon; each branch matches one entry of strs.
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else if (arg1 == 1)
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(fragment.getContext().getExternalCacheDir(), "image.jpg");

                    try
                    {
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(fragment.getContext(), "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }

                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
                else
                {
                    // if select default icon
                    Intent callBackIntent = new Intent(fragment.getActivity(), fragment.getClass());
                    // The intent only carries the extra and is never started; DEFAULT_ICON_KEY 0
                    // becomes ReturnedPhotoInfo.PhotoId in handleReturnedPhotoWithDefaultIcon.
                    callBackIntent.putExtra("DEFAULT_ICON_KEY", 0);
                    // display icon
                    fragment.onActivityResult(REQUEST_DEFAULT_ICON, Activity.RESULT_OK, callBackIntent);
                }
            }
        });
        alertBuilder_photo.show();
    }

    /**
     * select a photo from gallery or camera, or a place icon
     */
    public static void requestPhotoWithPlaceIcon(final Fragment fragment, final DialogInterface.OnClickListener listener)
    {
        // Three-item chooser whose third item opens a second dialog listing six room icons;
        // choosing one feeds a drawable id back through onActivityResult.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(fragment.getActivity());

        alertBuilder_photo.setTitle(fragment.getString(R.string.take_picture_from));
        alertBuilder_photo.setNegativeButton(fragment.getString(R.string.Cancel), listener);

        String[] strs = new String[3];
        strs[0] = fragment.getString(R.string.Gallery);
        strs[1] = fragment.getString(R.string.Camera);
        strs[2] = fragment.getString(R.string.Icon);
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else if (arg1 == 1)
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(fragment.getContext().getExternalCacheDir(), "image.jpg");

                    try
                    {
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(fragment.getContext(), "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }

                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
                else
                {
                    // The second dialog is built when the item is tapped, so the room list exists
                    // only for that click.
                    JsCustomDialog.Builder theAlert = new JsCustomDialog.Builder(fragment.getActivity());
                    theAlert.setTitle(fragment.getString(R.string.ChangePlaceIcon));
                    // The names in strs, the small icons in imgs and the big icons in
                    // bigIconResIds are parallel arrays: position i of each is the same room, and
                    // all three must keep the same length and order.
                    String[] strs = {fragment.getString(R.string.DefaultRoom),
                            fragment.getString(R.string.living_room),
                            fragment.getString(R.string.dining_room),
                            fragment.getString(R.string.StudyRoom),
                            fragment.getString(R.string.BathRoom),
                            fragment.getString(R.string.kitchen)};
                    int[] imgs = {R.drawable.default_place_small, R.drawable.living_room_small,
                            R.drawable.dining_room_small, R.drawable.study_room_small,
                            R.drawable.bathroom_small, R.drawable.kitchen_small};
                    // Passes 0 as the initially checked index, so the default room is selected if
                    // the user presses OK without choosing.
                    theAlert.setSingleChoiceItems(strs, 0, null);
                    theAlert.setItems(strs, imgs, null);
                    theAlert.setNegativeButton(R.string.Cancel, null);
                    // Final so the OK listener can read it; the checked list position indexes
                    // straight into it.
                    final int[] bigIconResIds = {R.drawable.default_place_big, R.drawable.living_room_big,
                            R.drawable.dining_room_big, R.drawable.study_room_big,
                            R.drawable.bathroom_big, R.drawable.kitchen_big};
                    theAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ListView lw = ((JsCustomDialog) dialog).getListView();
                                    // The checked position from the dialog's ListView is the array
                                    // index used on the next lines.
                                    int selected = lw.getCheckedItemPosition();

                                    Intent callBackIntent = new Intent(fragment.getActivity(), fragment.getClass());
                                    // The big-icon id travels in the DRAWABLE_KEY extra; the
                                    // handlers decode it with circle_normal as the fallback if the
                                    // extra is missing.
                                    callBackIntent.putExtra("DRAWABLE_KEY", bigIconResIds[selected]);
                                    // Calls the fragment's onActivityResult directly with
                                    // REQUEST_ICON and RESULT_OK, so the same handler path as a
                                    // real activity result is used.
                                    fragment.onActivityResult(REQUEST_ICON, Activity.RESULT_OK, callBackIntent);
                                }
                            }
                    );
                    theAlert.show();
                }
            }
        });
        alertBuilder_photo.show();
    }


    /**
     * select a photo from gallery or camera, or a scene icon
     */
    private static void requestPhotoWithSceneIcon(final Fragment fragment, final DialogInterface.OnClickListener listener)
    {
        // Same shape as requestPhotoWithPlaceIcon, with six scene icons in the second dialog
        // instead of rooms.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(fragment.getActivity());

        alertBuilder_photo.setTitle(fragment.getString(R.string.take_picture_from));
        alertBuilder_photo.setNegativeButton(fragment.getString(R.string.Cancel), listener);

        String[] strs = new String[3];
        strs[0] = fragment.getString(R.string.Gallery);
        strs[1] = fragment.getString(R.string.Camera);
        strs[2] = fragment.getString(R.string.Icon);
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    fragment.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else if (arg1 == 1)
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(fragment.getContext().getExternalCacheDir(), "image.jpg");

                    try
                    {
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(fragment.getContext(), "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }


                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
                else
                {
                    JsCustomDialog.Builder theAlert = new JsCustomDialog.Builder(fragment.getActivity());
                    theAlert.setTitle(fragment.getString(R.string.ChangeSceneIcon));
                    // Scene names, small icons and big icons are parallel arrays of six, matched
                    // by index.
                    String[] strs = {fragment.getString(R.string.SceneDefault),
                            fragment.getString(R.string.Media),
                            fragment.getString(R.string.LeaveHome),
                            fragment.getString(R.string.ComeHome),
                            fragment.getString(R.string.Morning),
                            fragment.getString(R.string.Night)};
                    int[] imgs = {R.drawable.scene_default_small, R.drawable.media_small,
                            R.drawable.leave_home_small, R.drawable.come_home_small,
                            R.drawable.morning_small, R.drawable.night_small};
                    theAlert.setSingleChoiceItems(strs, 0, null);
                    theAlert.setItems(strs, imgs, null);
                    theAlert.setNegativeButton(R.string.Cancel, null);
                    final int[] bigIconResIds = {R.drawable.scene_default, R.drawable.media,
                            R.drawable.leave_home, R.drawable.come_home,
                            R.drawable.morning, R.drawable.night};
                    theAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ListView lw = ((JsCustomDialog) dialog).getListView();
                                    int selected = lw.getCheckedItemPosition();

                                    Intent callBackIntent = new Intent(fragment.getActivity(), fragment.getClass());
                                    callBackIntent.putExtra("DRAWABLE_KEY", bigIconResIds[selected]);
                                    // The selected big scene icon goes to the fragment as a
                                    // REQUEST_ICON result.
                                    fragment.onActivityResult(REQUEST_ICON, Activity.RESULT_OK, callBackIntent);
                                }
                            }
                    );
                    theAlert.show();
                }
            }
        });
        alertBuilder_photo.show();
    }

    private static void requestPhotoWithSceneIconNew(final Activity activity, final DialogInterface.OnClickListener listener)
    {
        // Activity counterpart of requestPhotoWithSceneIcon; gallery and camera results go to the
        // activity's onActivityResult.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(activity);

        alertBuilder_photo.setTitle(activity.getString(R.string.take_picture_from));
        alertBuilder_photo.setNegativeButton(activity.getString(R.string.Cancel), listener);

        String[] strs = new String[3];
        strs[0] = activity.getString(R.string.Gallery);
        strs[1] = activity.getString(R.string.Camera);
        strs[2] = activity.getString(R.string.Icon);
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The picker result returns to the activity under IMAGE_PICKER_SELECT, which
                    // handleReturnedPhoto_temp_solNew sends to the scene cropper.
                    activity.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else if (arg1 == 1)
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(activity.getExternalCacheDir(), "image.jpg");

                    try
                    {
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(activity, "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }

                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
                else
                {
                    JsCustomDialog.Builder theAlert = new JsCustomDialog.Builder(activity);
                    theAlert.setTitle(activity.getString(R.string.ChangeSceneIcon));
                    String[] strs = {activity.getString(R.string.SceneDefault),
                            activity.getString(R.string.Media),
                            activity.getString(R.string.LeaveHome),
                            activity.getString(R.string.ComeHome),
                            activity.getString(R.string.Morning),
                            activity.getString(R.string.Night)};
                    int[] imgs = {R.drawable.scene_default_small, R.drawable.media_small,
                            R.drawable.leave_home_small, R.drawable.come_home_small,
                            R.drawable.morning_small, R.drawable.night_small};
                    theAlert.setSingleChoiceItems(strs, 0, null);
                    theAlert.setItems(strs, imgs, null);
                    theAlert.setNegativeButton(R.string.Cancel, null);
                    // Parallel to strs and imgs by index, as in the fragment version.
                    final int[] bigIconResIds = {R.drawable.scene_default, R.drawable.media,
                            R.drawable.leave_home, R.drawable.come_home,
                            R.drawable.morning, R.drawable.night};
                    theAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ListView lw = ((JsCustomDialog) dialog).getListView();
                                    int selected = lw.getCheckedItemPosition();

                                    // The intent only carries the DRAWABLE_KEY extra and is never
                                    // started.
                                    Intent callBackIntent = new Intent(activity, activity.getClass());
                                    callBackIntent.putExtra("DRAWABLE_KEY", bigIconResIds[selected]);
                                    // Only a SceneListDeviceActivity receives the icon result; for
                                    // any other activity type, pressing OK closes the dialog
                                    // without effect.
                                    if (activity instanceof SceneListDeviceActivity)
                                    {
                                        ((SceneListDeviceActivity) activity).onActivityResult(REQUEST_ICON, Activity.RESULT_OK, callBackIntent);
                                    }
                                }
                            }
                    );
                    theAlert.show();
                }
            }
        });

        alertBuilder_photo.show();
    }

    /**
     * Result of handleReturnedPhotoWithDefaultIcon: bitmap is set for a cropped photo or a chosen
     * icon, PhotoId for the default-icon choice, and both keep their initial values when neither
     * happened.
     */
    public static class ReturnedPhotoInfo
    {
        public Bitmap bitmap = null;
        /**
         * -1 means no default icon was chosen; the default-icon path sets it to the extra, which
         * is 0 as sent by requestPhotoWithDefaultIcon.
         */
        public int PhotoId = -1;
    }

    /**
     * Routes a fragment's activity result by request code: crop and picker results start a crop,
     * returning an empty info; the crop result and icon choices fill info.bitmap; the default-icon
     * choice fills info.PhotoId.
     */
    public static ReturnedPhotoInfo handleReturnedPhotoWithDefaultIcon(Fragment fragment, int requestCode, int resultCode, Intent callBackIntent)
    {
        ReturnedPhotoInfo info = new ReturnedPhotoInfo();
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                // Both a successful result and a known output URI are needed; a cancelled crop
                // gets no bitmap but the temporary file is still removed below.
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {

                    // mPhotoOutputUri is a file URI from getImageCaptureUri, so its path is a real
                    // filesystem path that File can check.
                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        // A decode failure leaves info.bitmap null and the keep-connection flags
                        // stay set.
                        info.bitmap = getBitmapFromCameraData(fragment.getContext(), mCurrentPhotoFile);
                    }
                }
                else
                {
                    //failed
                    info.bitmap = null;
                }
                // Runs whatever the result, deleting the crop output through mImageCaptureUri,
                // which the crop launch pointed at the same file.
                remove_temp_file();
                break;

            case REQUEST_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    // Set first so that, if the crop launch throws, doCropPhoto restores
                    // mImageCaptureUri to the camera file rather than an older value.
                    setImageCaptureUri(mPhotoUri);
                    // The camera file becomes the crop input; the cropped result comes back later
                    // under REQUEST_IMAGE_CAPTURE.
                    doCropPhoto(fragment, mPhotoUri);
                }
                break;

            case REQUEST_ICON:
                if (resultCode == Activity.RESULT_OK)
                {

                    // check back - selected callback intent extra bundle
                    int d_id = callBackIntent.getIntExtra("DRAWABLE_KEY", R.drawable.circle_normal);
                    // reading resources
                    info.bitmap = BitmapFactory.decodeResource(fragment.getResources(), d_id);
                }
                break;

            case REQUEST_DEFAULT_ICON:
                if (resultCode == Activity.RESULT_OK)
                {
                    // check back - selected callback intent extra bundle
                    info.PhotoId = callBackIntent.getIntExtra("DEFAULT_ICON_KEY", 0);
                }
                break;

            case IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {
                    // callBackIntent carries the picked image URI as its data; it becomes the crop
                    // source.
                    setImageCaptureUri(callBackIntent.getData());
                    doCropPhoto(fragment, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        // Flags are cleared only once a bitmap exists; results that merely start a crop keep them
        // set because the app is about to leave again.
        if (info.bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }
        return info;
    }

    /**
     * 从请求页面处理返回的bitmap
     */
    public static Bitmap handleReturnedPhoto(Fragment fragment, int requestCode, int resultCode, Intent callBackIntent)
    {
        // Same routing as handleReturnedPhotoWithDefaultIcon minus the default-icon case,
        // returning the bitmap itself or null.
        Bitmap bitmap = null;
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {
                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        bitmap = getBitmapFromCameraData(fragment.getContext(), mCurrentPhotoFile);
                    }
                }
                // Cleanup runs whether or not the crop succeeded.
                remove_temp_file();
                break;

            case REQUEST_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(mPhotoUri);
                    // Starting the crop makes this call return null; the cropped bitmap is
                    // returned by a later call with REQUEST_IMAGE_CAPTURE.
                    doCropPhoto(fragment, mPhotoUri);
                }
                break;

            case REQUEST_ICON:
                if (resultCode == Activity.RESULT_OK)
                {

                    // check back - selected callback intent extra bundle
                    int d_id = callBackIntent.getIntExtra("DRAWABLE_KEY", R.drawable.circle_normal);
                    // reading resources
                    bitmap = BitmapFactory.decodeResource(fragment.getResources(), d_id);
                }
                break;

            case IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(callBackIntent.getData());
                    doCropPhoto(fragment, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        if (bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }
        return bitmap;
    }

    ///// for Activity /////
    public static void requestPhoto(final Activity activity)
    {
        // Activity version of the two-item chooser with no cancel listener; its item labels are
        // fixed English strings rather than string resources.
        JsCustomDialog.Builder alertBuilder_photo = new JsCustomDialog.Builder(activity);

        alertBuilder_photo.setTitle(activity.getString(R.string.take_picture_from));
        alertBuilder_photo.setNegativeButton(activity.getString(R.string.Cancel), null);

        String[] strs = new String[2];
        // Index 0 is Gallery and index 1 is Camera, matching the branches of the click handler.
        strs[0] = "Gallery";
        strs[1] = "Camera";
        alertBuilder_photo.setItems(strs, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (arg1 == 0)
                {
                    // choose from gallery
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, IMAGE_PICKER_SELECT);
                }
                else
                {
                    MainActivity.setForceKeepTUTKConnection(true);
                    BaseActivity.setForceKeepTUTKConnection(true);

                    // check the file exist, it is, remove it
                    File photoFile = new File(activity.getExternalCacheDir(), "image.jpg");

                    try
                    {
                        if (photoFile.exists())
                        {
                            photoFile.delete();
                        }
                        photoFile.createNewFile();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mPhotoUri = FileProvider.getUriForFile(activity, "com.teltario.zhenaudi.fileprovider", photoFile);
                    }
                    else
                    {
                        mPhotoUri = Uri.fromFile(photoFile);
                    }

                    // launch Camera request
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    // The camera result reaches the activity under REQUEST_IMAGE_CROP, handled by
                    // handleReturnedPhoto(Activity, ...).
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
                }
            }
        });

        alertBuilder_photo.show();
    }

    /**
     * Activity handler for the square photo flow; it has no REQUEST_ICON branch, so icon results
     * fall to default and return null.
     */
    public static Bitmap handleReturnedPhoto(Activity activity, int requestCode, int resultCode, Intent callBackIntent)
    {
        Bitmap bitmap = null;
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {

                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        // The activity itself serves as the context for the content resolver.
                        bitmap = getBitmapFromCameraData(activity, mCurrentPhotoFile);
                    }
                }
                remove_temp_file();
                break;

            case REQUEST_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(mPhotoUri);
                    // The crop is started from the activity, so its result returns to the same
                    // activity under REQUEST_IMAGE_CAPTURE.
                    doCropPhoto(activity, mPhotoUri);
                }
                break;

            case IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(callBackIntent.getData());
                    doCropPhoto(activity, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        if (bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }

        return bitmap;
    }


    /**
     * 从请求页面处理返回的bitmap
     */
    public static Bitmap handleReturnedUserPhoto(Activity activity, int requestCode, int resultCode, Intent callBackIntent)
    {
        // Handles the personal-photo chain using the user request codes: a camera shot or gallery
        // pick starts doUserCropPhoto, and the cropped file returns under
        // REQUEST_USER_IMAGE_CAPTURE as a 213x213 bitmap.
        Bitmap bitmap = null;
        switch (requestCode)
        {
            case REQUEST_USER_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {
                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        bitmap = getBitmapFromCameraData(activity, mCurrentPhotoFile);
                    }
                }
                // Deletes the crop output file through mImageCaptureUri whether the crop succeeded
                // or not.
                remove_temp_file();
                break;

            case REQUEST_USER_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(mPhotoUri);
                    // The camera file becomes the crop input; the result comes back under
                    // REQUEST_USER_IMAGE_CAPTURE.
                    doUserCropPhoto(activity, mPhotoUri);
                }
                break;

            case USER_IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {
                    setImageCaptureUri(callBackIntent.getData());
                    // The picked image URI is the crop source.
                    doUserCropPhoto(activity, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        if (bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }

        return bitmap;
    }

    /**
     * Starts the gallery or camera for the personal photo depending on which menu item id is
     * passed; any other id does nothing.
     */
    public static void requestPersonalPhoto(final Activity activity, final int itemId)
    {
        if (itemId == R.id.personalPhoto_choose_gallery)
        {
            //Select a photo from gallery
            MainActivity.setForceKeepTUTKConnection(true);
            // Flags are set before leaving, and handleReturnedUserPhoto clears them only when it
            // produces a bitmap.
            BaseActivity.setForceKeepTUTKConnection(true);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, USER_IMAGE_PICKER_SELECT);
        }
        else if (itemId == R.id.personalPhoto_take_new)
        {
            //take a photo from camera
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //if there is a camera app exists
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
            {
                // Reached only when some app resolves the camera intent; otherwise nothing starts
                // and the flags are left as they were.
                MainActivity.setForceKeepTUTKConnection(true);
                BaseActivity.setForceKeepTUTKConnection(true);

                // check the file exist, it is, remove it
                File photoFile = new File(activity.getExternalCacheDir(), "image.jpg");

                try
                {
                    // The leftover image.jpg is removed and a new empty file created for the
                    // camera to write into; an IOException is only printed.
                    if (photoFile.exists())
                    {
                        photoFile.delete();
                    }
                    photoFile.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    mPhotoUri = FileProvider.getUriForFile(activity, "com.teltario.zhenaudi.fileprovider", photoFile);
                }
                else
                {
                    mPhotoUri = Uri.fromFile(photoFile);
                }


                // launch Camera request
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                // Passes 1 under the android.intent.extras.CAMERA_FACING key; camera apps that
                // read this extra use it to pick a lens.
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // The result reaches the activity under REQUEST_USER_IMAGE_CROP, which
                // handleReturnedUserPhoto turns into a crop request.
                activity.startActivityForResult(takePictureIntent, REQUEST_USER_IMAGE_CROP);
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of src with saturation set to zero, so each pixel
     * becomes grey while its alpha is kept; src is not changed.
     */
    public static Bitmap toGrayscale(Bitmap src)
    {
        int width, height;
        height = src.getHeight();
        width = src.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the colour matrix into a weighted luminance mix applied to red, green
        // and blue alike.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Fragment handler for the scene flow: like handleReturnedPhoto, but crops use the 673x265
     * aspect through doCropPhotoTempSol and the result is sized by
     * getBitmapFromCameraData_Only_For_Scene.
     */
    public static Bitmap handleReturnedPhoto_temp_sol(Fragment fragment, int requestCode, int resultCode, Intent callBackIntent)
    {
        Bitmap bitmap = null;
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {
                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        // The scene decoder keeps the aspect ratio and center-crops to 673x265
                        // instead of stretching to a square.
                        bitmap = getBitmapFromCameraData_Only_For_Scene(fragment.getActivity(), mCurrentPhotoFile);
                    }
                }
                remove_temp_file();
                break;

            case REQUEST_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(mPhotoUri);
                    // Starts the wide crop; its result comes back under REQUEST_IMAGE_CAPTURE and
                    // goes through the scene decoder above.
                    doCropPhotoTempSol(fragment, mPhotoUri);
                }
                break;

            case REQUEST_ICON:
                if (resultCode == Activity.RESULT_OK)
                {

                    // check back - selected callback intent extra bundle
                    int d_id = callBackIntent.getIntExtra("DRAWABLE_KEY", R.drawable.circle_normal);
                    // reading resources
                    bitmap = BitmapFactory.decodeResource(fragment.getResources(), d_id);
                }
                break;

            case IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(callBackIntent.getData());
                    doCropPhotoTempSol(fragment, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        if (bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }
        return bitmap;
    }

    /**
     * Activity counterpart of handleReturnedPhoto_temp_sol, and the handler for results started by
     * requestPhotoWithSceneIconNew.
     */
    public static Bitmap handleReturnedPhoto_temp_solNew(Activity activity, int requestCode, int resultCode, Intent callBackIntent)
    {
        Bitmap bitmap = null;
        switch (requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK && mPhotoOutputUri != null)
                {
                    File mCurrentPhotoFile = new File(mPhotoOutputUri.getPath());
                    // Try to get saved file
                    if (mCurrentPhotoFile.exists())
                    {
                        // Produces a 673x265 bitmap, or null if the file can't be decoded.
                        bitmap = getBitmapFromCameraData_Only_For_Scene(activity, mCurrentPhotoFile);
                    }
                }
                remove_temp_file();
                break;

            case REQUEST_IMAGE_CROP:
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(mPhotoUri);
                    // Starts the wide crop from the activity, so the result returns to it under
                    // REQUEST_IMAGE_CAPTURE.
                    doCropPhotoTempSolNew(activity, mPhotoUri);
                }
                break;

            case REQUEST_ICON:
                if (resultCode == Activity.RESULT_OK)
                {

                    // check back - selected callback intent extra bundle
                    int d_id = callBackIntent.getIntExtra("DRAWABLE_KEY", R.drawable.circle_normal);
                    // reading resources
                    bitmap = BitmapFactory.decodeResource(activity.getResources(), d_id);
                }
                break;

            case IMAGE_PICKER_SELECT:
                // intent to crop image
                if (resultCode == Activity.RESULT_OK)
                {

                    setImageCaptureUri(callBackIntent.getData());
                    doCropPhotoTempSolNew(activity, callBackIntent.getData());
                }
                break;

            default:
                break;
        }

        if (bitmap != null)
        {
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
        }
        return bitmap;
    }


    /**
     * 裁剪照片
     */
    public static void doCropPhotoTempSol(Fragment fragment, Uri intentData)
    {
        // Wide-format crop from a fragment, with the same save, launch and restore steps as
        // doCropPhoto.
        try
        {
            // 启动裁剪程序
            Log.d(TAG, "doCropPhotoTempSol(Fragment fragment, Uri uri) uri = " + intentData);
            mImageCaptureUriSave = mImageCaptureUri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(intentData, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            // The aspect is the 673:265 output size itself, passed as int extras.
            intent.putExtra("aspectX", PHOTO_SIZE_temp_sol_w);
            intent.putExtra("aspectY", PHOTO_SIZE_temp_sol_h);
            intent.putExtra("outputX", PHOTO_SIZE_temp_sol_w);
            intent.putExtra("outputY", PHOTO_SIZE_temp_sol_h);
            intent.putExtra("return-data", false);
            mPhotoOutputUri = getImageCaptureUri();
            intent.putExtra("output", mPhotoOutputUri);
            MainActivity.setForceKeepTUTKConnection(true);
            BaseActivity.setForceKeepTUTKConnection(true);

            // The result comes back under REQUEST_IMAGE_CAPTURE, the same code as the square crop,
            // so the fragment must route it to the scene handler to get 673x265 output.
            fragment.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e)
        {
            Log.e(TAG, "doCropPhotoTempSol failed", e);
            mImageCaptureUri = mImageCaptureUriSave;
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
            Toast.makeText(fragment.getActivity(), "Unable to crop photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Activity version of doCropPhotoTempSol; a launch failure is caught, mImageCaptureUri and the
     * flags are restored and a short toast is shown.
     */
    public static void doCropPhotoTempSolNew(Activity activity, Uri intentData)
    {
        try
        {
            // 启动裁剪程序
            Log.d(TAG, "doCropPhotoTempSolNew(Activity activity, Uri uri) uri = " + intentData);
            mImageCaptureUriSave = mImageCaptureUri;
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(intentData, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", PHOTO_SIZE_temp_sol_w);
            intent.putExtra("aspectY", PHOTO_SIZE_temp_sol_h);
            intent.putExtra("outputX", PHOTO_SIZE_temp_sol_w);
            intent.putExtra("outputY", PHOTO_SIZE_temp_sol_h);
            intent.putExtra("return-data", false);
            mPhotoOutputUri = getImageCaptureUri();
            intent.putExtra("output", mPhotoOutputUri);
            MainActivity.setForceKeepTUTKConnection(true);
            BaseActivity.setForceKeepTUTKConnection(true);

            // The cropped result returns to the activity under REQUEST_IMAGE_CAPTURE.
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e)
        {
            Log.e(TAG, "doCropPhotoTempSolNew failed", e);
            mImageCaptureUri = mImageCaptureUriSave;
            MainActivity.setForceKeepTUTKConnection(false);
            BaseActivity.setForceKeepTUTKConnection(false);
            Toast.makeText(activity, "Unable to crop photo", Toast.LENGTH_SHORT).show();
        }
    }

    public static Bitmap getWhiteBGForBeforeLoading()
    {
        // Returns a new 100x100 ARGB_8888 bitmap with nothing drawn into it.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws foreground onto a mutable copy of background at the given offsets, clipped to
     * relative_area, and returns the copy; background itself is left untouched.
     */
    private static Bitmap MergeBackground(Context activity, Bitmap background, Bitmap foreground, Rect relative_area, int offset_x, int offset_y)
    {
        Bitmap mutableBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        // save and restore bracket the clip, so the clip rectangle applies only to the one
        // drawBitmap call between them.
        canvas.save();
        // Pixels of foreground outside relative_area are discarded even if they land inside the
        // copy.
        canvas.clipRect(relative_area);
        canvas.drawBitmap(foreground, offset_x, offset_y, null);
        canvas.restore();
        return mutableBitmap;
    }

    /**
     * Builds a lock or unlock badge on a white background and places it at original's bottom-right
     * through mergeIconState_MS.
     */
    public static Bitmap mergeDLState4MS(Context activity, Bitmap original, int lock_status)
    {

        Resources res = activity.getResources();
        Drawable icon_DL = null;
        // A lock_status of exactly 8 selects the lock drawable; every other value selects the
        // unlock one.
        if (lock_status == 8)
        {
            icon_DL = res.getDrawable(R.drawable.homeaction_status_lock_icon);
        }
        else
        {
            icon_DL = res.getDrawable(R.drawable.homeaction_status_unlock_icon);
        }
        // The white background is decoded anew on each call and sets the size of the badge.
        Bitmap icon_bmp_bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.homeaction_status_whitebackground);

        int bg_width = icon_bmp_bg.getWidth();
        int bg_height = icon_bmp_bg.getHeight();

        Bitmap icon_bmp = ((BitmapDrawable) icon_DL).getBitmap();
        int icon_width = icon_bmp.getWidth();
        int icon_height = icon_bmp.getHeight();

        // For a 60x40 icon on an 80x80 background, gap_x = (60 / 20) * 2 = 6 and gap_y = 40 / 20 =
        // 2; the local offset_x is then (80 - 40) / 2 - 2 = 18 and the local offset_y is (80 - 60)
        // / 2 - 6 = 4.
        int gap_x = (icon_width / 20) * 2;
        int gap_y = (icon_height / 20);

        int offset_x = ((bg_height - icon_height) / 2) - gap_y;
        int offset_y = ((bg_width - icon_width) / 2) - gap_x;

        // The locals are passed in swapped order, so the horizontal position is (bg_width -
        // icon_width) / 2 - gap_x and the vertical one (bg_height - icon_height) / 2 - gap_y; in
        // the 60x40 example the icon lands at (4, 18), a little left of and above center.
        Bitmap bg_bmp = MergeBackground(activity, icon_bmp_bg, icon_bmp, new Rect(0, 0, bg_width, bg_height), offset_y, offset_x);

        // The finished badge is drawn partly past original's bottom-right corner, as
        // mergeIconState_MS places it from the badge's own size.
        return mergeIconState_MS(activity, original, bg_bmp);
    }
}
