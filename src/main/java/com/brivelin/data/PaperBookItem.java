/*
 * One paper-book record; PaperBookListAdapter shows eight of its fields, turning the int count
 * into text, and ignores the rest.
 */
package com.brivelin.data;

public class PaperBookItem {
	public String ztming;//中图法名称
    public String cz1mingcheng;//1级类名称
    public String czid1;//1级类编号
    public String sshao;//书籍类型
    public String levelname;//流通类型
    public String tiaoma;//条码
    public String zrsming;//责任者

    public String cygid1jiancheng;
    public String cygid1;
    public String fjming;
    public String ftming;
    public String ztai;

    public String fjhao;
    public int count;
}
