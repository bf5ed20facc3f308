package app.session.listeners

/**
 * Screen sizes are kept as Double; session and default sizes are whole pixels.
 */
class DisplayInfo {

    public var screenWidth: Double = 0.0
    public var screenHeight: Double = 0.0

    public var sessionWidth: Int = 0
    public var sessionHeight: Int = 0

    public var defaultWidth: Int = 0
    public var defaultHeight: Int = 0

    data class RealDM(val width: Int, val height: Int)
}
