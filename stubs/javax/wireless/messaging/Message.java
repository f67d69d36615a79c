// Stand-in: the part of the phone's WMA API (JSR 120) that ContentMidlet calls. MicroEmulator has no WMA.
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
