/*
 * Generic page holder: setList stores the list that getResult returns, and the count is set on its
 * own, never taken from the list size.
 */
package cn.lanberen.smartcommunity.entities;

import java.util.ArrayList;

public class ListEntity<T> {
    private ArrayList<T> result;
    private int count;

    public ArrayList<T> getResult() {
        return result;
    }

    public void setList(ArrayList<T> list) {
        this.result = list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
