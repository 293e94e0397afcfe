/*
 * Serializable Gson model of one article entry, mapping the art-prefixed JSON keys to publish
 * date, description, id, image URL, title and article URL. Each field starts as an empty string,
 * so a key missing from the JSON leaves "" rather than null; setters overwrite values without
 * checks.
 */
package com.rallevel.calendar.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsItem implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after class changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = -2806662543470453559L;

    @SerializedName("artdate")
    private String publishDate = "";
    @SerializedName("artdesc")
    private String description = "";
    @SerializedName("artid")
    private String articleId = "";
    @SerializedName("artimg")
    private String imageUrl = "";
    @SerializedName("arttitle")
    private String title = "";
    @SerializedName("arturl")
    private String articleUrl = "";

    public String getPublishDate() { return publishDate; }
    public String getDescription() { return description; }
    public String getArticleId() { return articleId; }
    public String getImageUrl() { return imageUrl; }
    public String getTitle() { return title; }
    public String getArticleUrl() { return articleUrl; }

    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public void setDescription(String description) { this.description = description; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setTitle(String title) { this.title = title; }
    public void setArticleUrl(String articleUrl) { this.articleUrl = articleUrl; }

}
