/*
 * Read-only holder filled by deserialization: the account's identity plus two tokens, loginToken
 * and accessToken. Any field the answer omits reads as null, so a token must be checked before
 * use.
 */
package com.cydavo.home.entities.responses;

/**
 * The "info" of a login answer (password, token or re-login).
 */
public class LoginResponseEntityNew {

    private String account;
    private String uuid;
    private String email;
    private String nickname;
    private String loginToken;
    private String accessToken;

    public String getAccount() {
        return account;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
