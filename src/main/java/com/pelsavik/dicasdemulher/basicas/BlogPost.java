/*
 * Plain get/set pairs, except the publish date, which is parsed from text into a Date and
 * formatted back with a pattern. Each call builds its own SimpleDateFormat, so no formatter is
 * shared.
 */
package com.pelsavik.dicasdemulher.basicas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One post of the blog. The publish date is kept as a Date: getPublishDateString gives the stored
 * form that setPublishDateString(String) reads back, getFormatPublishDate the form shown on screen.
 */
public class BlogPost {
	/**
	 * Keeps minutes, so the output of getPublishDateString parses back through
	 * setPublishDateString(String) to the same minute.
	 */
	private static final String STORED_DATE_PATTERN = "yyyy-MM-dd HH:mm";
	/**
	 * Day, month and year only, so the time of day is dropped from what is shown.
	 */
	private static final String SHOWN_DATE_PATTERN = "dd/MM/yyyy";

	private int id;
	private String title;
	private String content;
	private String link;
	private String mainImage;
	private String writer;
	private Date publishDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public void setPublishDateString(String publishDate) throws ParseException {
		setPublishDateString(publishDate, STORED_DATE_PATTERN);
	}

	public void setPublishDateString(String publishDate, String pattern) throws ParseException {
		// Locale.US keeps digits and parsing the same whatever the device's language. Text that
		// does not fit the pattern throws ParseException before the assignment, so the previous
		// date stays in place.
		this.publishDate = new SimpleDateFormat(pattern, Locale.US).parse(publishDate);
	}

	/**
	 * Needs a date to have been set first, since publishDate starts null.
	 */
	public String getPublishDateString() {
		return new SimpleDateFormat(STORED_DATE_PATTERN, Locale.US).format(publishDate);
	}

	public String getFormatPublishDate() {
		return new SimpleDateFormat(SHOWN_DATE_PATTERN, Locale.US).format(publishDate);
	}
}
