package proverbs.mobile.wrburnham.proverbs.db.model;

/**
 * A proverb's detail text in one language, keyed by the proverb's id.
 */
public class ProverbDetail {

    private int id;
    private String text;

    public ProverbDetail(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
