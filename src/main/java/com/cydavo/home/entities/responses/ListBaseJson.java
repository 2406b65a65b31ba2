/*
 * Extends BaseJson with a typed list payload; getList returns null when the answer carries no
 * list.
 */
package com.cydavo.home.entities.responses;

import com.cydavo.http.entity.BaseJson;

import java.util.List;

/**
 * An answer with a list payload under "list".
 */
public class ListBaseJson<T> extends BaseJson {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
