package unnamed;

/**
 * One entry of the update list, as LoadingActivity reads it.
 */
public class AppInfo {
    public String appId;
    public String accountName;
    public String appName;
    public String packageName;
    /**
     * Kept as text, as the list gives it, so it must be parsed before it is compared with an
     * installed version code.
     */
    public String versionCode;
    public String newDescription;
    public String size;
}
