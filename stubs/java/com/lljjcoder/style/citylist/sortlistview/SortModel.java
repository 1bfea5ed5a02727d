// Stand-in for citypicker (com.lljjcoder.style.citylist.sortlistview): a named list row with its
// section letter.
package com.lljjcoder.style.citylist.sortlistview;

public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
