package unnamed;

import android.content.Context;

/**
 * The language of the context's current locale.
 */
public class LocaleUtil {

    public static String getLanguage(Context context) {
        // Gives only the language code, such as "en", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
