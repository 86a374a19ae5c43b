/*
 * Plain holder types for media files on the device.
 */
package common;

/**
 * Media found on the device.
 */
public class Media {

    /**
     * A video file: its path, its length in milliseconds and, when known, a thumbnail path.
     */
    public static class VideoItem {
        private String path;
        /**
         * An int of milliseconds covers roughly 24 days.
         */
        private int duration;
        /**
         * Null until a thumbnail is known.
         */
        private String thumbPath;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }
    }
}
