/*
 * Holds a scene's id, name, place and timestamps, and renders its picture at several icon sizes.
 * The photo is read from the datastore once, in the constructor, and only when PhotoId is
 * positive, so later changes in the datastore are not seen by this instance. Profiles are not
 * stored here; each getProfiles call rebuilds them from the datastore and passes the scene itself
 * along, because creating the inner SceneProfileInstance from outside this class requires an
 * enclosing instance.
 */
package com.teltario.zhenaudi.datastore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;

import java.util.ArrayList;

/**
 * A scene tied to a place, with an optional photo. Icons are square-cropped when not square,
 * scaled, then circle-framed.
 */
public class SmartHomeScene {

    /**
     * A non-static inner class, so each profile is tied to one scene instance. Its fields are
     * public and set directly.
     */
    public class SceneProfile {
        public String payload;
        public SmartHomeDevice device;
        public int clusterId;
        public int commandId;
    }

    public class SceneProfileInstance extends SceneProfile  {
        /**
         * Looks up the device id through the enclosing scene's Datastore when the profile is
         * created, so device holds whatever getDeviceById returned at that moment.
         */
        SceneProfileInstance(int deviceId, int clusterId, int commandId, String payload) {

            this.device = Datastore.getDeviceById(deviceId);
            this.clusterId = clusterId;
            this.commandId = commandId;
            this.payload = payload;
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor loads the photo.
     */
    private RemoteDatastore Datastore = RemoteDatastore.get();

    private int Id;
    private String Name;
    private int PlaceId;
    private int PhotoId;
    private Bitmap Photo;
    private long ModifiedTime;
    private long PhotoModifiedTime;

    public SmartHomeScene(int id, String name, int placeId, int photoId, long modifiedTime, long photoModifiedTime) {

        this.Id = id;
        this.Name = name;
        this.PlaceId = placeId;
        this.PhotoId = photoId;
        this.ModifiedTime = modifiedTime;
        this.PhotoModifiedTime = photoModifiedTime;

        // A PhotoId of zero or below skips the lookup and leaves Photo null, which makes getPhoto
        // fall back to the default scene image.
        if (this.PhotoId > 0) {
            Photo = Datastore.getPhotoById(this.PhotoId);
        }
    }

    public long getModifiedTime () {
        return this.ModifiedTime;
    }

    public long getPhotoModifiedTime () {
        return this.PhotoModifiedTime;
    }

    public String getName() {
        return Name;
    }

    public int getId() {
        return Id;
    }

    public int getPhotoId() {
        return PhotoId;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public ArrayList<SceneProfile> getProfiles() {

        return Datastore.getMySceneProfiles(this.Id, this);
    }

    public Bitmap getPhoto(Context context) {

        // The default image is fetched from resources on every call and is not cached.
        if (Photo == null) {
            return MakeDefaultScenePhoto(context);
        }
        return Photo;
    }

    private Bitmap MakeDefaultScenePhoto(Context context) {

        Drawable drawable = context.getResources().getDrawable(R.drawable.scene_default);
        if (drawable != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    public Bitmap getSmallIcon(Context context) {
        return makeIcon(context, HG100Define.getSmallIconSize(context), HG100Define.ICON_TYPE.Small);
    }

    public Bitmap getLargelIcon(Context context) {
        return makeIcon(context, HG100Define.getLargeIconSize(context), HG100Define.ICON_TYPE.Large);
    }

    public Bitmap getNormalIcon(Context context) {
        return makeIcon(context, HG100Define.getNormalIconSize(context), HG100Define.ICON_TYPE.Normal);
    }

    public Bitmap getMiddleIcon(Context context) {
        return makeIcon(context, HG100Define.getMiddleIconSize(context), HG100Define.ICON_TYPE.Middle);
    }

    /**
     * Landscape and portrait photos are center-cropped first so scaling does not squash them.
     * Square photos are scaled directly.
     */
    public Bitmap makeIcon(Context context, int iconSize, HG100Define.ICON_TYPE iconType) {

        Bitmap photo = getPhoto(context);
        if (photo.getWidth() != photo.getHeight()) {

            photo = cropBitmap(photo);
            // Passing false for filter gives nearest-neighbour sampling when the photo is resized
            // to iconSize.
            photo = Bitmap.createScaledBitmap(photo, iconSize, iconSize, false);
            return PhotoUtils.makeCircleFrame(photo, context, iconType);
        }
        photo = Bitmap.createScaledBitmap(photo, iconSize, iconSize, false);
        return PhotoUtils.makeCircleFrame(photo, context, iconType);
    }

    // Crops the center of a bitmap into a square of its shorter side.
    private Bitmap cropBitmap(Bitmap bitmap) {

        int w = bitmap.getWidth();
        // h is the shorter side, so the square always fits inside the source.
        int h = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        // For 400x300, left is 50 and right is 350, so columns 50 to 349 fill the 300x300 result.
        // With an odd difference, the extra column or row is dropped on the right or bottom.
        int left = (bitmap.getWidth() - h) / 2;
        // For a 300x400 bitmap the roles swap: left is 0 and top is 50.
        int top = (bitmap.getHeight() - h) / 2;
        int right = left + h;
        int bottom = top + h;

        Rect src = new Rect(left, top, right, bottom);
        Rect dst = new Rect(0, 0, h, h);
        // With a null Paint no extra paint settings apply, and because src and dst are the same
        // size, the pixels are copied without scaling.
        canvas.drawBitmap(bitmap, src, dst, null);

        w = result.getWidth();
        h = result.getHeight();
        return result;
    }

}
