// Stand-in for pl.aprilapps.easyphotopicker.ChooserType (EasyImage 3.x, not served here).
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
    CAMERA_AND_GALLERY
}
