/*
 * A paper finish option: a value string paired with a supplemental merchandise id. It has no
 * setters, so both are fixed once constructed.
 */
package com.branetec.products;

public class SFPaperFinish {
    private String m_value;
    /**
     * A boxed Long, so it may be null.
     */
    private Long m_supplementalMrchId;

    public SFPaperFinish(String value, Long supplementalMrchId) {
        m_value = value;
        m_supplementalMrchId = supplementalMrchId;
    }

    public String getValue() {
        return m_value;
    }

    public Long getSupplementalMrchId() {
        return m_supplementalMrchId;
    }
}
