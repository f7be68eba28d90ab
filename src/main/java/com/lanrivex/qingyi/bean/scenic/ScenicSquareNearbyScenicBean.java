package com.lanrivex.qingyi.bean.scenic;

/**
 * 旅行地广场的附近旅行地，与周边旅行地同一结构
 */
public class ScenicSquareNearbyScenicBean extends ScenicNearbyScenicBean {
}
