/*
 * Represents an account that belongs to the smart home and renders its avatar. Each icon request
 * looks up the member's photo through the RemoteDatastore instance from RemoteDatastore.get(),
 * scales it to a square of the requested size and frames it in a circle. When no photo is found, a
 * bundled default image is framed instead. The display name is stored with everything from the
 * first '@' onward removed.
 */
package com.teltario.zhenaudi.datastore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;

public class SmartHomeMember {

    private RemoteDatastore Datastore = RemoteDatastore.get();

    private String AccountId;
    private String Name;
    private int PhotoId;
    private long AddedTime;
    public SmartHomeMember(String accountId, String name, int photoId, long addedTime) {

        this.AccountId = accountId;
        this.Name = parseName(name);
        this.PhotoId = photoId;
        this.AddedTime = addedTime;
    }

    public int getPhotoId() {
        return PhotoId;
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
     * Nothing is cached here, so every call repeats the datastore lookup, the scaling and the
     * framing.
     */
    public Bitmap makeIcon(Context context, int iconSize, HG100Define.ICON_TYPE iconType) {

        Bitmap photo = Datastore.getPhotoById(PhotoId);

        // The default picture is circle-framed at its own resource size; only a stored photo is
        // scaled to iconSize.
        if (photo == null) {
            photo = MakeDefaultPhoto(context, iconType);
            return PhotoUtils.makeCircleFrame(photo, context, iconType);
        }

        // Passing false for filter gives nearest-neighbour sampling, and a non-square photo is
        // stretched into the square rather than cropped.
        photo = Bitmap.createScaledBitmap(photo, iconSize, iconSize, false);
        return PhotoUtils.makeCircleFrame(photo, context, iconType);
    }

    public String getName(){
        return this.Name;
    }

    public String getAccountId(){
        return this.AccountId;
    }

    public long getAddedTime() {
        return AddedTime;
    }

    private Bitmap MakeDefaultPhoto(Context context, HG100Define.ICON_TYPE iconType) {

        Drawable drawable = null;

        // Only Large uses the big default picture; Normal, Small and any other type share the
        // regular one.
        if (iconType == HG100Define.ICON_TYPE.Large)
            drawable = context.getResources().getDrawable(R.drawable.asus_digitalhome_member_default_big);
        else
            drawable = context.getResources().getDrawable(R.drawable.asus_digitalhome_member_default);

        if (drawable != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        return null;
    }

    /**
     * "name@host" becomes "name"; a string with no '@' is returned unchanged, and when there are
     * several, the cut is made at the first one.
     */
    private String parseName(String name) {
        int pos = TextUtils.indexOf(name, '@');
        if (pos >= 0) {
            return TextUtils.substring(name, 0, pos);
        }
        return name;
    }
}
