/*
 * Each session carries one of these values, and it decides whether frames are throttled.
 */
package settings

/** NORMAL scans one frame per throttle delay; UNRESTRICTED scans every frame. */
enum class ExposureSetting {
    NORMAL,
    UNRESTRICTED
}
