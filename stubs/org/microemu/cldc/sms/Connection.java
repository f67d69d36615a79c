// Stand-in for the operator's premium SMS: MicroEmulator's Connector.open("sms://number")
// finds this class by name. It prints each message and refuses it as unpaid, unless a
// test's own call has let messages through.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static int paidMessages;
    private String number;

    // For tests only: the next count messages are paid and go through
    public static synchronized void letThrough(int count) {
        paidMessages = count;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public String getAddress() {
                return number;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        synchronized (Connection.class) {
            boolean paid = paidMessages > 0;
            System.out.println("SMS to " + number + ": " + text + (paid ? " (sent)" : " (refused: unpaid)"));
            if (!paid) {
                throw new IOException("unpaid");
            }
            --paidMessages;
        }
    }

    public void close() {
    }
}
