/*
 * Holds the logged-in user's token, id and phone-binding flag.
 */
package com.lorletec.tv.sdk.account;

public class Account {
    public String accessToken;
    public String uuid;
    public boolean isBind;
}
