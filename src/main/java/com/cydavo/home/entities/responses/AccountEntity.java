/*
 * Holds the account's identity, session token and password, filled through setters or the
 * two-argument constructor. saveToMap is the only method that does more than get or set: it writes
 * the registration fields into a request map.
 */
package com.cydavo.home.entities.responses;

import com.cydavo.ttutil.HashUtil;

import java.util.Map;

/**
 * The signed-in account, kept by AccountManager. password holds the hash after a password login.
 */
public class AccountEntity {

    private String uuid;
    private String account;
    private String email;
    private String nickname;
    private String loginToken;
    private String password;

    public AccountEntity() {
    }

    public AccountEntity(String account, String password) {
        this.account = account;
        this.password = password;
    }

    /**
     * Fills the registration body; the password goes out hashed, as the login sends it.
     */
    public void saveToMap(Map<String, Object> params) {
        // Only account and password go into the map; uuid, email, nickname and loginToken are left
        // out. Any values already under these two keys are replaced.
        params.put("account", account);
        // HashUtil.hash runs on whatever password holds. A null password puts a null value under
        // the key instead of calling it.
        params.put("password", password == null ? null : HashUtil.hash(password));
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
