/*
 * The defaults form an empty page: total 0, no topics, isNoMore false, which is what bad input
 * returns.
 */
package com.aldenex.smartps.javabeans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of topics, as TopicInfo.getTopicInfo reads it.
 */
public class ResultTopic {
	public int total;
	public List<TopicInfo> topicInfoList = new ArrayList<TopicInfo>();
	public boolean isNoMore;
}
