// Stand-in for TagView's Tag (me.kaede.tagview) for local runs under Robolectric: the text one tag shows.
package me.kaede.tagview;

public class Tag {
    public String text;

    public Tag(String text) {
        this.text = text;
    }
}
