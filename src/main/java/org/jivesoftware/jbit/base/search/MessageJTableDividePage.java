/*
 * Holds the paging state for a list of rows shown 15 per page, under the column headers in
 * tablemodel. initresultdata must run first to set totalpage from the row count; until then
 * totalpage is 0 and getnextpage always refuses. The next and previous methods move currentPage
 * and return -1 at either end. getDividePagedata then slices the rows for whatever page is
 * current.
 */
package org.jivesoftware.jbit.base.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.jivesoftware.jbit.base.entity.MessageJTableEntity;

public class MessageJTableDividePage {
    private int currentPage = 1;//当前页
    private int totalpage = 0;//总页数
    private int pagecount = 15;//分页行数
    private int column = 0;//分页列数
    private int totalrowcount = 0;//总行数
    private List<MessageJTableEntity> rslist = new ArrayList<>();
    private int restdatecount;
    public Object[][] resultdata;
    public DefaultTableModel model = null;
    String[] tablemodel = {"联系人", "账号", "会话时间"};

    /**
     * Moves forward and returns the new page number, or -1 on the last page (or before
     * initresultdata has run).
     */
    public int getnextpage() {
        if (this.currentPage < this.totalpage) {
            return ++this.currentPage;
        } else
            return -1;
    }

    /**
     * Moves back and returns the new page number, or -1 when already on page 1.
     */
    public int getpreviouspage() {
        if (this.currentPage != 1)
            return --this.currentPage;
        else
            return -1;
    }

    public int getlastpage() {
        return this.totalpage;
    }

    public int getfirstpage() {
        return 1;
    }

    public int gettotalpage() {
        return this.totalpage;
    }

    public int getcurrentpage() {
        return this.currentPage;
    }

    public List getDividePagedata(List rows) {
        List list = new ArrayList<>();
        // Page n reads indices (n-1)*pagecount on, at most pagecount of them: with 31 rows, page 2
        // reads 15 to 29 and page 3 reads 30.
        int startIndex = (getcurrentpage() - 1) * pagecount;
        int endIndex = Math.min(startIndex + pagecount, rows.size());

        for (int i = startIndex; i < endIndex; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    /**
     * Returns the caller's own list when it fits on one page, and otherwise a new list of its
     * first pagecount rows.
     */
    public List getInitDividePagedata(List rows) {
        if (rows.size() <= pagecount) return rows;
        List list = new ArrayList<>();
        for (int i = 0; i < pagecount; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    /**
     * Rounds the page count up, so 31 rows at 15 per page gives 3 pages and 30 rows gives 2. An
     * empty list changes nothing, and currentPage is not reset here.
     */
    public void initresultdata(List rows) {
        if (rows.size() > 0) {
            this.totalrowcount = rows.size();
            this.totalpage = totalrowcount % pagecount == 0 ? totalrowcount / pagecount : totalrowcount / pagecount + 1;
            this.restdatecount = totalrowcount % pagecount == 0 ? 5 : totalpage % pagecount;
        }
    }
}
