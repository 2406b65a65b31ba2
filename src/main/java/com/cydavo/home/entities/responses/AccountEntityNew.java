/*
 * Copies the two login fields into a request map under "email" and "pwd". pwd goes in exactly as
 * set, with no hashing here, and unset fields go in as null.
 */
package com.cydavo.home.entities.responses;

import java.util.Map;

/**
 * The password login body: the email and the password hash.
 */
public class AccountEntityNew {

    private String email;
    private String pwd;

    public void saveToMap(Map<String, Object> params) {
        params.put("email", email);
        params.put("pwd", pwd);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
