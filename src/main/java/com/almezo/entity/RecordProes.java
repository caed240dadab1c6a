/*
 * Position and categoryid are fixed at construction; only num can change afterwards, through
 * setNum.
 */
package com.almezo.entity;

/**
 * 预定清单中的一条：position 是产品在该分类产品列表中的位置（不是产品ID），num 是件数。
 */
public class RecordProes {
	private int position;//产品在分类列表中的位置
	private int num;//件数
	private int categoryid;//所属分类ID

	public RecordProes(int position, int num, int categoryid) {
		this.position = position;
		this.num = num;
		this.categoryid = categoryid;
	}

	public int getPosition() {
		return position;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
