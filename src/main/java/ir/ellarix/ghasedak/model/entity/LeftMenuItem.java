/*
 * A left-menu entry that pairs an icon resource with either a literal title or a text resource id.
 */
package ir.ellarix.ghasedak.model.entity;

public class LeftMenuItem {
    private int textResId, iconResId;
    private String title;

 /**
  * textResId stays 0 here.
  */
 public LeftMenuItem(String title, int iconResId)
 {
     this.title=title;
     this.iconResId=iconResId;
 }

/**
 * title stays null here.
 */
public LeftMenuItem(int textResId, int iconResId)
{
    this.textResId=textResId;
    this.iconResId=iconResId;
}

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getTextResId() {
        return textResId;
    }
}
