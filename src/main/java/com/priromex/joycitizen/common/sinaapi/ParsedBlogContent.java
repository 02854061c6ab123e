/*
 * Pairs a processed post text with a string-to-string map of details taken from it.
 */
package com.priromex.joycitizen.common.sinaapi;

import java.util.HashMap;

public class ParsedBlogContent
{
	public String parsedcontent;//分析
	public HashMap<String,String> parsedinfo;//信息
}
