// Stand-in for citypicker (com.lljjcoder.style.citylist.sortlistview): orders rows by section
// letter A-Z, with "#" last.
package com.lljjcoder.style.citylist.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean hash1 = "#".equals(o1.getSortLetters());
        boolean hash2 = "#".equals(o2.getSortLetters());
        if (hash1 || hash2) return Boolean.compare(hash1, hash2);
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
