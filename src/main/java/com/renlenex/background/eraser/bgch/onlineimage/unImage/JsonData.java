/*
 * Plain holders that fastjson fills by matching JSON keys to the public fields or their setters.
 * Keys with no matching member are skipped, and missing keys leave a field null. Photo nests Urls
 * and User, User nests Links, and SearchResult wraps a list of Photo.
 */
package com.renlenex.background.eraser.bgch.onlineimage.unImage;

import java.util.List;

/**
 * The photo API's JSON answers as fastjson fills them: a photo with its image links and
 * photographer, and the search answer holding a page of photos.
 */
public class JsonData {

    /**
     * id also names the cached download file in SearchActivity.
     */
    public static class Photo {
        public String id;
        public Urls urls;
        public User user;

        public String getId() {
            return this.id;
        }

        public Urls getUrls() {
            return this.urls;
        }

        public User getUser() {
            return this.user;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrls(Urls urls) {
            this.urls = urls;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * small is shown in the grid; regular is downloaded when a photo is picked.
     */
    public static class Urls {
        public String small;
        public String regular;

        public String getSmall() {
            return this.small;
        }

        public String getRegular() {
            return this.regular;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public void setRegular(String regular) {
            this.regular = regular;
        }
    }

    /**
     * name is the caption under each grid photo.
     */
    public static class User {
        public String name;
        public Links links;

        public String getName() {
            return this.name;
        }

        public Links getLinks() {
            return this.links;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLinks(Links links) {
            this.links = links;
        }
    }

    /**
     * Only the html key is kept from the photographer's links.
     */
    public static class Links {
        public String html;

        public String getHtml() {
            return this.html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * Search answers nest the page of photos under results, while list answers are a bare array
     * parsed straight into Photo objects.
     */
    public static class SearchResult {
        public List<Photo> results;

        public List<Photo> getResults() {
            return this.results;
        }

        public void setResults(List<Photo> results) {
            this.results = results;
        }
    }
}
