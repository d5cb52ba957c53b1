/*
 * Pairs a proverb with its detail so one database lookup can hand both to the pager adapter; both
 * are set in the constructor and only read afterwards.
 */
package proverbs.mobile.wrburnham.proverbs.db.dto;

import proverbs.mobile.wrburnham.proverbs.db.model.Proverb;
import proverbs.mobile.wrburnham.proverbs.db.model.ProverbDetail;

public class ProverbWithDetail {

    private Proverb proverb;
    private ProverbDetail proverbDetail;

    public ProverbWithDetail(Proverb proverb, ProverbDetail proverbDetail) {
        this.proverb = proverb;
        this.proverbDetail = proverbDetail;
    }

    public Proverb getProverb() {
        return proverb;
    }

    public ProverbDetail getProverbDetail() {
        return proverbDetail;
    }

}
