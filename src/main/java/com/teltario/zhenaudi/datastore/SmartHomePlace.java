/*
 * Models a room or place and renders its display name and icon. An icon comes either from the
 * datastore photo named by PhotoId, scaled and circle-framed, or from a bundled default chosen by
 * the place id. Any place with an owner then gets a private badge merged on top. Names that begin
 * with '@' are keys that are turned into localized strings, including "my room" for the signed-in
 * account or a formatted room name for another owner. Device and scene lists are fetched from the
 * datastore on each call and are not held here.
 */
package com.teltario.zhenaudi.datastore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;

import java.util.ArrayList;
import java.util.Date;

public class SmartHomePlace {

    private RemoteDatastore Datastore = RemoteDatastore.get();
    /**
     * Length of each default table below. Ids 0 to 3 index the tables directly; any other id falls
     * back to entry 0.
     */
    private static final int DefaultIconCount = 4;
    /**
     * The four tables are parallel, so index i names the same room in every size and in
     * defaultNameId.
     */
    private static final int[] normalPlaceIcons = {
            R.drawable.default_place_normal,
            R.drawable.dining_room_normal,
            R.drawable.kitchen_normal,
            R.drawable.living_room_normal
    };
    private static final int[] largePlaceIcons = {
            R.drawable.default_place_big,
            R.drawable.dining_room_big,
            R.drawable.kitchen_big,
            R.drawable.living_room_big
    };
    private static final int[] smallPlaceIcons = {
            R.drawable.default_place_small,
            R.drawable.dining_room_small,
            R.drawable.kitchen_small,
            R.drawable.living_room_small
    };
    private static final int[] defaultNameId = {
            R.string.Uncategory,
            R.string.dining_room,
            R.string.kitchen,
            R.string.living_room
    };
    private int Id;
    private String Name;
    private Date ModifiedTime;
    private Date AddedTime;
    private String OwnerId;
    private int PhotoId;
    /**
     * Set only by preLoadPhotoToCatch. getPhotoCatch returns null until that runs, and the stored
     * bitmap is not refreshed when the photo changes.
     */
    private Bitmap PhotoCatch;
    public SmartHomePlace(int id, String name, int photoId, long modifiedTime, long addedTime, String ownerId) {

        this.Id = id;
        this.Name = name;
        this.ModifiedTime = new Date(modifiedTime);
        this.AddedTime = new Date(addedTime);
        this.OwnerId = ownerId;
        this.PhotoId = photoId;

    }

    public void setName(String name) {
        this.Name = name;
    }

    public int getPhotoId() {
        return PhotoId;
    }

    public int getId() {
        return Id;
    }

    /**
     * A null name or one without a leading '@' is returned as stored; '@' keys go through
     * makePlaceName.
     */
    public String getName(Context context) {

        if (Name != null && Name.startsWith("@"))
            return makePlaceName(context, Name);

        return this.Name;
    }

    public Date getAddedTime() {
        return this.AddedTime;
    }

    public Date getModifiedTime() {
        return this.ModifiedTime;
    }

    public Bitmap getPhotoCatch() {
        return PhotoCatch;
    }

    /**
     * Stores the Normal-size icon, with any private badge already applied, for later reads through
     * getPhotoCatch.
     */
    public void preLoadPhotoToCatch(Context context) {

        this.PhotoCatch = getNormalIcon(context);
    }

    public Bitmap getNormalIcon(Context context) {
        return makeIcon(context, HG100Define.getNormalIconSize(context), HG100Define.ICON_TYPE.Normal);
    }

    public Bitmap getSmallIcon(Context context) {
        return makeIcon(context, HG100Define.getSmallIconSize(context), HG100Define.ICON_TYPE.Small);
    }

    public Bitmap getLargeIcon(Context context) {
        return makeIcon(context, HG100Define.getLargeIconSize(context), HG100Define.ICON_TYPE.Large);
    }

    /**
     * On the default path, the picture is neither scaled to iconSize nor circle-framed. The
     * private badge is applied after either path.
     */
    public Bitmap makeIcon(Context context, int iconSize, HG100Define.ICON_TYPE iconType) {

        Bitmap resultIcon = null;
        Bitmap photo = Datastore.getPhotoById(PhotoId);
        if (photo == null) {
            resultIcon = MakeDefaultPhoto(context, this.Id, iconType);
        }
        else {

            photo = Bitmap.createScaledBitmap(photo, iconSize, iconSize, false);
            resultIcon = PhotoUtils.makeCircleFrame(photo, context, iconType);
        }
        if (!isPublic())
            resultIcon = mergePrivateState(context, resultIcon, iconType);

        return resultIcon;
    }

