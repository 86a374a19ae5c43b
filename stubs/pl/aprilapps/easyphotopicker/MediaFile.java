// Stand-in for pl.aprilapps.easyphotopicker.MediaFile (EasyImage 3.x, not served here): a picked
// image, copied to a file of the app's own.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public class MediaFile {
    private final File file;

    MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
