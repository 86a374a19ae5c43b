/*
 * A static distance helper over ParseGeoPoint; from Java it is called as
 * DistanceUtil.Companion.milesBetween, since it has no @JvmStatic.
 */
package geo

import com.parse.ParseGeoPoint

class DistanceUtil {
    companion object {
        /**
         * Miles between two points, 0 when either is unknown.
         */
        fun milesBetween(from: ParseGeoPoint?, to: ParseGeoPoint?): Double =
            if (from == null || to == null) 0.0 else from.distanceInMilesTo(to)
    }
}
