/*
 * A response body with only BaseJson's ret, msg and token fields.
 */
package com.cydavo.home.entities;

import com.cydavo.http.entity.BaseJson;

public class EmptyEntityForNew extends BaseJson {

}
