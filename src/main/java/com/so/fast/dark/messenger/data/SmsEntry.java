/*
 * Plain holder for one text message's address and body, filled from a row of an SMS query.
 */
package com.so.fast.dark.messenger.data;

public class SmsEntry {
    String address;
    String body;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
