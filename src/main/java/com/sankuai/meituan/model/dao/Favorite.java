/*
 * Holds one favorite as a nullable did and slug; FavoriteDao stores did as its table's primary key
 * and fills it in after insert.
 */
package com.sankuai.meituan.model.dao;

public class Favorite {

	private Long did;
	private String slug;

	public Favorite() {
	}

	public Favorite(Long did) {
		this.did = did;
	}

	public Favorite(Long did, String slug) {
		this.did = did;
		this.slug = slug;
	}

	public Long getDid() {
		return did;
	}

	public void setDid(Long did) {
		this.did = did;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

}
