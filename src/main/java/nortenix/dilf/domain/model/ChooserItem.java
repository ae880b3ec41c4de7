/*
 * Holds one selectable entry: a display text fixed at construction, a value that setValue can
 * replace, and a selected flag that starts false and changes only through setSelected.
 */
package nortenix.dilf.domain.model;

public class ChooserItem {

    private final String text;
    private String value;
    private boolean isSelected = false;

    public ChooserItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return this.text;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
