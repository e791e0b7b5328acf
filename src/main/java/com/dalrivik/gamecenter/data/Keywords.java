/*
 * Pairs one key string with a list of strings in public fields, with no checks.
 */
package com.dalrivik.gamecenter.data;

import java.util.ArrayList;

public class Keywords {
    public String key;
    public ArrayList<String> arrayList;
}
