package com.pelsavik.dicasdemulher.basicas;

/**
 * A category of the blog: the name shown in the filter and the slug the web service takes.
 */
public class CategoriaPost {
	private String name;
	private String slug;

	public CategoriaPost(String name, String slug) {
		this.name = name;
		this.slug = slug;
	}

	public String getName() {
		return name;
	}

	public String getSlug() {
		return slug;
	}
}
