/*
 * Collects exceptions in the order added, ignoring nulls, so a caller can ask whether any occurred
 * and reset the log.
 */
package com.dortara.game;

import java.util.LinkedList;
import java.util.List;

public class ErrorLog {

    private final List errors = new LinkedList();

    public void add(Exception e) {
        if (e != null) {
            errors.add(e);
        }
    }

    public void clear() {
        errors.clear();
    }

    public boolean hasErrors() {
        return errors.size() > 0;
    }

}
