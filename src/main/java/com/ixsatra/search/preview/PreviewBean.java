/*
 * Serializable carrier sent as the "data" intent extra to the image preview, holding the image
 * file paths and the page index to open first.
 */
package com.ixsatra.search.preview;

import java.io.Serializable;
import java.util.ArrayList;

public class PreviewBean implements Serializable {
    private int index;//当前所在位置
    private ArrayList<String> arrayList;//资源

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public int getIndex() {
        return index;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
