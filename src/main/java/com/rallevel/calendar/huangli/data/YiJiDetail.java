/*
 * Models one section of the list that DetailAdapter shows: a title, optional content and a list of
 * DetailItem entries. Each DetailItem has a name, a description and two independent flags.
 * DetailAdapter uses isYi and isJi to choose header icons and colours, and draws an item with
 * neither flag in the main colour.
 */
package com.rallevel.calendar.huangli.data;

import java.util.List;

public class YiJiDetail {
    String title;
    String content;

    List<DetailItem> items;

    public List<DetailItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<DetailItem> items) {
        this.items = items;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public static class DetailItem {
        String name;
        String description;
        /**
         * Both flags start false. If both are set, DetailAdapter treats the item as yi only.
         */
        boolean isYi = false;
        boolean isJi = false;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public boolean isJi() {
            return isJi;
        }

        public boolean isYi() {
            return isYi;
        }

        public void setJi(boolean ji) {
            isJi = ji;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setYi(boolean yi) {
            isYi = yi;
        }
    }
}
