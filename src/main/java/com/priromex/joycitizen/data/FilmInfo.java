/*
 * Holds one film record filled from a DomHelper by tag name, plus a poster bitmap that is held
 * softly. parse looks up each tag, takes the first entry of the returned array, trims it and
 * stores it through the matching setter. Integer tags are parsed, and the value is kept only when
 * parsing succeeds. A tag that yields no array leaves its field as it was, so a fresh object keeps
 * 0 or null there and a reused object keeps the earlier record's value. The bitmap is never
 * touched by parse and is set on its own.
 */
package com.priromex.joycitizen.data;

import android.graphics.Bitmap;

import com.priromex.joycitizen.common.joycitizenapi.DomHelper;

import java.lang.ref.SoftReference;

public class FilmInfo {
	private int FilmID;
	private String FilmName;
	private String FilmPosters;
	private String FilmProductTime;
	private int FilmIsPublic;
	private String FilmPublicTime;
	private String FilmTypeID;
	private String FilmTypeName;
	private int FilmAreaID;
	private String FilmStar;
	private String FilmDirector;
	private String FilmTime;
	private String FilmSimpleDes;
	private String FilmImgSrc;
	private String FilmVideoSrc;
	private int FilmIsFabu;
	private int FilmIsTuijian;
	
	/**
	 * Held through a SoftReference so the garbage collector may free the bitmap under memory
	 * pressure; a bitmap set here can later read back as null.
	 */
	private SoftReference<Bitmap> filmPosterBitmap;
	
	public void parse(DomHelper dom) {
		// A null helper returns at once and leaves every field untouched.
		if (dom == null) return;
		
		String[] node;
		
		// The first entry is trimmed before parsing, so " 42 " gives 42; a non-number such as "4a"
		// or a value past the int range makes parseInt throw, the exception is swallowed and
		// FilmID keeps its prior value.
		node = dom.getSimpleValue("FilmID");
		if (node != null && node.length > 0) {
			try {
				setFilmID(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("FilmIsPublic");
		if (node != null && node.length > 0) {
			try {
				setFilmIsPublic(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("FilmAreaID");
		if (node != null && node.length > 0) {
			try {
				setFilmAreaID(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("FilmIsFabu");
		if (node != null && node.length > 0) {
			try {
				setFilmIsFabu(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		node = dom.getSimpleValue("FilmIsTuijian");
		if (node != null && node.length > 0) {
			try {
				setFilmIsTuijian(Integer.parseInt(node[0].trim()));
			} catch (Exception e) {}
		}
		
		// Text tags index the first entry directly, so these branches rely on a non-null array
		// holding at least one element; the stored value is trimmed but otherwise kept as
		// received.
		node = dom.getSimpleValue("FilmName");
		if (node != null) {
			setFilmName(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmPosters");
		if (node != null) {
			setFilmPosters(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmProductTime");
		if (node != null) {
			setFilmProductTime(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmPublicTime");
		if (node != null) {
			setFilmPublicTime(node[0].trim());
		}
		
		// FilmTypeID is kept as text, unlike the integer FilmAreaID, so no numeric parsing or
		// failure handling applies here.
		node = dom.getSimpleValue("FilmTypeID");
		if (node != null) {
			setFilmTypeID(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmTypeName");
		if (node != null) {
			setFilmTypeName(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmStar");
		if (node != null) {
			setFilmStar(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmDirector");
		if (node != null) {
			setFilmDirector(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmTime");
		if (node != null) {
			setFilmTime(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmSimpleDes");
		if (node != null) {
			setFilmSimpleDes(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmImgSrc");
		if (node != null) {
			setFilmImgSrc(node[0].trim());
		}
		
		node = dom.getSimpleValue("FilmVideoSrc");
		if (node != null) {
			setFilmVideoSrc(node[0].trim());
		}
	}
	
	public void setFilmID(int filmID) {
		this.FilmID = filmID;
	}
	
	public int getFilmID() {
		return FilmID;
	}
	
	public void setFilmName(String filmName) {
		this.FilmName = filmName;
	}
	
	public String getFilmName() {
		return FilmName;
	}

	public void setFilmPosters(String filmPosters) {
		this.FilmPosters = filmPosters;
	}

	public String getFilmPosters() {
		return FilmPosters;
	}

	public void setFilmProductTime(String filmProductTime) {
		this.FilmProductTime = filmProductTime;
	}

	public String getFilmProductTime() {
		return FilmProductTime;
	}

	public void setFilmIsPublic(int filmIsPublic) {
		this.FilmIsPublic = filmIsPublic;
	}

	public int getFilmIsPublic() {
		return FilmIsPublic;
	}

	public void setFilmPublicTime(String filmPublicTime) {
		this.FilmPublicTime = filmPublicTime;
	}

	public String getFilmPublicTime() {
		return FilmPublicTime;
	}

	public void setFilmTypeID(String filmTypeID) {
		this.FilmTypeID = filmTypeID;
	}

	public String getFilmTypeID() {
		return FilmTypeID;
	}

	public void setFilmTypeName(String filmTypeName) {
		this.FilmTypeName = filmTypeName;
	}

	public String getFilmTypeName() {
		return FilmTypeName;
	}

	public void setFilmAreaID(int filmAreaID) {
		this.FilmAreaID = filmAreaID;
	}

	public int getFilmAreaID() {
		return FilmAreaID;
	}

	public void setFilmStar(String filmStar) {
		this.FilmStar = filmStar;
	}

	public String getFilmStar() {
		return FilmStar;
	}

	public void setFilmDirector(String filmDirector) {
		this.FilmDirector = filmDirector;
	}

	public String getFilmDirector() {
		return FilmDirector;
	}

	public void setFilmTime(String filmTime) {
		this.FilmTime = filmTime;
	}

	public String getFilmTime() {
		return FilmTime;
	}

	public void setFilmSimpleDes(String filmSimpleDes) {
		this.FilmSimpleDes = filmSimpleDes;
	}

	public String getFilmSimpleDes() {
		return FilmSimpleDes;
	}

	public void setFilmImgSrc(String filmImgSrc) {
		this.FilmImgSrc = filmImgSrc;
	}

	public String getFilmImgSrc() {
		return FilmImgSrc;
	}

	public void setFilmVideoSrc(String filmVideoSrc) {
		this.FilmVideoSrc = filmVideoSrc;
	}

	public String getFilmVideoSrc() {
		return FilmVideoSrc;
	}

	public void setFilmIsFabu(int filmIsFabu) {
		this.FilmIsFabu = filmIsFabu;
	}

	public int getFilmIsFabu() {
		return FilmIsFabu;
	}

	public void setFilmIsTuijian(int filmIsTuijian) {
		this.FilmIsTuijian = filmIsTuijian;
	}

	public int getFilmIsTuijian() {
		return FilmIsTuijian;
	}
	
	/**
	 * Null clears the reference; any other bitmap is wrapped in a new SoftReference that replaces
	 * the earlier one.
	 */
	public void setFilmPosterBitmap(Bitmap fpb) {
		if (fpb == null) 
			filmPosterBitmap = null;
		else 
			filmPosterBitmap = new SoftReference<Bitmap>(fpb);
	}
	
	/**
	 * Returns null both when nothing was set and when the collector has cleared the soft
	 * reference, so callers must be ready to load the poster again.
	 */
	public Bitmap getFilmPosterBitmap() {
		if (filmPosterBitmap == null) return null;
		
		return filmPosterBitmap.get();
	}
}
