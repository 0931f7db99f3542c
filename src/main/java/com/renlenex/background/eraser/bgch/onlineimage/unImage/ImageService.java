package com.renlenex.background.eraser.bgch.onlineimage.unImage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Endpoint, client id and link suffix are fetched from CipherClient once, when the class first
 * loads; PAGE_COUNT is kept as a string.
 */
public class ImageService {

    public static final String API_LIST_PHOTOS = CipherClient.ImageService_1();
    public static final String API_SEARCH_PHOTOS = CipherClient.ImageService_2();
    public static final String CLIENT_ID = CipherClient.ImageService_3();
    public static final String PAGE_COUNT="30";
    public static void AppLink(Context paramContext){
        // Opens the concatenation of two CipherClient values with any activity that handles
        // ACTION_VIEW; nothing is checked first.
        paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(CipherClient.ImageService_4() + CipherClient.ImageService_5())));
    }
    public static void PhotoLink(Context paramContext, JsonData.User paramUser){
        // Returns quietly when the user, its links or the html link is missing, so no intent is
        // fired on partial data.
        if ((paramUser == null) || (paramUser.getLinks() == null) || (paramUser.getLinks().getHtml() == null)) {
            return;
        }
        // The same CipherClient suffix used by AppLink is appended to the user's profile link.
        paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(paramUser.getLinks().getHtml() + CipherClient.ImageService_5())));
    }
}