    /**
     * Small and Large each use their own badge; Normal and any other type get the normal badge.
     * Being static, it needs no place instance.
     */
    public static Bitmap mergePrivateState(Context context, Bitmap orgIcon, HG100Define.ICON_TYPE type) {

        Drawable stateIcon = null;
        Resources res = context.getResources();
        if (type == HG100Define.ICON_TYPE.Small)
            stateIcon = res.getDrawable(R.drawable.private_icon_small);
        else if (type == HG100Define.ICON_TYPE.Large)
            stateIcon = res.getDrawable(R.drawable.private_icon_large);
        else
            stateIcon = res.getDrawable(R.drawable.private_icon_normal);

        Bitmap stateBit = ((BitmapDrawable)stateIcon).getBitmap();

        return PhotoUtils.mergeIconState(context, orgIcon, stateBit);
    }

    /**
     * Builds the whole device list from the datastore on each call and returns only its size.
     */
    public int getDeviceCount(){
        ArrayList<SmartHomeDevice> _devices = Datastore.getDevicesAtPlace(Id);
        return _devices.size();
    }

    public String getOwnerId(){
        return this.OwnerId;
    }

    public ArrayList<SmartHomeDevice> getDevices(){
        return Datastore.getDevicesAtPlace(Id);
    }

    public ArrayList<SmartHomeScene> getScenes(){
        return Datastore.getAllScenesByPlaceId(Id);
    }

    /**
     * An owner that is null, empty or "0" means public. Any other owner id makes the place
     * private, including a string of blanks.
     */
    public boolean isPublic(){
        return TextUtils.isEmpty(this.OwnerId) || this.OwnerId.equals("0");
    }

    /**
     * For id 2 with Large, this picks largePlaceIcons[2]; for id 7 or -1, it picks
     * largePlaceIcons[0]. A type with no case here, such as Middle, keeps the initial
     * normalPlaceIcons[0]. The cast throws ClassCastException if the resource is not a
     * BitmapDrawable.
     */
    private Bitmap MakeDefaultPhoto(Context context, int id, HG100Define.ICON_TYPE iconType) {

        int photoId = normalPlaceIcons[0];
        switch (iconType) {
            case Normal:
                photoId = normalPlaceIcons[0];
                if (id >= 0 && id < DefaultIconCount) {
                    photoId = normalPlaceIcons[id];
                }
                break;
            case Large:
                photoId = largePlaceIcons[0];
                if (id >= 0 && id < DefaultIconCount) {
                    photoId = largePlaceIcons[id];
                }
                break;
            case Small:
                photoId = smallPlaceIcons[0];
                if (id >= 0 && id < DefaultIconCount) {
                    photoId = smallPlaceIcons[id];
                }
                break;
        }

        Drawable drawable = context.getResources().getDrawable(photoId);
        if (drawable != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    private String makePlaceName(Context context, String name) {

        // The checks are prefix tests run in this order, so "@KitchenTwo" still maps to the
        // kitchen string, and unknown '@' keys are returned raw. A "@MyRoom" key counts only for a
        // private place whose name ends with the owner id. That owner is then compared, ignoring
        // case, with the signed-in account's id: a match gives "my room", and any other owner gets
        // the someone_s_room text from makeSomeoneRoom.
        if (name.startsWith("@DiningRoom"))
            return context.getResources().getString(R.string.dining_room);
        else if (name.startsWith("@Kitchen"))
            return context.getResources().getString(R.string.kitchen);
        else if (name.startsWith("@LivingRoom"))
            return context.getResources().getString(R.string.living_room);
        else if (!isPublic() && name.startsWith("@MyRoom") && name.endsWith(OwnerId)){
            // MyRoom
            if (this.OwnerId.equalsIgnoreCase(AccountManager.getInstance().getId()))
                return context.getResources().getString(R.string.my_room);

            // someone's room
            return makeSomeoneRoom(context, this.OwnerId);
        }
        else if (name.startsWith("@Uncategorized"))
            return context.getResources().getString(R.string.Uncategory);
        else
            return name;
    }

    /**
     * Replaces every '%' in the template with the owner id cut at its first '@'. For owner
     * "sam@host" and the template "%'s room", the result is "sam's room".
     */
    private String makeSomeoneRoom(Context context, String owner) {

        String username = parseName(owner);
        String formatName = context.getResources().getString(R.string.someone_s_room);

        return formatName.replace("%", username);
    }

    /**
     * Returns the text before the first '@', or the whole string when there is no '@'.
     */
    private String parseName(String name) {
        int pos = TextUtils.indexOf(name, '@');
        if (pos >= 0) {
            return TextUtils.substring(name, 0, pos);
        }
        return name;
    }
}
