/*
 * One borrowing-history row, each field shown as text by BorrowHisAdaper.
 */
package com.brivelin.data;

public class BorrowHisItem {
    public String name;
    public String tiaoma;
    public String borrowDate;
    public String shouldGiveBackDate;
    public String giveBackDate;
}
