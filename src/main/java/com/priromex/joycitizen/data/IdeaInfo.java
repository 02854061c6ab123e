/*
 * Holds one idea entry with its author, text, counters and page count, filled from a DomHelper by
 * tag name. parse asks the helper for each tag, takes the first array entry, trims it and stores
 * it through the matching setter. Ideasid, the two counters and Pagecount are parsed as int, and a
 * failed parse keeps the previous value. A tag that yields no array leaves its field unchanged, so
 * a fresh object keeps 0 or null there.
 */
package com.priromex.joycitizen.data;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

public class IdeaInfo {
	private int Ideasid;
	private String Displayname;
	private String Title;
	private String Createtime;
	private String Description;
	private String Attachmentpic;
	private int Count_ding;
	private int Count_cai;
	private String Createname;
	private String Grabatarimage;
	private String Content;
	private String Time;
	private int Pagecount;
	
	public void parse(DomHelper dom) {
		// A null helper returns at once and leaves every field untouched.
		if (dom == null) return;
		
		String[] node;
		
		// " 15 " trims to "15" and parses to 15; text or a number past the int range throws, the
		// exception is swallowed and Ideasid keeps its prior value.
		node = dom.getSimpleValue("Ideasid");
		if (node != null && node.length > 0) {
			try {
				setIdeasid(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("Displayname");
		// Text tags index the first entry without a length check, so they rely on a non-null array
		// with at least one element.
		if (node != null) {
			setDisplayname(node[0].trim());
		}
		
		node = dom.getSimpleValue("Title");
		if (node != null) {
			setTitle(node[0].trim());
		}
		
		node = dom.getSimpleValue("Createtime");
		if (node != null) {
			setCreatetime(node[0].trim());
		}
		
		// In Description and Content, &lt; and &gt; are turned back into angle brackets, so "a
		// &lt; b" becomes "a < b". Other entities, and all other text tags, are stored as
		// received.
		node = dom.getSimpleValue("Description");
		if (node != null) {
			// Trimming happens before the replacement; replaceAll reads "&lt;" and "&gt;" as
			// regular expressions, which here contain no special characters and so match
			// literally.
			String temp = node[0].trim();
			if (temp != null) {
				temp = temp.replaceAll("&lt;", "<");
				temp = temp.replaceAll("&gt;", ">");
			}
			setDescription(temp);
		}
		
		node = dom.getSimpleValue("Attachmentpic");
		if (node != null) {
			setAttachmentpic(node[0].trim());
		}
		
		// Count_ding and Count_cai each need a non-empty array and valid digits; "abc" leaves the
		// count at 0 on a new object.
		node = dom.getSimpleValue("Count_ding");
		if (node != null && node.length > 0) {
			try {
				setCount_ding(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("Count_cai");
		if (node != null && node.length > 0) {
			try {
				setCount_cai(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("Createname");
		if (node != null) {
			setCreatename(node[0].trim());
		}
		
		node = dom.getSimpleValue("Grabatarimage");
		if (node != null) {
			setGrabatarimage(node[0].trim());
		}
		
		node = dom.getSimpleValue("Content");
		if (node != null) {
			String temp = node[0].trim();
			if (temp != null) {
				temp = temp.replaceAll("&lt;", "<");
				temp = temp.replaceAll("&gt;", ">");
			}
			setContent(temp);
		}
		
		node = dom.getSimpleValue("Time");
		if (node != null) {
			setTime(node[0].trim());
		}
		
		// Pagecount is parsed per record, so each parsed entry carries its own copy of the value
		// the helper returns for this tag.
		node = dom.getSimpleValue("Pagecount");
		if (node != null && node.length > 0) {
			try {
				setPagecount(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
	}
	
	public void setIdeasid(int ideasid) {
		this.Ideasid = ideasid;
	}
	
	public int getIdeasid() {
		return Ideasid;
	}
	
	public void setDisplayname(String displayname) {
		this.Displayname = displayname;
	}
	
	public String getDisplayname() {
		return Displayname;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getTitle() {
		return Title;
	}

	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}

	public String getCreatetime() {
		return Createtime;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDescription() {
		return Description;
	}

	public void setAttachmentpic(String attachmentpic) {
		Attachmentpic = attachmentpic;
	}

	public String getAttachmentpic() {
		return Attachmentpic;
	}

	public void setCount_ding(int count_ding) {
		Count_ding = count_ding;
	}

	public int getCount_ding() {
		return Count_ding;
	}

	public void setCount_cai(int count_cai) {
		Count_cai = count_cai;
	}

	public int getCount_cai() {
		return Count_cai;
	}

	public void setCreatename(String createname) {
		this.Createname = createname;
	}

	public String getCreatename() {
		return Createname;
	}
	
	public void setGrabatarimage(String grabatarimage) {
		Grabatarimage = grabatarimage;
	}

	public String getGrabatarimage() {
		return Grabatarimage;
	}
	
	public void setContent(String content) {
		Content = content;
	}

	public String getContent() {
		return Content;
	}
	
	public void setTime(String time) {
		Time = time;
	}

	public String getTime() {
		return Time;
	}

	public void setPagecount(int pagecount) {
		Pagecount = pagecount;
	}

	public int getPagecount() {
		return Pagecount;
	}
}
