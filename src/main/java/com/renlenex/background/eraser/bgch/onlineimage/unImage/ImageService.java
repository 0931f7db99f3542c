/*
 * Supplies request constants, all but PAGE_COUNT taken from CipherClient, and two helpers that
 * open a link with an ACTION_VIEW intent. appLink builds its address by joining CipherClient
 * values 4 and 5, and photoLink appends value 5 to a user's HTML profile link.
 */
package com.renlenex.background.eraser.bgch.onlineimage.unImage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.idik.lib.cipher.so.CipherClient;

public class ImageService {

    /**
     * These three values are fetched once, during static initialization, so an exception thrown
     * inside CipherClient would surface as an initialization error the first time ImageService is
     * used.
     */
    public static final String API_LIST_PHOTOS = CipherClient.ImageService_1();
    public static final String API_SEARCH_PHOTOS = CipherClient.ImageService_2();
    public static final String CLIENT_ID = CipherClient.ImageService_3();
    public static final String PAGE_COUNT="30";
    public static void appLink(Context context){
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CipherClient.ImageService_4() + CipherClient.ImageService_5())));
    }
    public static void photoLink(Context context, JsonData.User user){
        // If the user, its links object or the HTML link is null, photoLink returns without
        // starting any activity.
        if (user == null || user.getLinks() == null || user.getLinks().getHtml() == null) {
            return;
        }
        // The same CipherClient suffix used by appLink is appended to the user's profile link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(user.getLinks().getHtml() + CipherClient.ImageService_5())));
    }
}
