/*
 * Gson model of a holiday reply: a list of cards, each with a title, detail lines and tags that
 * pair a title with a value.
 */
package com.rallevel.calendar.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HolidayInfo {
    @SerializedName("cards")
    public List<Card> cards;

    public List<Card> getCards() { return cards; }

    /**
     * String fields start as empty strings, but the lists stay null when their keys are missing
     * from the JSON.
     */
    public static class Card {
        @SerializedName("detail")
        private List<String> detail;
        @SerializedName("tags")
        private List<Tag> tags;
        @SerializedName("title")
        private String title = "";

        public List<String> getDetail() { return detail; }
        public List<Tag> getTags() { return tags; }
        public String getTitle() { return title; }
    }

    public static class Tag {
        @SerializedName("title")
        private String title = "";
        @SerializedName("value")
        private String value = "";

        public String getTitle() { return title; }
        public String getValue() { return value; }
    }
}
