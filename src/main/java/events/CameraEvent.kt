/*
 * An empty marker class; video frame listeners receive instances of it.
 */
package events

class CameraEvent
