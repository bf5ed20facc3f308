package app.session.channel;

/** Common base of the channels that send through LibFreeRDP. */
public class CustomChannel {
}
