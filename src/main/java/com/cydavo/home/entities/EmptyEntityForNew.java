package com.cydavo.home.entities;

/**
 * Response that carries only the BaseJson fields and no payload.
 */
public class EmptyEntityForNew extends BaseJson {

}
