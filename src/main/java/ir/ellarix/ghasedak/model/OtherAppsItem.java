/*
 * Read-only entry of the other-apps list holding title, text, an image string and a URL, all set
 * in the constructor without validation.
 */
package ir.ellarix.ghasedak.model;

public class OtherAppsItem {
    private String title;
    private String text;
    private String image;
    private String url;

    public OtherAppsItem(String title, String text, String image, String url) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
