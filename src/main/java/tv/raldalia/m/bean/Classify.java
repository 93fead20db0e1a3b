/*
 * Category node mapped from JSON: a title, a target url and its child categories, with the child
 * list starting out empty rather than null.
 */
package tv.raldalia.m.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类，大类带有其下的小类
 */
public class Classify {
	private String title;
	private String url;
	private List<Classify> mSubList = new ArrayList<Classify>();

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public List<Classify> getmSubList() {
		return mSubList;
	}
}
