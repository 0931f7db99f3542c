package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Readies the preview for saving: below API 29 the save writes into the public Pictures folder,
 * which needs WRITE_EXTERNAL_STORAGE granted at run time.
 */
public class PreviewSetup {

    private final Activity activity;

    public PreviewSetup(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // Asked only on API 23 to 28. Earlier versions grant the permission at install, and from
        // API 29 it is not asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. The answer arrives later in the activity's
            // onRequestPermissionsResult, and nothing here waits for it.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
