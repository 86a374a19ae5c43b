// Stand-in for pl.aprilapps.easyphotopicker.MediaSource (EasyImage 3.x, not served here): where a
// picked image came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY, CAMERA_IMAGE, CHOOSER
}
