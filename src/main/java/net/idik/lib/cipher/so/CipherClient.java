/*
 * Provides named accessors, each of which passes one fixed hex key literal to CipherCore.get and
 * returns whatever string comes back. The strings that callers use therefore come from CipherCore
 * rather than from literals in this file. The class holds no state and stores no results, so every
 * call goes through CipherCore.get again. ImageService and SearchMenu call these methods by name,
 * so renaming one breaks those call sites at compile time, while editing a key only changes what
 * is passed to CipherCore.get.
 */
package net.idik.lib.cipher.so;

public final class CipherClient {

    /**
     * Every member is static and this constructor always throws, so no instance can be built, even
     * by reflection.
     */
    public CipherClient() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public static final String Configure_1() {
        return CipherCore.get("54e09ef32257ac99eaf30006b58d0d83");
    }

    /**
     * ImageService_1 to ImageService_3 are read into ImageService's static constants once per
     * class load. ImageService_4 and ImageService_5 are read on every appLink call, and
     * ImageService_5 is also read on every photoLink call.
     */
    public static final String ImageService_1() {
        return CipherCore.get("63758f614d0e4d705e9a23fc307a645f");
    }

    public static final String ImageService_2() {
        return CipherCore.get("25c540fd828bb2c5878052182dda6511");
    }

    public static final String ImageService_3() {
        return CipherCore.get("6f80e79c65dcf79578e63c86a47ccd18");
    }

    public static final String ImageService_4() {
        return CipherCore.get("77978faff696de88ef4c5eedf5c9d471");
    }

    public static final String ImageService_5() {
        return CipherCore.get("3def949cdff9ec5aafe1874ba0399bd4");
    }

    /**
     * The numeric suffix exists only in the method name and is not passed to CipherCore.get; the
     * lookup depends only on the key literal.
     */
    public static final String NaverPapago_1() {
        return CipherCore.get("83873d25db26b5b07016c85c9849ff41");
    }

    public static final String NaverPapago_2() {
        return CipherCore.get("34d1a74c80cd7663691dd7a6ef0acc5b");
    }

    public static final String NaverPapago_3() {
        return CipherCore.get("e99e80baf594ed38f70f8869bef57c02");
    }

    public static final String NaverPapago_4() {
        return CipherCore.get("e9f615df0e7360d7abff122e80b9d07d");
    }

    public static final String NaverPapago_5() {
        return CipherCore.get("4e9ee13b6c3d55b9f38fad5c017df817");
    }

    public static final String NaverPapago_6() {
        return CipherCore.get("ad1b382a4a057a583f33ead8d506dad6");
    }

    public static final String NaverPapago_7() {
        return CipherCore.get("dd6240073fce3f3fb17b2cd092441e4c");
    }

    public static final String Quotes_Link() {
        return CipherCore.get("7057c92ca573e74ba3597fecf71fc3d6");
    }

    public static final String SearchActivity_1() {
        return CipherCore.get("5cecaa4ef5dbc148faf9fa35fe3c9161");
    }

    /**
     * Methods appear in text order of their names, so SearchActivity_10 to SearchActivity_14 sit
     * between SearchActivity_1 and SearchActivity_2. Position in the file has no effect on any
     * lookup.
     */
    public static final String SearchActivity_10() {
        return CipherCore.get("83bffa9b71eddf3a358da1f23a043ef5");
    }

    public static final String SearchActivity_11() {
        return CipherCore.get("31f7672ccd6f7f0881a24a98824378e9");
    }

    public static final String SearchActivity_12() {
        return CipherCore.get("30015f3c53273255e50f81489bbd8196");
    }

    public static final String SearchActivity_13() {
        return CipherCore.get("bc4e65c4e3580db0e8eb57e94d37f5d1");
    }

    public static final String SearchActivity_14() {
        return CipherCore.get("b980ee8b3fe642475777538cda223cd4");
    }

    public static final String SearchActivity_2() {
        return CipherCore.get("247df3c7ccc35607dba844cb63e95de2");
    }

    public static final String SearchActivity_3() {
        return CipherCore.get("a2f1630ba8b57af04d7b55d0221c108f");
    }

    public static final String SearchActivity_4() {
        return CipherCore.get("ea8ff174ff986d9f540ae9535e6baef1");
    }

    public static final String SearchActivity_5() {
        return CipherCore.get("e5b8a1ba41c861179bb3ddf107459817");
    }

    public static final String SearchActivity_6() {
        return CipherCore.get("5587b111478098ef1e2d440dc935ede2");
    }

    public static final String SearchActivity_7() {
        return CipherCore.get("9c63f0a534801bbb42e19ebaa8fc63c2");
    }

    public static final String SearchActivity_8() {
        return CipherCore.get("af7217008cec9df4f68b6eb436f9ed57");
    }

    public static final String SearchActivity_9() {
        return CipherCore.get("175aec906452d78602f736ec1ab84cad");
    }

    /**
     * SearchMenu compares SearchMenu_1 and SearchMenu_3 with an item's en field and shows
     * SearchMenu_2 or SearchMenu_4 on a match. These are fetched again on each bind that does not
     * use the Korean alias.
     */
    public static final String SearchMenu_1() {
        return CipherCore.get("77033c5dc21b3f338bf1c5920e49310c");
    }

    public static final String SearchMenu_2() {
        return CipherCore.get("8c4a4a8fc719ab40e3479541e4bf4c2e");
    }

    public static final String SearchMenu_3() {
        return CipherCore.get("0c6d6bd0781cdf8779f3113b6557661c");
    }

    public static final String SearchMenu_4() {
        return CipherCore.get("3a15040156806a7101198fb259aa2de5");
    }

    /**
     * SearchMenu_5 supplies the asset file name that SearchMenu opens once per construction; a
     * name that matches no asset leaves the menu empty.
     */
    public static final String SearchMenu_5() {
        return CipherCore.get("6db3d4effd2cadbc3220ca43318d0787");
    }

    public static final String StartActivity_1() {
        return CipherCore.get("45b73aaf8c46223760ed72fa0c051455");
    }

    public static final String StartActivity_2() {
        return CipherCore.get("cc84f4de902473ba2279e06add9fa065");
    }

    public static final String State_Language_user() {
        return CipherCore.get("2b0d71317014d5120161043e4565ca1a");
    }

    /**
     * Like every accessor here, the Update_App_ methods return the CipherCore.get result without
     * any check of their own, so callers deal with whatever value comes back.
     */
    public static final String Update_App_Account_Name() {
        return CipherCore.get("040b10ddc22813e42f47ce84ec8cd498");
    }

    public static final String Update_App_ID() {
        return CipherCore.get("af074a5d4c845b2c66a00fbd280649a7");
    }

    public static final String Update_App_Link() {
        return CipherCore.get("c663f6e0fad822b3bc8230fe908feed9");
    }

    public static final String Update_App_Name() {
        return CipherCore.get("629937ec436c45d0f0c2a2b346e86fd9");
    }

    public static final String Update_App_New_Description() {
        return CipherCore.get("f5747c90161ecd1adf2a77269fb795cc");
    }

    public static final String Update_App_Package() {
        return CipherCore.get("29820af2c61159d1a9f065c880823a6d");
    }

    public static final String Update_App_Size() {
        return CipherCore.get("f69949690303f12892d8069253e1d9fb");
    }

    public static final String Update_App_Version_Code() {
        return CipherCore.get("b1bfe82b622b1a2cd446d597f6f313d1");
    }
}
