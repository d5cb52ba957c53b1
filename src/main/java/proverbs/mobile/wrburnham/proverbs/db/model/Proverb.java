package proverbs.mobile.wrburnham.proverbs.db.model;

/**
 * A proverb row: its id and text.
 */
public class Proverb {

    private int id;
    private String text;

    public Proverb(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
