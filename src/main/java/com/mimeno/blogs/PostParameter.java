package com.mimeno.blogs;

/**
 * One named value of a post: a form field, or for a file part the path of the file.
 */
public class PostParameter {
	public String name;
	public String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
