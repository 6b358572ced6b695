package library.provider;

import android.support.annotation.Keep;

/**
 * FileProvider.
 */
@Keep
public class FileProvider extends android.support.v4.content.FileProvider {
}
