package com.cydavo.home.entities.responses;

/**
 * The "info" of a registration answer. No field of it is read.
 */
public class LoginResponseEntity {
}
