/*
 * Splits a list of MessageBeanEntity into pages of 20 for a table view. initresultdata must run
 * first: it sets totalpage and the size of the last page, which lastpage and the navigation
 * getters depend on. currentPage is 1-based and is moved by getnextpage, getpreviouspage or
 * setCurrentPage; the page methods then copy a slice of the list they are given, using currentPage
 * or an explicit page. These methods don't check that the list is long enough, so a slice past its
 * end throws IndexOutOfBoundsException.
 */
package org.jivesoftware.jbit.base.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageJTableEntity;

public class MessageUserDividePage {
	private int currentPage = 1;
	private int totalpage = 0;
	private int pagecount = 20;
	private int column=0;
	private int totalrowcount =0;

	private List<MessageJTableEntity> rslist = new ArrayList<MessageJTableEntity>();
	/**
	 * Number of items on the last page, from 1 to 20, set by initresultdata.
	 */
	private int restdatecount;
	public Object[][] resultdata;
	public DefaultTableModel model=null;
	String[] tablemodel={"联系人","账号","会话时间"};
	
	public int getPagecount() {
		return pagecount;
	}

	/**
	 * currentPage is incremented before the check and stays incremented even when -1 is returned;
	 * with totalpage 3 and currentPage 2 it becomes 3, which is not below 3, so the result is -1.
	 */
	public int getnextpage() {
		currentPage++;
		if (currentPage < totalpage) {
			return currentPage;
		}
		return -1;
	}

	/**
	 * Decrements first, and returns -1 once currentPage reaches 1.
	 */
	public int getpreviouspage() {
		currentPage--;
		if (currentPage != 1) {
			return currentPage;
		}
		return -1;
	}

	public int getlastpage() {
		return totalpage;
	}

	public int getfirstpage() {
		return 1;
	}

	public int gettotalpage() {
		return totalpage;
	}

	public int getcurrentpage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/** 当前显示页面第一页面指定数据（大于一页数据以一页显示） */
	public List<MessageBeanEntity> getInitDividePagedata(List<MessageBeanEntity> messagelist, boolean moreThanOnePage) {
		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();
		int endIndex = this.getcurrentpage() * pagecount;

		if (moreThanOnePage) {
			for (int i = 0; i < endIndex; i++) {
				list.add(messagelist.get(i));
			}
		} else {
			/* 不足一页时返回全部数据 */
			return messagelist;
		}
		return list;
	}

	/** 查询结果是否大于20条数据 */
	public boolean getInitDividePagedata(int messageSize) {
		return messageSize > pagecount;
	}

	/** 下一页数据 */
	public List<MessageBeanEntity> nextpage(List<MessageBeanEntity> messagelist) {
		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();
		/** 当前页结束下标 */
		int endIndex = this.getcurrentpage() * pagecount;
		// Page n covers indexes (n-1)*20 to n*20-1, or to the end of a shorter last page.
		for (int i = endIndex - pagecount; i < Math.min(endIndex, messagelist.size()); i++) {
			list.add(messagelist.get(i));
		}
		return list;
	}
   
	/** 末页数据（可能不足一页） */
	public List<MessageBeanEntity> lastpage(List<MessageBeanEntity> messagelist) {
		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();
		/** 末页起始下标 */
		int startIndex = (this.getlastpage()-1) * pagecount;
		for (int i = startIndex; i < startIndex+restdatecount; i++) {
			list.add(messagelist.get(i));
		}
		return list;
	}

	/** 上一页数据 */
	public List<MessageBeanEntity> previouspage(List<MessageBeanEntity> messagelist) {
		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();
		int endIndex = this.getcurrentpage() * pagecount;
		for (int i = endIndex - pagecount; i < endIndex; i++) {
			list.add(messagelist.get(i));
		}
		return list;
	}

	/**
	 * 首页
	 */
	public List<MessageBeanEntity> firstpage(List<MessageBeanEntity> messagelist) {
		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();

		for (int i = 0; i < pagecount; i++) {
			list.add(messagelist.get(i));
		}
		return list;
	}

	/**
	 * 跳转指定页数
	 */
	public List<MessageBeanEntity> jumpturnpage(List<MessageBeanEntity> messagelist, int page) {

		List<MessageBeanEntity> list = new ArrayList<MessageBeanEntity>();
		// page is 1-based; page 3 reads indexes 40 to 59, or to the end of a shorter last page.
		int endIndex = page * pagecount;
		for (int i = endIndex - pagecount; i < Math.min(endIndex, messagelist.size()); i++) {
			list.add(messagelist.get(i));
		}
		return list;
	}

	/** 初始化分页数据 */
	public void initresultdata(List<MessageBeanEntity> messagelist) {
		// An empty list leaves totalpage and restdatecount at their previous values.
		if (messagelist.size() > 0) {
			totalrowcount = messagelist.size();
			/** 得出总页面数目 */
			totalpage = (totalrowcount % pagecount == 0) ? (totalrowcount / pagecount) : (totalrowcount / pagecount + 1);
            /** 末页显示的数据条数 */
			restdatecount = (totalrowcount % pagecount==0)?pagecount:totalrowcount % pagecount;
		}
	}

}
