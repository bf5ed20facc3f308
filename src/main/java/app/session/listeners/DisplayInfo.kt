/*
 * Holds the device screen size, the computed session size and the default session size, which
 * SessionLayoutListener fills in. RealDM pairs a width and height.
 */
package app.session.listeners

class DisplayInfo {

    @JvmField
    public var screenWidth: Double = 0.0
    @JvmField
    public var screenHeight: Double = 0.0

    @JvmField
    public var sessionWidth: Int = 0
    @JvmField
    public var sessionHeight: Int = 0

    @JvmField
    public var defaultWidth: Int = 0
    @JvmField
    public var defaultHeight: Int = 0

    data class RealDM(val width: Int, val height: Int)
}
