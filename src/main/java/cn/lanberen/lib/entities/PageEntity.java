/*
 * Holds a zero-based page index that callers move forward with increment and reset through
 * setPageNum, plus a page size of 10.
 */
package cn.lanberen.lib.entities;

/**
 * 分页信息，pageNum从0开始，请求时发送pageNum+1
 */
public class PageEntity {
    private int pageNum;
    /**
     * There is no setter, so every page is 10 items.
     */
    private int size = 10;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getSize() {
        return size;
    }

    public boolean isFirstPage() {
        return pageNum == 0;
    }

    public void increment() {
        pageNum++;
    }
}
