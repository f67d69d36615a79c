// Stand-in: the part of the phone's WMA API (JSR 120) that ContentMidlet calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
